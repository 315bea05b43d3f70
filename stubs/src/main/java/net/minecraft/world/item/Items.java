// Stand-in for Minecraft 1.20.1's Items: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

public class Items {
	public static final Item f_41852_ = m_42813_("air", new AirItem(Blocks.f_50016_, new Item.Properties()));
	public static final Item f_42616_ = m_42813_("emerald", new Item(new Item.Properties()));
	public static final Item f_42593_ = m_42813_("blaze_powder", new Item(new Item.Properties()));
	public static final Item f_42590_ = m_42813_("glass_bottle", new Item(new Item.Properties()));
	public static final Item f_42416_ = m_42813_("iron_ingot", new Item(new Item.Properties()));
	public static final Item f_42592_ = m_42813_("fermented_spider_eye", new Item(new Item.Properties()));
	/**
	 * Eating gives no poison effect here, though the game's spider eye poisons.
	 */
	public static final Item f_42591_ = m_42813_("spider_eye", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.8F).m_38767_())));
	public static final Item f_42714_ = m_42813_("phantom_membrane", new Item(new Item.Properties()));
	public static final Item f_42692_ = m_42813_("quartz", new Item(new Item.Properties()));
	public static final Item f_42588_ = m_42813_("nether_wart", new Item(new Item.Properties()));
	public static final Item f_42586_ = m_42813_("ghast_tear", new Item(new Item.Properties()));
	public static final Item f_42585_ = m_42813_("blaze_rod", new Item(new Item.Properties()));
	public static final Item f_42534_ = m_42813_("lapis_lazuli", new Item(new Item.Properties()));
	public static final Item f_42451_ = m_42813_("redstone", new Item(new Item.Properties()));
	public static final Item f_42403_ = m_42813_("gunpowder", new Item(new Item.Properties()));
	public static final Item f_42677_ = m_42813_("golden_carrot", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(1.2F).m_38767_())));
	public static final Item f_42648_ = m_42813_("rabbit_foot", new Item(new Item.Properties()));
	public static final Item f_42542_ = m_42813_("magma_cream", new Item(new Item.Properties()));
	public static final Item f_42532_ = m_42813_("ink_sac", new Item(new Item.Properties()));
	/**
	 * There is no regeneration or absorption effect here, unlike the game's golden apple.
	 */
	public static final Item f_42436_ = m_42813_("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
	/**
	 * This is a plain item here, without the enchantment glint of the game's nether star.
	 */
	public static final Item f_42686_ = m_42813_("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
	/**
	 * This is a plain item here, as are the glass bottle, redstone, nether wart, skull and
	 * barrier. Using them throws, places or fills nothing, unlike in the game.
	 */
	public static final Item f_42584_ = m_42813_("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
	public static final Item f_42679_ = m_42813_("wither_skeleton_skull", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
	public static final Item f_42402_ = m_42813_("feather", new Item(new Item.Properties()));
	public static final Item f_42399_ = m_42813_("bowl", new Item(new Item.Properties()));
	public static final Item f_42383_ = m_42813_("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
	public static final Item f_42127_ = m_42813_("barrier", new Item(new Item.Properties()));
	public static final Item f_279616_ = m_42813_("explorer_pottery_sherd", new Item(new Item.Properties()));

	private static Item m_42813_(String id, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation(id), item); }
}
