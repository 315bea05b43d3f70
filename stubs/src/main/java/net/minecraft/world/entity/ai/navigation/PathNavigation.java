// Stand-in for Minecraft 1.20.1's PathNavigation: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Walks the mob in a straight line toward its destination (no path finding around blocks). */
public abstract class PathNavigation {
	protected final Mob mob;
	protected final Level level;
	private Vec3 destination;
	private Entity followed;
	private double speedModifier;

	protected PathNavigation(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
	}

	public boolean m_26519_(double x, double y, double z, double speed) {
		destination = new Vec3(x, y, z);
		followed = null;
		speedModifier = speed;
		// Always true here, unlike the game, which returns false when no path can be found.
		return true;
	}

	public boolean moveTo(Entity entity, double speed) {
		followed = entity;
		destination = entity.m_20182_();
		speedModifier = speed;
		return true;
	}

	public void m_26573_() {
		destination = null;
		followed = null;
	}

	public boolean isDone() { return destination == null; }
	public Vec3 getDestination() { return destination; }

	public void tick() {
		if (destination == null) return;
		if (followed != null) {
			if (!followed.m_6084_()) {
				m_26573_();
				return;
			}
			destination = followed.m_20182_();
		}
		double dx = destination.f_82479_ - mob.m_20185_(), dz = destination.f_82481_ - mob.m_20189_();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double step = speedModifier * mob.getAttributeValue(Attributes.f_22279_);
		float yRot = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
		mob.m_146922_(yRot);
		mob.m_5616_(yRot);
		if (dist <= Math.max(step, mob.m_20205_() / 2.0)) {
			if (followed == null) destination = null;
			return;
		}
		// Sets the position directly, so blocks do not stop it, unlike the game, which moves the
		// mob through its move control and collisions.
		mob.m_6034_(mob.m_20185_() + dx / dist * step, mob.m_20186_() + (mob.isNoGravity() ? (destination.f_82480_ - mob.m_20186_()) * step / dist : 0), mob.m_20189_() + dz / dist * step);
	}
}
