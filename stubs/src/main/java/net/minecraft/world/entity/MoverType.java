// Stand-in for Minecraft 1.20.1's MoverType: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

public enum MoverType {
	SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER;
}
