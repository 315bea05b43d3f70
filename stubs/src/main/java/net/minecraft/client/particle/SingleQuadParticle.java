// Stand-in for Minecraft 1.20.1's SingleQuadParticle: only the members this mod calls, plain behaviour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
	protected float f_107663_ = 0.1f * (this.f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
		super(level, x, y, z, xd, yd, zd);
	}

	/** As Particle's, with the quad size (stand-in helper). */
	@Override
	public String toString() {
		return super.toString() + String.format(", size %.2f", this.f_107663_);
	}
}
