// Stand-in for Minecraft 1.20.1's TargetGoal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Keeps the mob's target while it lives, stays within follow range and (if it must be seen) is seen now and then. */
public abstract class TargetGoal extends Goal {
	protected final Mob f_26135_;
	protected final boolean mustSee;
	private final boolean mustReach;
	private int unseenTicks;
	protected LivingEntity targetMob;
	protected int unseenMemoryTicks = 60;

	public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }

	public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
		this.f_26135_ = mob;
		this.mustSee = mustSee;
		this.mustReach = mustReach;
	}

	@Override
	public boolean m_8045_() {
		LivingEntity t = f_26135_.m_5448_();
		if (t == null) t = targetMob;
		if (t == null || !canAttack(t)) return false;
		double range = getFollowDistance();
		if (f_26135_.m_20280_(t) > range * range) return false;
		if (mustSee) {
			if (f_26135_.m_142582_(t)) unseenTicks = 0;
			else if (++unseenTicks > unseenMemoryTicks) return false;
		}
		f_26135_.m_6710_(t);
		return true;
	}

	protected double getFollowDistance() {
		return f_26135_.getAttributes().hasAttribute(Attributes.f_22277_) ? f_26135_.getAttributeValue(Attributes.f_22277_) : 16.0;
	}

	@Override public void m_8056_() { unseenTicks = 0; }

	@Override
	public void m_8041_() {
		f_26135_.m_6710_(null);
		targetMob = null;
	}

	/** Alive, attackable, not the mob itself, and not a creative, spectating or invulnerable player. */
	protected boolean canAttack(LivingEntity t) {
		if (t == null || t == f_26135_ || !t.m_6084_() || !t.m_6097_()) return false;
		if (t instanceof Player p && (p.m_5833_() || p.m_7500_() || p.isInvulnerable())) return false;
		return true;
	}
}
