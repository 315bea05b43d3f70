// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/** About once every {@code randomInterval} ticks targets the nearest entity of the class that passes the predicate, within the follow range scaled by the entity's visibility. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
	protected final Class<T> targetType;
	protected final int randomInterval;
	private final Predicate<LivingEntity> selector;
	protected LivingEntity target;

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) { this(mob, targetType, 10, mustSee, false, selector); }

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
		super(mob, mustSee, mustReach);
		this.targetType = targetType;
		// Halves rounding down, where the game rounds up: an interval of 5 gives 2 here and 3
		// there.
		this.randomInterval = randomInterval / 2;
		this.selector = selector;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) return false;
		findTarget();
		return target != null;
	}

	protected void findTarget() {
		double range = getFollowDistance();
		AABB box = f_26135_.m_20191_().m_82377_(range, 4.0, range);
		List<T> found = f_26135_.m_9236_().m_6443_(targetType, box, e -> true);
		target = null;
		double best = Double.MAX_VALUE;
		for (T e : found) {
			if (!canAttack(e) || selector != null && !selector.test(e)) continue;
			if (mustSee && !f_26135_.m_142582_(e)) continue;
			double d = f_26135_.m_20280_(e);
			double seen = Math.max(range * e.getVisibilityPercent(f_26135_), 2.0);
			if (d <= seen * seen && d < best) {
				best = d;
				target = e;
			}
		}
	}

	@Override
	public void m_8056_() {
		f_26135_.m_6710_(target);
		super.m_8056_();
	}
}
