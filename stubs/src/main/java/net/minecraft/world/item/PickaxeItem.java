// Stand-in for Minecraft 1.20.1's PickaxeItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
	public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super((float) attackDamage, attackSpeed, tier, BlockTags.create(new net.minecraft.resources.ResourceLocation("mineable/pickaxe")), properties); }
}
