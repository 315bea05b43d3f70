// Stand-in for Minecraft 1.20.1's Vec3i: only the members this mod calls, plain behaviour.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
	private int x, y, z;

	public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

	public int m_123341_() { return x; }
	public int m_123342_() { return y; }
	public int m_123343_() { return z; }
	protected Vec3i setX(int x) { this.x = x; return this; }
	protected Vec3i setY(int y) { this.y = y; return this; }
	protected Vec3i setZ(int z) { this.z = z; return this; }

	public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
	public Vec3i m_121955_(Vec3i o) { return m_7918_(o.m_123341_(), o.m_123342_(), o.m_123343_()); }
	/**
	 * This always builds a new vector, whereas Minecraft's multiply returns this for a factor of 1
	 * and Vec3i.ZERO for 0.
	 */
	public Vec3i m_142393_(int f) { return new Vec3i(x * f, y * f, z * f); }
	public Vec3i m_7494_() { return m_6630_(1); }
	public Vec3i m_6630_(int n) { return m_5484_(Direction.UP, n); }
	public Vec3i m_7495_() { return m_6625_(1); }
	public Vec3i m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
	public Vec3i m_5484_(Direction d, int n) { return n == 0 ? this : new Vec3i(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }

	public double m_123331_(Vec3i o) {
		double dx = x - o.m_123341_(), dy = y - o.m_123342_(), dz = z - o.m_123343_();
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Vec3i v && v.m_123341_() == x && v.m_123342_() == y && v.m_123343_() == z;
	}

	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	@Override
	public int compareTo(Vec3i o) {
		if (y != o.m_123342_()) return y - o.m_123342_();
		if (z != o.m_123343_()) return z - o.m_123343_();
		return x - o.m_123341_();
	}

	/**
	 * This prints [x, y, z], whereas Minecraft prints Vec3i{x=…, y=…, z=…}.
	 */
	@Override
	public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
