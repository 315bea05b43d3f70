// Stand-in for Minecraft 1.20.1's Mirror: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
	NONE, LEFT_RIGHT, FRONT_BACK;

	public Rotation m_54846_(Direction d) {
		boolean alongX = d == Direction.EAST || d == Direction.WEST;
		boolean alongZ = d == Direction.NORTH || d == Direction.SOUTH;
		return (this == FRONT_BACK && alongX) || (this == LEFT_RIGHT && alongZ) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
	}
}
