/*
 * Registers every item of the "vampire" mod in one deferred item register, in declaration order.
 * Plain items come from their own no-argument classes, and spawn eggs wrap the entity
 * RegistryObjects from VampireModEntities. Most block items go through the block helper, which
 * names the item after its block and wraps it in a plain BlockItem. The tomb and the coffin use
 * their own display item classes and are registered by hand with the same naming rule. Block
 * lookups stay inside suppliers, so they run at item registration, after blocks exist.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.display.TombDisplayItem;
import net.mcreator.vampire.block.display.VampireCoffinDisplayItem;
import net.mcreator.vampire.item.AnscestralGrimoireItem;
import net.mcreator.vampire.item.AugistinesyringeItem;
import net.mcreator.vampire.item.BloodBottleItem;
import net.mcreator.vampire.item.BloodBowlItem;
import net.mcreator.vampire.item.BloodSwordItem;
import net.mcreator.vampire.item.CharmOfBleedItem;
import net.mcreator.vampire.item.CharmOfMagicItem;
import net.mcreator.vampire.item.CursedAppleItem;
import net.mcreator.vampire.item.DarkGrimoireItem;
import net.mcreator.vampire.item.DaylightRingItem;
import net.mcreator.vampire.item.DopplegangerBloodBowlItem;
import net.mcreator.vampire.item.DopplegangerBloodItem;
import net.mcreator.vampire.item.EarthenStaffItem;
import net.mcreator.vampire.item.GrimoireItem;
import net.mcreator.vampire.item.GuideBookItem;
import net.mcreator.vampire.item.HeartItem;
import net.mcreator.vampire.item.HybridBloodBowlItem;
import net.mcreator.vampire.item.HybridBloodItem;
import net.mcreator.vampire.item.MoonStoneItem;
import net.mcreator.vampire.item.MoonlightRingCreationItem;
import net.mcreator.vampire.item.MoonlightRingItem;
import net.mcreator.vampire.item.MorrocantotemitemItem;
import net.mcreator.vampire.item.NecklaceOfVitalityItem;
import net.mcreator.vampire.item.OriginalBloodItem;
import net.mcreator.vampire.item.RedOakStakeItem;
import net.mcreator.vampire.item.RerollItemItem;
import net.mcreator.vampire.item.RitualDaggerItem;
import net.mcreator.vampire.item.SaltItem;
import net.mcreator.vampire.item.StakeItem;
import net.mcreator.vampire.item.TravelerDaggerItem;
import net.mcreator.vampire.item.TwinBloodBottleItem;
import net.mcreator.vampire.item.TwinBloodBowlItem;
import net.mcreator.vampire.item.VampireBloodBottleItem;
import net.mcreator.vampire.item.VampireBloodItem;
import net.mcreator.vampire.item.VervainWaterBottleItem;
import net.mcreator.vampire.item.WandItem;
import net.mcreator.vampire.item.WerewolfVenomBottleItem;
import net.mcreator.vampire.item.WhiteOakStakeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModItems {
	/**
	 * Must stay above every field that registers, because static initialisers run in order and
	 * both the direct calls and block() use REGISTRY. Reading fields of VampireModBlocks and
	 * VampireModEntities below also starts the static initialisation of those classes.
	 */
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "vampire");
	/**
	 * The supplier builds a fresh item only when the register asks for it. The string is the
	 * registry key inside the "vampire" namespace and must be unique in this register.
	 */
	public static final RegistryObject<Item> GRIMOIRE = REGISTRY.register("grimoire", () -> new GrimoireItem());
	public static final RegistryObject<Item> WAND = REGISTRY.register("wand", () -> new WandItem());
	public static final RegistryObject<Item> VAMPIRE_BLOOD = REGISTRY.register("vampire_blood", () -> new VampireBloodItem());
	public static final RegistryObject<Item> DAYLIGHT_RING = REGISTRY.register("daylight_ring", () -> new DaylightRingItem());
	public static final RegistryObject<Item> DARK_GRIMOIRE = REGISTRY.register("dark_grimoire", () -> new DarkGrimoireItem());
	public static final RegistryObject<Item> ANSCESTRAL_GRIMOIRE = REGISTRY.register("anscestral_grimoire", () -> new AnscestralGrimoireItem());
	public static final RegistryObject<Item> ORIGINAL_BLOOD = REGISTRY.register("original_blood", () -> new OriginalBloodItem());
	public static final RegistryObject<Item> RITUAL_DAGGER = REGISTRY.register("ritual_dagger", () -> new RitualDaggerItem());
	/**
	 * The key is taken from the block's id rather than a literal, so item and block always share a
	 * name. The block itself is fetched inside the supplier because block objects only exist once
	 * block registration has run, and Forge registers blocks before items.
	 */
	public static final RegistryObject<Item> TOMB = REGISTRY.register(VampireModBlocks.TOMB.getId().m_135815_(), () -> new TombDisplayItem(VampireModBlocks.TOMB.get(), new Item.Properties()));
	/**
	 * Goes through the helper, so the key follows the block's key and the item is a plain
	 * BlockItem with default properties.
	 */
	public static final RegistryObject<Item> CHALK_BOARD_1 = block(VampireModBlocks.CHALK_BOARD_1);
	public static final RegistryObject<Item> CHAIR_FIX = block(VampireModBlocks.CHAIR_FIX);
	public static final RegistryObject<Item> SALT_CIRCLE = block(VampireModBlocks.SALT_CIRCLE);
	/**
	 * The RegistryObject itself, not get(), is handed to ForgeSpawnEggItem, which resolves the
	 * entity type later. The two ints are the egg's colour arguments, and every spawn egg in this
	 * class passes -1 for both.
	 */
	public static final RegistryObject<Item> EYES_SPAWN_EGG = REGISTRY.register("eyes_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.EYES, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> EARTHEN_STAFF = REGISTRY.register("earthen_staff", () -> new EarthenStaffItem());
	public static final RegistryObject<Item> STAKE = REGISTRY.register("stake", () -> new StakeItem());
	public static final RegistryObject<Item> WHITE_OAK_STAKE = REGISTRY.register("white_oak_stake", () -> new WhiteOakStakeItem());
	public static final RegistryObject<Item> RED_OAK_STAKE = REGISTRY.register("red_oak_stake", () -> new RedOakStakeItem());
	/**
	 * The white oak, red oak and pink wood sets each register the same ten block items in the same
	 * order, all through the helper. A new wood set should follow that pattern and have a matching
	 * block in VampireModBlocks.
	 */
	public static final RegistryObject<Item> WHITE_OAK_WOOD = block(VampireModBlocks.WHITE_OAK_WOOD);
	public static final RegistryObject<Item> WHITE_OAK_LOG = block(VampireModBlocks.WHITE_OAK_LOG);
	public static final RegistryObject<Item> WHITE_OAK_PLANKS = block(VampireModBlocks.WHITE_OAK_PLANKS);
	public static final RegistryObject<Item> WHITE_OAK_LEAVES = block(VampireModBlocks.WHITE_OAK_LEAVES);
	public static final RegistryObject<Item> WHITE_OAK_STAIRS = block(VampireModBlocks.WHITE_OAK_STAIRS);
	public static final RegistryObject<Item> WHITE_OAK_SLAB = block(VampireModBlocks.WHITE_OAK_SLAB);
	public static final RegistryObject<Item> WHITE_OAK_FENCE = block(VampireModBlocks.WHITE_OAK_FENCE);
	public static final RegistryObject<Item> WHITE_OAK_FENCE_GATE = block(VampireModBlocks.WHITE_OAK_FENCE_GATE);
	public static final RegistryObject<Item> WHITE_OAK_PRESSURE_PLATE = block(VampireModBlocks.WHITE_OAK_PRESSURE_PLATE);
	public static final RegistryObject<Item> WHITE_OAK_BUTTON = block(VampireModBlocks.WHITE_OAK_BUTTON);
	public static final RegistryObject<Item> RED_OAK_WOOD = block(VampireModBlocks.RED_OAK_WOOD);
	public static final RegistryObject<Item> RED_OAK_LOG = block(VampireModBlocks.RED_OAK_LOG);
	public static final RegistryObject<Item> RED_OAK_PLANKS = block(VampireModBlocks.RED_OAK_PLANKS);
	public static final RegistryObject<Item> RED_OAK_LEAVES = block(VampireModBlocks.RED_OAK_LEAVES);
	public static final RegistryObject<Item> RED_OAK_STAIRS = block(VampireModBlocks.RED_OAK_STAIRS);
	public static final RegistryObject<Item> RED_OAK_SLAB = block(VampireModBlocks.RED_OAK_SLAB);
	public static final RegistryObject<Item> RED_OAK_FENCE = block(VampireModBlocks.RED_OAK_FENCE);
	public static final RegistryObject<Item> RED_OAK_FENCE_GATE = block(VampireModBlocks.RED_OAK_FENCE_GATE);
	public static final RegistryObject<Item> RED_OAK_PRESSURE_PLATE = block(VampireModBlocks.RED_OAK_PRESSURE_PLATE);
	public static final RegistryObject<Item> RED_OAK_BUTTON = block(VampireModBlocks.RED_OAK_BUTTON);
	public static final RegistryObject<Item> PINK_WOOD_WOOD = block(VampireModBlocks.PINK_WOOD_WOOD);
	public static final RegistryObject<Item> PINK_WOOD_LOG = block(VampireModBlocks.PINK_WOOD_LOG);
	public static final RegistryObject<Item> PINK_WOOD_PLANKS = block(VampireModBlocks.PINK_WOOD_PLANKS);
	public static final RegistryObject<Item> PINK_WOOD_LEAVES = block(VampireModBlocks.PINK_WOOD_LEAVES);
	public static final RegistryObject<Item> PINK_WOOD_STAIRS = block(VampireModBlocks.PINK_WOOD_STAIRS);
	public static final RegistryObject<Item> PINK_WOOD_SLAB = block(VampireModBlocks.PINK_WOOD_SLAB);
	public static final RegistryObject<Item> PINK_WOOD_FENCE = block(VampireModBlocks.PINK_WOOD_FENCE);
	public static final RegistryObject<Item> PINK_WOOD_FENCE_GATE = block(VampireModBlocks.PINK_WOOD_FENCE_GATE);
	public static final RegistryObject<Item> PINK_WOOD_PRESSURE_PLATE = block(VampireModBlocks.PINK_WOOD_PRESSURE_PLATE);
	public static final RegistryObject<Item> PINK_WOOD_BUTTON = block(VampireModBlocks.PINK_WOOD_BUTTON);
	/**
	 * The key "doppleganger_blood_bottle" differs from the class name DopplegangerBloodItem. Data
	 * files and saved stacks refer to the key, so renaming the field or class is harmless but
	 * changing the string is not.
	 */
	public static final RegistryObject<Item> DOPPLEGANGER_BLOOD_BOTTLE = REGISTRY.register("doppleganger_blood_bottle", () -> new DopplegangerBloodItem());
	public static final RegistryObject<Item> HYBRID_BLOOD = REGISTRY.register("hybrid_blood", () -> new HybridBloodItem());
	public static final RegistryObject<Item> VAMPIRE_BLOOD_BOTTLE = REGISTRY.register("vampire_blood_bottle", () -> new VampireBloodBottleItem());
	public static final RegistryObject<Item> TWIN_BLOOD_BOTTLE = REGISTRY.register("twin_blood_bottle", () -> new TwinBloodBottleItem());
	public static final RegistryObject<Item> DOPPLEGANGER_BLOOD_BOWL = REGISTRY.register("doppleganger_blood_bowl", () -> new DopplegangerBloodBowlItem());
	public static final RegistryObject<Item> HYBRID_BLOOD_BOWL = REGISTRY.register("hybrid_blood_bowl", () -> new HybridBloodBowlItem());
	public static final RegistryObject<Item> TWIN_BLOOD_BOWL = REGISTRY.register("twin_blood_bowl", () -> new TwinBloodBowlItem());
	public static final RegistryObject<Item> BLOOD_BOTTLE = REGISTRY.register("blood_bottle", () -> new BloodBottleItem());
	public static final RegistryObject<Item> BLOOD_BOWL = REGISTRY.register("blood_bowl", () -> new BloodBowlItem());
	/**
	 * Same pattern as EYES_SPAWN_EGG. Each egg needs the matching entity RegistryObject to be in
	 * VampireModEntities.REGISTRY, or resolving it will fail.
	 */
	public static final RegistryObject<Item> RINGLEFT_SPAWN_EGG = REGISTRY.register("ringleft_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.RINGLEFT, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> SIPHON_SPAWN_EGG = REGISTRY.register("siphon_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.SIPHON, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> MOONLIGHT_RING = REGISTRY.register("moonlight_ring", () -> new MoonlightRingItem());
	public static final RegistryObject<Item> MOON_STONE = REGISTRY.register("moon_stone", () -> new MoonStoneItem());
	public static final RegistryObject<Item> GUIDE_BOOK = REGISTRY.register("guide_book", () -> new GuideBookItem());
	public static final RegistryObject<Item> REROLL_ITEM = REGISTRY.register("reroll_item", () -> new RerollItemItem());
	public static final RegistryObject<Item> MOONLIGHT_RING_CREATION = REGISTRY.register("moonlight_ring_creation", () -> new MoonlightRingCreationItem());
	/**
	 * GRAVE, CROSS_BLOCK and TOMBSTONE take the plain helper route, unlike TOMB, which has its own
	 * display item class.
	 */
	public static final RegistryObject<Item> GRAVE = block(VampireModBlocks.GRAVE);
	public static final RegistryObject<Item> CROSS_BLOCK = block(VampireModBlocks.CROSS_BLOCK);
	public static final RegistryObject<Item> TOMBSTONE = block(VampireModBlocks.TOMBSTONE);
	/**
	 * MORROCANTOTEMITEM is its own item class, while MORROCANTOTEMPLACED on the next line is a
	 * separate block item built by the helper. The two are distinct registry entries with
	 * different keys.
	 */
	public static final RegistryObject<Item> MORROCANTOTEMITEM = REGISTRY.register("morrocantotemitem", () -> new MorrocantotemitemItem());
	public static final RegistryObject<Item> MORROCANTOTEMPLACED = block(VampireModBlocks.MORROCANTOTEMPLACED);
	public static final RegistryObject<Item> VERVAIN = block(VampireModBlocks.VERVAIN);
	/**
	 * Wrapped over two lines only for length; it behaves exactly like the other spawn eggs.
	 */
	public static final RegistryObject<Item> DESICATION_ENTITY_SPAWN_EGG = REGISTRY.register("desication_entity_spawn_egg",
			() -> new ForgeSpawnEggItem(VampireModEntities.DESICATION_ENTITY, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> VAMPIRE_ENTITY_SPAWN_EGG = REGISTRY.register("vampire_entity_spawn_egg",
			() -> new ForgeSpawnEggItem(VampireModEntities.VAMPIRE_ENTITY, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> AUGISTINESYRINGE = REGISTRY.register("augistinesyringe", () -> new AugistinesyringeItem());
	public static final RegistryObject<Item> CURSED_APPLE = REGISTRY.register("cursed_apple", () -> new CursedAppleItem());
	/**
	 * Handled like TOMB: the key comes from the block's id, and the block is read inside the
	 * supplier so it resolves only when the coffin display item is built.
	 */
	public static final RegistryObject<Item> VAMPIRE_COFFIN = REGISTRY.register(VampireModBlocks.VAMPIRE_COFFIN.getId().m_135815_(),
			() -> new VampireCoffinDisplayItem(VampireModBlocks.VAMPIRE_COFFIN.get(), new Item.Properties()));
	/**
	 * Added through the helper, so RITUAL_CIRCLE's item key follows whatever id the block uses.
	 */
	public static final RegistryObject<Item> RITUAL_CIRCLE = block(VampireModBlocks.RITUAL_CIRCLE);
	/**
	 * SALT is a standalone item with its own class and is separate from the SALT_CIRCLE block item
	 * registered earlier.
	 */
	public static final RegistryObject<Item> SALT = REGISTRY.register("salt", () -> new SaltItem());
	/**
	 * The last of the six spawn eggs, one for each entity type in VampireModEntities.
	 */
	public static final RegistryObject<Item> SPIRIT_SPAWN_EGG = REGISTRY.register("spirit_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.SPIRIT, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> HEART = REGISTRY.register("heart", () -> new HeartItem());
	public static final RegistryObject<Item> TRAVELER_DAGGER = REGISTRY.register("traveler_dagger", () -> new TravelerDaggerItem());
	public static final RegistryObject<Item> NECKLACE_OF_VITALITY = REGISTRY.register("necklace_of_vitality", () -> new NecklaceOfVitalityItem());
	public static final RegistryObject<Item> CHARM_OF_BLEED = REGISTRY.register("charm_of_bleed", () -> new CharmOfBleedItem());
	public static final RegistryObject<Item> CHARM_OF_MAGIC = REGISTRY.register("charm_of_magic", () -> new CharmOfMagicItem());
	/**
	 * QUEST_BOARD is a plain BlockItem as well; a block that needs custom item behaviour should be
	 * registered directly, like TOMB, instead of through the helper.
	 */
	public static final RegistryObject<Item> QUEST_BOARD = block(VampireModBlocks.QUEST_BOARD);
	public static final RegistryObject<Item> WEREWOLF_VENOM_BOTTLE = REGISTRY.register("werewolf_venom_bottle", () -> new WerewolfVenomBottleItem());
	public static final RegistryObject<Item> VERVAIN_WATER_BOTTLE = REGISTRY.register("vervain_water_bottle", () -> new VervainWaterBottleItem());
	/**
	 * Later declarations only append to the register's order; a new item can go anywhere in the
	 * list as long as its key is unique.
	 */
	public static final RegistryObject<Item> BLOOD_SWORD = REGISTRY.register("blood_sword", () -> new BloodSwordItem());

	/**
	 * Registers a plain BlockItem under the block's own id. getId() is usable as soon as the
	 * block's RegistryObject exists, while block.get() stays inside the supplier so it is called
	 * only when the item is created. Custom item classes or non-default properties cannot go
	 * through this helper.
	 */
	private static RegistryObject<Item> block(RegistryObject<Block> block) {
		return REGISTRY.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
	}

}
