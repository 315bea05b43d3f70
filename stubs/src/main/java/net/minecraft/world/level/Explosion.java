// Stand-in for Minecraft 1.20.1's Explosion: only the members this mod calls, plain behaviour (damage in a radius, no block breaking).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
	private final Level level;
	private final Entity source;
	private final double x, y, z;
	private final float radius;
	private final boolean fire;
	private final Explosion.BlockInteraction blockInteraction;

	public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, Explosion.BlockInteraction interaction) {
		this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.blockInteraction = interaction;
	}

	public Vec3 getPosition() { return new Vec3(x, y, z); }

	// Entities within twice the radius take damage falling off with distance (full exposure assumed).
	public void m_46061_() {
		double reach = radius * 2.0;
		AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
		for (Entity e : level.m_45933_(source, box)) {
			double dist = Math.sqrt(e.m_20275_(x, y, z)) / reach;
			if (dist > 1.0) continue;
			double impact = 1.0 - dist;
			e.m_6469_(level.m_269111_().m_269264_(), (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
		}
	}

	public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
