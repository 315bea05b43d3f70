// Stand-in for Minecraft 1.20.1's FloatGoal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Swims up while in water or lava. */
public class FloatGoal extends Goal {
	private final Mob mob;

	public FloatGoal(Mob mob) {
		this.mob = mob;
		setFlags(EnumSet.of(Flag.JUMP));
	}

	@Override public boolean m_8036_() { return mob.m_20069_() || mob.m_20077_(); }

	@Override
	public void m_8037_() {
		if (mob.m_217043_().m_188501_() < 0.8F) mob.m_5997_(0, 0.04, 0);
	}
}
