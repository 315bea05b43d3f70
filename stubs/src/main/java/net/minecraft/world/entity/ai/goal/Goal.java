// Stand-in for Minecraft 1.20.1's Goal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
	private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

	public abstract boolean m_8036_();

	public boolean m_8045_() { return m_8036_(); }

	public boolean isInterruptable() { return true; }

	public void m_8056_() {}

	public void m_8041_() {}

	public void m_8037_() {}

	public void setFlags(EnumSet<Flag> flags) {
		this.flags.clear();
		this.flags.addAll(flags);
	}

	public EnumSet<Flag> getFlags() { return flags; }

	@Override public String toString() { return getClass().getSimpleName(); }

	public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
