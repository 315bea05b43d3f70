// Stand-in for Minecraft 1.20.1's KeyboardInput: the local player's movement input read from the movement key mappings, as in vanilla.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
	private final Options options;

	public KeyboardInput(Options options) {
		this.options = options;
	}

	@Override
	public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
		this.f_108568_ = this.options.f_92085_.m_90857_();
		this.f_108569_ = this.options.f_92087_.m_90857_();
		this.f_108570_ = this.options.f_92086_.m_90857_();
		this.f_108571_ = this.options.f_92088_.m_90857_();
		this.f_108567_ = this.f_108568_ == this.f_108569_ ? 0f : (this.f_108568_ ? 1f : -1f);
		this.f_108566_ = this.f_108570_ == this.f_108571_ ? 0f : (this.f_108570_ ? 1f : -1f);
		this.f_108572_ = this.options.f_92089_.m_90857_();
		this.f_108573_ = this.options.f_92090_.m_90857_();
		if (isSneaking) {
			this.f_108566_ *= sneakingSpeedMultiplier;
			this.f_108567_ *= sneakingSpeedMultiplier;
		}
	}
}
