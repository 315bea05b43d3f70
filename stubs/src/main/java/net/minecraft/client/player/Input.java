// Stand-in for Minecraft 1.20.1's Input: the movement input of the local player, plain fields.
package net.minecraft.client.player;

public class Input {
	public float f_108566_;
	public float f_108567_;
	public boolean f_108568_;
	public boolean f_108569_;
	public boolean f_108570_;
	public boolean f_108571_;
	public boolean f_108572_;
	public boolean f_108573_;

	/** As KeyboardInput.tick: reads the movement keys of the options. */
	public void tick(net.minecraft.client.Options options, boolean isSneaking, float sneakingSpeedMultiplier) {
		this.f_108568_ = options.f_92085_.m_90857_();
		this.f_108569_ = options.f_92087_.m_90857_();
		this.f_108570_ = options.f_92086_.m_90857_();
		this.f_108571_ = options.f_92088_.m_90857_();
		this.f_108567_ = this.f_108568_ == this.f_108569_ ? 0f : (this.f_108568_ ? 1f : -1f);
		this.f_108566_ = this.f_108570_ == this.f_108571_ ? 0f : (this.f_108570_ ? 1f : -1f);
		this.f_108572_ = options.f_92089_.m_90857_();
		this.f_108573_ = options.f_92090_.m_90857_();
		if (isSneaking) {
			this.f_108566_ *= sneakingSpeedMultiplier;
			this.f_108567_ *= sneakingSpeedMultiplier;
		}
	}
}
