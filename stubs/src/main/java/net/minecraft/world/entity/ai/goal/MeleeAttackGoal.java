// Stand-in for Minecraft 1.20.1's MeleeAttackGoal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/** Walks to the target and hits it when within reach, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob f_25540_;
	private final double speedModifier;
	private final boolean followingTargetEvenIfNotSeen;
	private int ticksUntilNextAttack;

	public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followingTargetEvenIfNotSeen) {
		this.f_25540_ = mob;
		this.speedModifier = speed;
		this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		LivingEntity t = f_25540_.m_5448_();
		// The game's goal also needs a path to the target and checks at most every 20 ticks; this
		// stub starts for any live target.
		return t != null && t.m_6084_();
	}

	@Override
	public boolean m_8045_() {
		LivingEntity t = f_25540_.m_5448_();
		if (t == null || !t.m_6084_()) return false;
		if (!followingTargetEvenIfNotSeen && f_25540_.m_21573_().isDone()) return false;
		return !(t instanceof Player p) || !p.m_5833_() && !p.m_7500_();
	}

	@Override
	public void m_8056_() {
		f_25540_.m_21573_().moveTo(f_25540_.m_5448_(), speedModifier);
		ticksUntilNextAttack = 0;
	}

	@Override
	public void m_8041_() {
		LivingEntity t = f_25540_.m_5448_();
		if (t instanceof Player p && (p.m_5833_() || p.m_7500_())) f_25540_.m_6710_(null);
		f_25540_.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		LivingEntity t = f_25540_.m_5448_();
		if (t == null) return;
		f_25540_.lookAt(t, 30.0F, 30.0F);
		if (f_25540_.m_21573_().isDone()) f_25540_.m_21573_().moveTo(t, speedModifier);
		ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
		double distSqr = f_25540_.m_20275_(t.m_20185_(), t.m_20186_(), t.m_20189_());
		if (distSqr <= m_6639_(t) && ticksUntilNextAttack <= 0) {
			ticksUntilNextAttack = 20;
			// No arm swing here, unlike the game, which swings the main hand just before the hit.
			f_25540_.m_7327_(t);
		}
	}

	protected double m_6639_(LivingEntity target) {
		return f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
	}
}
