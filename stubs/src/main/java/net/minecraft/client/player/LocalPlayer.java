// Stand-in for Minecraft 1.20.1's LocalPlayer: only the members this mod calls, plain behaviour (the client's own player; messages go to the client's chat and action bar).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;

public class LocalPlayer extends AbstractClientPlayer {
	protected final Minecraft f_108619_;
	public Input f_108618_;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
		super(level, profile);
		this.f_108619_ = minecraft;
		this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
	}

	@Override
	public void m_5661_(Component message, boolean actionBar) {
		if (actionBar)
			this.f_108619_.f_91065_.setOverlayMessage(message, false);
		else
			this.f_108619_.f_91065_.addChatMessage(message);
	}

	@Override
	public void m_213846_(Component message) {
		this.f_108619_.f_91065_.addChatMessage(message);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public void m_5634_(float amount) {
	}

	@Override
	public boolean m_6144_() {
		return this.f_108618_ != null && this.f_108618_.f_108573_;
	}
}
