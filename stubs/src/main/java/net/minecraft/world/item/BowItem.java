// Stand-in for Minecraft 1.20.1's BowItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
	public BowItem(Item.Properties properties) { super(properties); }

	@Override public int m_8105_(ItemStack stack) { return 72000; }
	@Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Drawing starts even with no arrows, whereas vanilla fails unless the player is creative.
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}
}
