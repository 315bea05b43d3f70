// Stand-in for Minecraft 1.20.1's ParticleOptions: only the members this mod calls, plain behaviour.
package net.minecraft.core.particles;

public interface ParticleOptions {
	ParticleType<?> m_6012_();
}
