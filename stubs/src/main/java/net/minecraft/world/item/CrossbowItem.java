// Stand-in for Minecraft 1.20.1's CrossbowItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
	public CrossbowItem(Item.Properties properties) { super(properties); }

	@Override public int m_8105_(ItemStack stack) { return 25; }
	@Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
	@Override public boolean m_41463_(ItemStack stack) { return stack.m_150930_(this); }
}
