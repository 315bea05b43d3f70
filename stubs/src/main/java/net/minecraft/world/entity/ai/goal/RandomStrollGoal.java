// Stand-in for Minecraft 1.20.1's RandomStrollGoal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

/** About once every {@code interval} ticks walks to a random spot up to 10 blocks away. */
public class RandomStrollGoal extends Goal {
	protected final PathfinderMob mob;
	protected final double speedModifier;
	protected int interval;
	private double wantedX, wantedY, wantedZ;

	public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }

	public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
		this.mob = mob;
		this.speedModifier = speed;
		this.interval = interval;
		setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean m_8036_() {
		if (mob.m_5448_() != null || mob.m_217043_().m_188503_(Math.max(1, interval)) != 0) return false;
		wantedX = mob.m_20185_() + mob.m_217043_().m_188503_(21) - 10;
		wantedY = mob.m_20186_();
		wantedZ = mob.m_20189_() + mob.m_217043_().m_188503_(21) - 10;
		return true;
	}

	@Override public boolean m_8045_() { return !mob.m_21573_().isDone() && mob.m_5448_() == null; }
	@Override public void m_8056_() { mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier); }
	@Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
