// Stand-in for Minecraft 1.20.1's ProjectileUtil: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	private ProjectileUtil() {}

	/** The nearest entity in the box (other than the shooter) whose pick box the segment start-end crosses, within the squared distance. */
	public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSqr) {
		double best = maxDistSqr;
		Entity hit = null;
		Vec3 hitPos = null;
		for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
			AABB pick = e.m_20191_().m_82400_(e.m_6143_());
			Optional<Vec3> clip = pick.m_82371_(start, end);
			if (pick.m_82390_(start)) {
				if (best >= 0.0) {
					hit = e;
					hitPos = clip.orElse(start);
					best = 0.0;
				}
			} else if (clip.isPresent()) {
				double d = start.m_82557_(clip.get());
				if (d < best || best == 0.0 && hit == null) {
					hit = e;
					hitPos = clip.get();
					best = d;
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit, hitPos);
	}
}
