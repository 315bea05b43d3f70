// Stand-in for Minecraft 1.20.1's PowerableMob: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

public interface PowerableMob {
	boolean m_7090_();
}
