// Stand-in for Minecraft 1.20.1's Particle: only the members this mod calls, plain behaviour (position, motion, age and lifetime tick as in vanilla; no block collision, nothing drawn).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * Lifetime, drag and tick order match Minecraft, but move here only adds the offset, with no
 * collision or bounding box, so f_107218_ stays false unless a subclass sets it and the 0.7
 * slowdown never runs; m_107250_ only stores the size, and m_6355_ returns 0 only for a null
 * level, where Minecraft returns 0 for an unloaded chunk.
 */
public abstract class Particle {
	protected final ClientLevel f_107208_;
	protected double f_107209_, f_107210_, f_107211_;
	protected double f_107212_, f_107213_, f_107214_;
	protected double f_107215_, f_107216_, f_107217_;
	protected boolean f_107218_;
	protected boolean f_107219_ = true;
	protected boolean f_107220_;
	protected float f_107221_ = 0.6f;
	protected float f_107222_ = 1.8f;
	protected final RandomSource f_107223_ = RandomSource.m_216327_();
	protected int f_107224_;
	protected int f_107225_;
	protected float f_107226_;
	protected float f_107230_ = 1.0f;
	protected float f_107231_;
	protected float f_107204_;
	protected float f_172258_ = 0.98f;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.f_107208_ = level;
		this.m_107250_(0.2f, 0.2f);
		this.setPos(x, y, z);
		this.f_107209_ = x;
		this.f_107210_ = y;
		this.f_107211_ = z;
		this.f_107225_ = (int) (4.0f / (this.f_107223_.m_188501_() * 0.9f + 0.1f));
	}

	public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
		this(level, x, y, z);
		this.f_107215_ = xd + (Math.random() * 2.0 - 1.0) * 0.4;
		this.f_107216_ = yd + (Math.random() * 2.0 - 1.0) * 0.4;
		this.f_107217_ = zd + (Math.random() * 2.0 - 1.0) * 0.4;
		double speed = (Math.random() + Math.random() + 1.0) * 0.15;
		double len = Math.sqrt(this.f_107215_ * this.f_107215_ + this.f_107216_ * this.f_107216_ + this.f_107217_ * this.f_107217_);
		this.f_107215_ = this.f_107215_ / len * speed * 0.4;
		this.f_107216_ = this.f_107216_ / len * speed * 0.4 + 0.1;
		this.f_107217_ = this.f_107217_ / len * speed * 0.4;
	}

	public void m_5989_() {
		this.f_107209_ = this.f_107212_;
		this.f_107210_ = this.f_107213_;
		this.f_107211_ = this.f_107214_;
		if (this.f_107224_++ >= this.f_107225_) {
			this.remove();
			return;
		}
		this.f_107216_ -= 0.04 * this.f_107226_;
		this.move(this.f_107215_, this.f_107216_, this.f_107217_);
		this.f_107215_ *= this.f_172258_;
		this.f_107216_ *= this.f_172258_;
		this.f_107217_ *= this.f_172258_;
		if (this.f_107218_) {
			this.f_107215_ *= 0.7;
			this.f_107217_ *= 0.7;
		}
	}

	public void move(double dx, double dy, double dz) {
		this.setPos(this.f_107212_ + dx, this.f_107213_ + dy, this.f_107214_ + dz);
	}

	public void setPos(double x, double y, double z) {
		this.f_107212_ = x;
		this.f_107213_ = y;
		this.f_107214_ = z;
	}

	public abstract ParticleRenderType m_7556_();

	protected void m_107250_(float width, float height) {
		this.f_107221_ = width;
		this.f_107222_ = height;
	}

	protected int m_6355_(float partialTick) {
		BlockPos pos = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
		return this.f_107208_ != null ? LevelRenderer.m_109541_(this.f_107208_, pos) : 0;
	}

	public void remove() {
		this.f_107220_ = true;
	}

	public boolean isAlive() {
		return !this.f_107220_;
	}

	/** Class, age and lifetime, alpha, roll, light and position, as the host prints a particle (stand-in helper). */
	@Override
	public String toString() {
		return String.format("%s age %d/%d, alpha %.2f, roll %.2f, light %d, at %.2f %.2f %.2f", getClass().getSimpleName(), this.f_107224_, this.f_107225_, this.f_107230_, this.f_107231_,
				this.m_6355_(0f), this.f_107212_, this.f_107213_, this.f_107214_);
	}
}
