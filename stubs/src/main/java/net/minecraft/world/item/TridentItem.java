// Stand-in for Minecraft 1.20.1's TridentItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class TridentItem extends Item {
	public TridentItem(Item.Properties properties) { super(properties); }

	@Override public int m_8105_(ItemStack stack) { return 72000; }
	@Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		stack.m_41622_(1, attacker, e -> {});
		return true;
	}
}
