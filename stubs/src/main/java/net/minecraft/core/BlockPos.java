// Stand-in for Minecraft 1.20.1's BlockPos: only the members this mod calls, plain behaviour.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
	public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);


	public BlockPos(int x, int y, int z) { super(x, y, z); }
	public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

	public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

	// Packs 26 bits of x, 26 of z and 12 of y, as the host does.
	public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }
	public static long m_121882_(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
	public static BlockPos m_122022_(long l) { return new BlockPos((int) (l << 0 >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38)); }

	/**
	 * Vanilla yields a lazily advanced, reused MutableBlockPos with x varying fastest, then y,
	 * then z; this builds a list of separate immutable positions up front, looping y outermost,
	 * then z, then x.
	 */
	public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
		List<BlockPos> out = new ArrayList<>();
		for (int y = Math.min(a.m_123342_(), b.m_123342_()); y <= Math.max(a.m_123342_(), b.m_123342_()); y++)
			for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++)
				for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++)
					out.add(new BlockPos(x, y, z));
		return out;
	}

	@Override public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
	@Override public BlockPos m_121955_(Vec3i o) { return m_7918_(o.m_123341_(), o.m_123342_(), o.m_123343_()); }
	@Override public BlockPos m_142393_(int f) { return new BlockPos(m_123341_() * f, m_123342_() * f, m_123343_() * f); }
	@Override public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }
	@Override public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
	@Override public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }
	@Override public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
	public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
	@Override public BlockPos m_5484_(Direction d, int n) { return n == 0 ? this : new BlockPos(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n); }
	public BlockPos m_7949_() { return this; }

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() { this(0, 0, 0); }
		public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

		public MutableBlockPos m_122178_(int x, int y, int z) { setX(x); setY(y); setZ(z); return this; }
		@Override public BlockPos m_7918_(int dx, int dy, int dz) { return super.m_7918_(dx, dy, dz).m_7949_(); }
		@Override public BlockPos m_5484_(Direction d, int n) { return super.m_5484_(d, n).m_7949_(); }
		@Override public BlockPos m_142393_(int f) { return super.m_142393_(f).m_7949_(); }
		@Override public BlockPos m_7949_() { return new BlockPos(this); }
	}
}
