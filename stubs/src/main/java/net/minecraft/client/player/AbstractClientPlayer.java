// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: only the members this mod calls, plain behaviour (a client-side player with a game mode and a skin model).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
	public final ClientLevel clientLevel;
	private GameType gameMode = GameType.SURVIVAL;

	public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, new BlockPos(0, 0, 0), 0f, profile);
		this.clientLevel = level;
	}

	@Override
	public boolean m_5833_() {
		return this.gameMode == GameType.SPECTATOR;
	}

	@Override
	public boolean m_7500_() {
		return this.gameMode == GameType.CREATIVE;
	}

	/** As the player-info entry the server sends: this client player's game mode. */
	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}

	public String m_108564_() {
		return (this.m_20148_().hashCode() & 1) == 1 ? "slim" : "default";
	}
}
