// Stand-in for Minecraft 1.20.1's PlayerList: only the members this mod calls, plain behaviour.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
	private UUID host;

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * A player joins through connection: what was saved of it is loaded, it gets its packet listener,
	 * joins the list and its level, and PlayerLoggedInEvent is posted. The first to join hosts the world.
	 */
	public void placeNewPlayer(Connection connection, ServerPlayer player) {
		if (host == null)
			host = player.m_20148_();
		File saved = file(LevelResource.f_78176_, player, ".dat");
		if (saved.exists())
			try {
				player.load(NbtIo.m_128937_(saved));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		new ServerGamePacketListenerImpl(server, connection, player);
		players.add(player);
		player.m_284548_().m_8834_(player);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** A player leaves: PlayerLoggedOutEvent is posted, its data and advancements are saved, and it leaves the list and its level. */
	public void remove(ServerPlayer player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		try {
			File dat = file(LevelResource.f_78176_, player, ".dat");
			dat.getParentFile().mkdirs();
			NbtIo.writeCompressed(player.m_20240_(new CompoundTag()), dat);
			PlayerAdvancements done = advancements.remove(player.m_20148_());
			if (done != null)
				done.save(file(LevelResource.PLAYER_ADVANCEMENTS_DIR, player, ".json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		players.remove(player);
		player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
	}

	/** The host of the world is its operator; players who join it are not. */
	public boolean isOp(GameProfile profile) {
		return profile.getId().equals(host);
	}

	private File file(LevelResource dir, ServerPlayer player, String suffix) {
		return server.m_129843_(dir).resolve(player.m_20149_() + suffix).toFile();
	}

	/**
	 * Respawns a player as vanilla and Forge do: the old player is discarded (its capabilities
	 * invalidated), a new one takes its connection and what survives (restoreFrom), PlayerEvent.Clone
	 * is posted (wasDeath unless keepEverything), the new player joins the level and the list, and
	 * PlayerRespawnEvent is posted. The new player stands where a new ServerPlayer stands; the host
	 * moves it to its spawn point.
	 */
	public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
		players.remove(old);
		old.m_146870_();
		ServerLevel level = (ServerLevel) old.m_9236_();
		ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
		if (old.f_8906_ != null)
			new ServerGamePacketListenerImpl(server, old.f_8906_.f_9742_, fresh);
		fresh.restoreFrom(old, keepEverything);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
		level.m_8834_(fresh);
		players.add(fresh);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
		return fresh;
	}

	public List<ServerPlayer> m_11314_() {
		return players;
	}

	public ServerPlayer m_11259_(UUID id) {
		for (ServerPlayer p : players)
			if (p.m_20148_().equals(id))
				return p;
		return null;
	}

	public ServerPlayer m_11255_(String name) {
		for (ServerPlayer p : players)
			if (p.m_36316_().getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
		return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(file(LevelResource.PLAYER_ADVANCEMENTS_DIR, player, ".json"), server.m_129889_()));
	}

	public void m_240416_(Component message, boolean overlay) {
		server.m_213846_(message);
		for (ServerPlayer p : players)
			if (overlay)
				p.m_5661_(message, true);
			else
				p.m_213846_(message);
	}
}
