/*
 * Defines the mod's four creative tabs and adds mod items to several vanilla tabs. The four tabs
 * live in a deferred register, and each is built from a component keyed item_group.vampire.<tab
 * id>, an ItemStack supplier and a lambda that adds entries in listed order; Forge builds them
 * when the creative-tab registry event fires. Each later tab names the one before it through
 * withTabsBefore, which chains them into a fixed order. Separately, buildTabContentsVanilla runs
 * on the mod bus and appends spawn eggs, wood blocks, leaves and a sword to vanilla tabs.
 */
package net.mcreator.vampire.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * No Dist value is given, so unlike the model and particle classes this subscriber is active on
 * both physical sides.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModTabs {
	/**
	 * Every tab supplier below runs later, at registry time, and the entry lambdas run later
	 * still. The VampireModItems and VampireModBlocks get() calls inside them therefore happen
	 * only after those entries exist.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, "vampire");
	/**
	 * This tab's ItemStack supplier uses a vanilla item rather than a mod item. It has no
	 * withTabsBefore, so it anchors the chain that the later three tabs attach to.
	 */
	public static final RegistryObject<CreativeModeTab> WITCH_AND_SIPHONER_STUFF = REGISTRY.register("witch_and_siphoner_stuff",
			() -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.vampire.witch_and_siphoner_stuff")).m_257737_(() -> new ItemStack(Items.f_279616_))
					.m_257501_((parameters, tabData) -> {
						// Entries appear in the tab in the order these calls run. The lambda can
						// run more than once, so it only reads registry objects and keeps no
						// state.
						tabData.m_246326_(VampireModItems.GRIMOIRE.get());
						tabData.m_246326_(VampireModItems.WAND.get());
						tabData.m_246326_(VampireModItems.DARK_GRIMOIRE.get());
						tabData.m_246326_(VampireModItems.ANSCESTRAL_GRIMOIRE.get());
						tabData.m_246326_(VampireModItems.RITUAL_DAGGER.get());
						tabData.m_246326_(VampireModItems.EARTHEN_STAFF.get());
						tabData.m_246326_(VampireModItems.MORROCANTOTEMITEM.get());
						tabData.m_246326_(VampireModItems.CURSED_APPLE.get());
						// Blocks go through m_5456_ before being added, which gives the item form
						// the tab takes. RITUAL_CIRCLE is the only block in this otherwise
						// item-only tab.
						tabData.m_246326_(VampireModBlocks.RITUAL_CIRCLE.get().m_5456_());
						tabData.m_246326_(VampireModItems.SALT.get());
						tabData.m_246326_(VampireModItems.TRAVELER_DAGGER.get());
					}).withSearchBar().m_257652_());
	/**
	 * withTabsBefore, given the first tab's id, places this tab after WITCH_AND_SIPHONER_STUFF.
	 * Unlike the other three mod tabs, it has no withSearchBar call. Its ItemStack supplier reads
	 * DAYLIGHT_RING, which is also its first entry.
	 */
	public static final RegistryObject<CreativeModeTab> VAMPS_2_TVD = REGISTRY.register("vamps_2_tvd",
			() -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.vampire.vamps_2_tvd")).m_257737_(() -> new ItemStack(VampireModItems.DAYLIGHT_RING.get()))
					.m_257501_((parameters, tabData) -> {
						tabData.m_246326_(VampireModItems.DAYLIGHT_RING.get());
						tabData.m_246326_(VampireModItems.ORIGINAL_BLOOD.get());
						tabData.m_246326_(VampireModItems.STAKE.get());
						tabData.m_246326_(VampireModItems.WHITE_OAK_STAKE.get());
						tabData.m_246326_(VampireModItems.RED_OAK_STAKE.get());
						tabData.m_246326_(VampireModItems.DOPPLEGANGER_BLOOD_BOTTLE.get());
						tabData.m_246326_(VampireModItems.HYBRID_BLOOD.get());
						tabData.m_246326_(VampireModItems.VAMPIRE_BLOOD_BOTTLE.get());
						tabData.m_246326_(VampireModItems.TWIN_BLOOD_BOTTLE.get());
						tabData.m_246326_(VampireModItems.DOPPLEGANGER_BLOOD_BOWL.get());
						tabData.m_246326_(VampireModItems.HYBRID_BLOOD_BOWL.get());
						tabData.m_246326_(VampireModItems.TWIN_BLOOD_BOWL.get());
						tabData.m_246326_(VampireModItems.BLOOD_BOTTLE.get());
						tabData.m_246326_(VampireModItems.BLOOD_BOWL.get());
						tabData.m_246326_(VampireModItems.MOONLIGHT_RING.get());
						tabData.m_246326_(VampireModItems.MOON_STONE.get());
						tabData.m_246326_(VampireModItems.GUIDE_BOOK.get());
						tabData.m_246326_(VampireModItems.REROLL_ITEM.get());
						tabData.m_246326_(VampireModItems.MOONLIGHT_RING_CREATION.get());
						tabData.m_246326_(VampireModItems.HEART.get());
						tabData.m_246326_(VampireModItems.NECKLACE_OF_VITALITY.get());
						tabData.m_246326_(VampireModItems.CHARM_OF_BLEED.get());
						tabData.m_246326_(VampireModItems.CHARM_OF_MAGIC.get());
						tabData.m_246326_(VampireModItems.VERVAIN_WATER_BOTTLE.get());
					}).withTabsBefore(new ResourceLocation[]{WITCH_AND_SIPHONER_STUFF.getId()}).m_257652_());
	/**
	 * Chained after VAMPS_2_TVD. Its ItemStack supplier uses an item, but its entries lambda adds
	 * only blocks, each converted with m_5456_.
	 */
	public static final RegistryObject<CreativeModeTab> VAMPS_2_TVD_BLOCKS = REGISTRY.register("vamps_2_tvd_blocks",
			() -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.vampire.vamps_2_tvd_blocks")).m_257737_(() -> new ItemStack(VampireModItems.RITUAL_DAGGER.get()))
					.m_257501_((parameters, tabData) -> {
						tabData.m_246326_(VampireModBlocks.TOMB.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.CHALK_BOARD_1.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.CHAIR_FIX.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.SALT_CIRCLE.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.GRAVE.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.CROSS_BLOCK.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.TOMBSTONE.get().m_5456_());
						tabData.m_246326_(VampireModBlocks.MORROCANTOTEMPLACED.get().m_5456_());
					}).withSearchBar().withTabsBefore(new ResourceLocation[]{VAMPS_2_TVD.getId()}).m_257652_());
	/**
	 * Last in the chain, ordered after VAMPS_2_TVD_BLOCKS.
	 */
	public static final RegistryObject<CreativeModeTab> VAMPIRE_STUFF = REGISTRY.register("vampire_stuff",
			() -> CreativeModeTab.builder().m_257941_(Component.m_237115_("item_group.vampire.vampire_stuff")).m_257737_(() -> new ItemStack(VampireModItems.VAMPIRE_BLOOD.get()))
					.m_257501_((parameters, tabData) -> {
						tabData.m_246326_(VampireModBlocks.VERVAIN.get().m_5456_());
						tabData.m_246326_(VampireModItems.AUGISTINESYRINGE.get());
					}).withSearchBar().withTabsBefore(new ResourceLocation[]{VAMPS_2_TVD_BLOCKS.getId()}).m_257652_());

	/**
	 * Forge fires this event once for each creative tab being populated, vanilla or modded. The
	 * tab key tells which tab it is, and tabs matching no branch get nothing from here.
	 */
	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		// Comparing with == works because ResourceKey instances are interned, so equal keys are
		// the same object.
		if (tabData.getTabKey() == CreativeModeTabs.f_256731_) {
			// Six spawn eggs go into this vanilla tab, in this order.
			tabData.m_246326_(VampireModItems.EYES_SPAWN_EGG.get());
			tabData.m_246326_(VampireModItems.RINGLEFT_SPAWN_EGG.get());
			tabData.m_246326_(VampireModItems.SIPHON_SPAWN_EGG.get());
			tabData.m_246326_(VampireModItems.DESICATION_ENTITY_SPAWN_EGG.get());
			tabData.m_246326_(VampireModItems.VAMPIRE_ENTITY_SPAWN_EGG.get());
			tabData.m_246326_(VampireModItems.SPIRIT_SPAWN_EGG.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.f_256788_) {
			// Each wood set adds nine blocks in the same sequence: wood, log, planks, stairs,
			// slab, fence, fence gate, pressure plate, button. A new set would follow this
			// pattern.
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_WOOD.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_LOG.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_PLANKS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_STAIRS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_SLAB.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_FENCE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_FENCE_GATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_PRESSURE_PLATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_BUTTON.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_WOOD.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_LOG.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_PLANKS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_STAIRS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_SLAB.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_FENCE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_FENCE_GATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_PRESSURE_PLATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_BUTTON.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_WOOD.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_LOG.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_PLANKS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_STAIRS.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_SLAB.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_FENCE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_FENCE_GATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_PRESSURE_PLATE.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_BUTTON.get().m_5456_());
		} else if (tabData.getTabKey() == CreativeModeTabs.f_256776_) {
			// Leaves are kept out of the wood branch and go to a separate vanilla tab, one per
			// wood set.
			tabData.m_246326_(VampireModBlocks.WHITE_OAK_LEAVES.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.RED_OAK_LEAVES.get().m_5456_());
			tabData.m_246326_(VampireModBlocks.PINK_WOOD_LEAVES.get().m_5456_());
		} else if (tabData.getTabKey() == CreativeModeTabs.f_256869_) {
			// BLOOD_SWORD is the only mod entry for this tab.
			tabData.m_246326_(VampireModItems.BLOOD_SWORD.get());
		}
	}
}
