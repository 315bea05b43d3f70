// Stand-in for Minecraft 1.20.1's Level: only the members this mod calls, plain behaviour (block states in a map, air elsewhere; entities in a list).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
	public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

	public final boolean f_46443_;
	public final RandomSource f_46441_ = RandomSource.m_216327_();
	private final ResourceKey<Level> dimension;
	private final RegistryAccess registryAccess;
	private final DamageSources damageSources;
	private final GameRules gameRules = new GameRules();
	protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
	protected long gameTime;
	protected long dayTime;
	protected float rainLevel;
	protected float thunderLevel;
	protected Difficulty difficulty = Difficulty.NORMAL;

	protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
		this.dimension = dimension;
		this.registryAccess = registryAccess;
		this.f_46443_ = clientSide;
		this.damageSources = new DamageSources();
	}

	public ResourceKey<Level> m_46472_() { return dimension; }
	@Override public boolean m_5776_() { return f_46443_; }
	@Override public RegistryAccess m_9598_() { return registryAccess; }
	public DamageSources m_269111_() { return damageSources; }
	public GameRules m_46469_() { return gameRules; }
	@Override public Difficulty m_46791_() { return difficulty; }
	@Override public MinecraftServer m_7654_() { return null; }
	@Override public void close() {}

	// ---- time and weather ----
	public long m_46467_() { return gameTime; }
	public long m_46468_() { return dayTime; }
	/**
	 * Both ignore the partial tick, which the game uses to blend the previous and current tick's
	 * values.
	 */
	public float m_46722_(float partial) { return rainLevel; }
	public float m_46661_(float partial) { return thunderLevel; }
	public boolean m_46471_() { return rainLevel > 0.2F; }
	/**
	 * Thunder 1.0 with rain 0.5 thunders here. The game needs thunder times rain above 0.9, plus
	 * sky light and no ceiling.
	 */
	public boolean m_46470_() { return thunderLevel > 0.9F && m_46471_(); }
	/**
	 * There is no biome check, so snowy or dry biomes count as raining too.
	 */
	public boolean m_46758_(BlockPos pos) { return m_46471_() && m_45527_(pos) && m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_(); }

	// Sky darkening from the sun angle, rain and thunder, as the host computes it; day while it is below 4.
	public int m_7445_() {
		double d0 = (dayTime / 24000.0 - 0.25) % 1.0;
		if (d0 < 0) d0 += 1.0;
		double d1 = 0.5 - Math.cos(d0 * Math.PI) / 2.0;
		double angle = (d0 * 2.0 + d1) / 3.0;
		double f = 1.0 - (Math.cos(angle * Math.PI * 2.0) * 2.0 + 0.5);
		f = 1.0 - Math.max(0.0, Math.min(1.0, f));
		f *= 1.0 - rainLevel * 5.0 / 16.0;
		f *= 1.0 - thunderLevel * 5.0 / 16.0;
		return (int) ((1.0 - f) * 11.0);
	}

	public boolean m_46461_() { return m_7445_() < 4; }

	// ---- blocks ----
	@Override public int m_141928_() { return 384; }
	/**
	 * Overworld bounds, y -64 up to 319, hold for every dimension; the game reads them from the
	 * dimension type.
	 */
	@Override public int m_141937_() { return -64; }

	@Override
	public BlockState m_8055_(BlockPos pos) {
		// Unset positions, even outside the build height, read as plain air; the game gives void
		// air outside it.
		BlockState s = blocks.get(pos);
		return s != null ? s : Blocks.f_50016_.m_49966_();
	}

	@Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
	@Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

	@Override
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		// The flags are ignored: there are no neighbour updates and no build-height check, unlike
		// the game.
		BlockPos key = pos.m_7949_();
		BlockState old = m_8055_(key);
		if (old == state) return false;
		if (!f_46443_) old.m_60734_().m_6810_(old, this, key, state, false);
		if (state.m_60795_()) blocks.remove(key);
		else blocks.put(key, state);
		if (old.m_60734_() != state.m_60734_()) blockEntities.remove(key);
		// A block with a block entity gets one made for it, as the chunk does.
		if (state.m_60734_() instanceof EntityBlock eb && !blockEntities.containsKey(key)) {
			BlockEntity be = eb.m_142194_(key, state);
			if (be != null) {
				be.m_142339_(this);
				blockEntities.put(key, be);
			}
		}
		if (!f_46443_) state.m_60734_().m_6807_(state, this, key, old, false);
		return true;
	}

	/**
	 * This always leaves air, where the game leaves the block's fluid, so a waterlogged block
	 * would become water there.
	 */
	@Override public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

	@Override
	public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
		if (m_8055_(pos).m_60795_()) return false;
		// drop and recursionLeft are ignored: nothing drops and no break particles or sound play,
		// unlike the game.
		boolean done = m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
		if (done) gameEvent(breaker, pos);
		return done;
	}

	/** A game event (a vibration) at the block, caused by the entity; the server's level sends it to its listeners. */
	public void gameEvent(Entity cause, BlockPos pos) {}

	// Highest block in the column that counts for the heightmap, plus one; the bottom of the world if none.
	@Override
	public int m_6924_(Heightmap.Types type, int x, int z) {
		int top = m_141937_();
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			BlockPos p = e.getKey();
			if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() + 1 > top && type.isOpaque().test(e.getValue())) top = p.m_123342_() + 1;
		}
		return top;
	}

	// Sky light is 15 where no light-blocking block stands above, else 0; block light is 0.
	@Override
	public int m_45517_(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.BLOCK) return 0;
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			BlockPos p = e.getKey();
			if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_() && !e.getValue().m_60631_(this, p)) return 0;
		}
		return 15;
	}

	// ---- entities ----
	public Entity m_6815_(int id) {
		Entity e = entities.get(id);
		return e == null || e.m_213877_() ? null : e;
	}

	// Forge posts EntityJoinLevelEvent first; a cancelled join leaves the entity out.
	@Override
	public boolean m_7967_(Entity entity) {
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
		entities.put(entity.m_19879_(), entity);
		return true;
	}

	public void m_7605_(Entity entity, byte event) {}

	@Override
	public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : entities.values())
			if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
		return out;
	}

	@Override
	public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (Entity e : entities.values()) {
			if (e.m_213877_() || !e.m_20191_().m_82381_(box)) continue;
			T t = test.m_141992_(e);
			if (t != null && filter.test(t)) out.add(t);
		}
		return out;
	}

	@Override
	public List<? extends Player> m_6907_() {
		List<Player> out = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof Player p && !p.m_213877_()) out.add(p);
		return out;
	}

	// ---- effects ----
	@Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch); }
	public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
	@Override public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

	public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
		// Every interaction except NONE becomes DESTROY, without the game's gamerule checks, and
		// no Forge explosion-start event is posted.
		Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction == Level.ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
		if (!f_46443_) explosion.m_46061_();
		return explosion;
	}

	public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
