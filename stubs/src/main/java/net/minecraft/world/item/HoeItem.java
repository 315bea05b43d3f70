// Stand-in for Minecraft 1.20.1's HoeItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class HoeItem extends DiggerItem {
	public HoeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super((float) attackDamage, attackSpeed, tier, BlockTags.create(new net.minecraft.resources.ResourceLocation("mineable/hoe")), properties); }
}
