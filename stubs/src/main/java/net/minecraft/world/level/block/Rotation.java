// Stand-in for Minecraft 1.20.1's Rotation: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
	NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

	public Direction m_55954_(Direction d) {
		if (d == Direction.UP || d == Direction.DOWN) return d;
		return switch (this) {
			case CLOCKWISE_90 -> d.m_122427_();
			case CLOCKWISE_180 -> d.m_122424_();
			case COUNTERCLOCKWISE_90 -> d.m_122428_();
			default -> d;
		};
	}
}
