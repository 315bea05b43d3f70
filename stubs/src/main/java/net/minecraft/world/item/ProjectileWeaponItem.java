// Stand-in for Minecraft 1.20.1's ProjectileWeaponItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
	public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
}
