// Stand-in for Minecraft 1.20.1's ServerLevel: only the members this mod calls, plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.VanillaGameEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private final StructureManager structureManager = new StructureManager();
	// Particles are counted by type, not drawn.
	private final Map<ParticleType<?>, Integer> particlesSent = new LinkedHashMap<>();
	private int clearWeatherTime;
	// Scheduled block ticks: position -> the block that asked and the game time it is due.
	private final Map<BlockPos, Map.Entry<Block, Long>> blockTicks = new LinkedHashMap<>();
	private int weatherTime;
	// Chunks never unload here; the forced ones are only recorded.
	private final Set<Long> forcedChunks = new HashSet<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
		super(dimension, registryAccess, false);
		this.server = server;
	}

	@Override public MinecraftServer m_7654_() { return server; }
	@Override public ServerLevel m_6018_() { return this; }
	public DimensionDataStorage m_8895_() { return dataStorage; }
	public StructureManager m_215010_() { return structureManager; }

	@Override
	public List<ServerPlayer> m_6907_() {
		List<ServerPlayer> out = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
		return out;
	}

	// Returns whether the chunk's forced state changed.
	public boolean m_8602_(int x, int z, boolean forced) {
		long key = ChunkPos.m_45589_(x, z);
		return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
	}

	public Entity m_8791_(UUID id) {
		for (Entity e : entities.values()) if (id.equals(e.m_20148_()) && !e.m_213877_()) return e;
		return null;
	}

	/** As Forge's: VanillaGameEvent is posted first, and a cancelled one goes no further; then every warden within 16 blocks hears it. */
	@Override
	public void gameEvent(Entity cause, BlockPos pos) {
		Vec3 at = Vec3.m_82512_(pos);
		if (MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(this, at, cause))) return;
		for (Warden w : m_6443_(Warden.class, new AABB(pos).m_82400_(16), w -> w.m_20182_().m_82554_(at) <= 16))
			w.hear(cause);
	}

	// A player joins the level; Forge's join event is posted as for any entity.
	public void m_8834_(ServerPlayer player) { m_7967_(player); }

	// Counts the particles and sends them to each player within 32 blocks; the integrated client's player gets them on its client. Returns how many players were sent them.
	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		particlesSent.merge(particle.m_6012_(), Math.max(1, count), Integer::sum);
		int players = 0;
		for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) {
			players++;
			if (p.f_8906_ != null && p.f_8906_.f_9742_ == Connection.integrated())
				Minecraft.m_91087_().f_91073_.handleParticles(particle, x, y, z, count, (float) dx, (float) dy, (float) dz, (float) speed);
		}
		return players;
	}

	public Map<ParticleType<?>, Integer> particlesSent() { return particlesSent; }

	// One pending tick per position and block, as vanilla keeps it.
	@Override
	public void m_186460_(BlockPos pos, Block block, int delay) { blockTicks.putIfAbsent(pos.m_7949_(), Map.entry(block, gameTime + delay)); }

	public void m_8615_(long time) { this.dayTime = time; }

	public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
		this.clearWeatherTime = clearTime;
		this.weatherTime = weatherTime;
		this.rainLevel = raining ? 1.0F : 0.0F;
		this.thunderLevel = thundering ? 1.0F : 0.0F;
	}

	// One level tick: time moves on, timed weather runs out, every entity but the players ticks (the
	// players are ticked by their connection), and removed entities leave.
	public void m_8793_(BooleanSupplier haveTime) {
		gameTime++;
		if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
		if (weatherTime > 0 && --weatherTime == 0) { rainLevel = 0.0F; thunderLevel = 0.0F; }
		if (clearWeatherTime > 0) clearWeatherTime--;
		for (Map.Entry<BlockPos, Map.Entry<Block, Long>> t : new ArrayList<>(blockTicks.entrySet())) {
			if (t.getValue().getValue() > gameTime) continue;
			blockTicks.remove(t.getKey());
			BlockState s = m_8055_(t.getKey());
			if (s.m_60734_() == t.getValue().getKey()) s.m_60734_().m_213897_(s, this, t.getKey(), f_46441_);
		}
		for (Entity e : new ArrayList<>(entities.values()))
			if (!(e instanceof ServerPlayer) && !e.m_213877_()) e.m_8119_();
		entities.values().removeIf(Entity::m_213877_);
	}
}
