// Stand-in for Minecraft 1.20.1's RemotePlayer: only the members this mod calls, plain behaviour (another player as the client sees it).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;

public class RemotePlayer extends AbstractClientPlayer {
	public RemotePlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return true;
	}

	@Override
	public void m_213846_(Component message) {
	}
}
