// Stand-in for Minecraft 1.20.1's Direction: only the members this mod calls, plain behaviour.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/**
 * Vanilla's Direction also carries an axis and a normal vector and is StringRepresentable. This
 * stub keeps only the 2D index, the unit steps and the name.
 */
public enum Direction {
	DOWN(-1, 0, -1, 0, "down"), UP(-1, 0, 1, 0, "up"), NORTH(2, 0, 0, -1, "north"), SOUTH(0, 0, 0, 1, "south"), WEST(1, -1, 0, 0, "west"), EAST(3, 1, 0, 0, "east");

	private final int data2d, sx, sy, sz;
	private final String name;

	Direction(int data2d, int sx, int sy, int sz, String name) { this.data2d = data2d; this.sx = sx; this.sy = sy; this.sz = sz; this.name = name; }

	public int m_122416_() { return data2d; }
	public int m_122429_() { return sx; }
	public int m_122430_() { return sy; }
	public int m_122431_() { return sz; }

	public Direction m_122424_() {
		return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
	}

	public Direction m_122427_() {
		return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
	}

	public Direction m_122428_() {
		return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
	}

	public static Direction m_122364_(double yaw) {
		int i = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
		for (Direction d : Plane.HORIZONTAL) if (d.data2d == i) return d;
		return NORTH;
	}

	@Override
	public String toString() { return name; }

	/**
	 * Vanilla's Plane is also a Predicate<Direction>; this stub's Plane can only be iterated.
	 */
	public enum Plane implements Iterable<Direction> {
		HORIZONTAL, VERTICAL;

		@Override
		public Iterator<Direction> iterator() {
			return (this == HORIZONTAL ? List.of(NORTH, EAST, SOUTH, WEST) : List.of(UP, DOWN)).iterator();
		}
	}
}
