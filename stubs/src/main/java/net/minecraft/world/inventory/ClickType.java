// Stand-in for Minecraft 1.20.1's ClickType: only the kind of container click the stand-in makes.
package net.minecraft.world.inventory;

public enum ClickType {
	PICKUP
}
