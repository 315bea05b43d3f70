package net.mcreator.vampire.entity;

import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Summoned spirit minion.
 * Spirits created by the spawn helpers have no AI, no gravity, no physics and
 * are invulnerable. All of their movement is absolute position writes
 * (moveTo), so they float freely through walls and terrain.
 *
 * Phases (set by the spawn helpers):
 *   APPROACH  – fly toward the focus target.
 *   FOCUS     – hover at the target, spawn channel particles, then
 *               fire the onArrive callback (the moment of effect) once.
 *   ACT       – short hold after the effect before dissipating.
 *   RETURN    – optional "drag": lead the focus target back to the summoner.
 *   ORBIT     – circle the summoner, then fire the callback once.
 *   DISSIPATE – particle burst + remove.
 */
public class SpiritEntity extends Monster {

	public enum Phase { IDLE, APPROACH, FOCUS, ACT, RETURN, ORBIT, DISSIPATE }

	private Phase phase = Phase.IDLE;
	private LivingEntity summoner;       // who summoned it
	private LivingEntity focusTarget;    // who to visit / lead
	private Runnable onArrive;           // effect to fire at focus arrival
	private boolean dragTarget;          // RETURN leads focusTarget back to summoner
	private int phaseTimer;
	private int orbitDuration;

	private static final int FOCUS_TICKS = 14;         // channel ticks before firing effect
	private static final int ACT_HOLD_TICKS = 10;      // short settle after an in-place act before DISSIPATE
	private static final int SAFETY_TIMEOUT_TICKS = 20 * 10; // never approach or return forever

	private static final double ORBIT_RADIUS = 1.6;

	public SpiritEntity(net.minecraftforge.network.PlayMessages.SpawnEntity packet, Level world) {
		this((net.minecraft.world.entity.EntityType<SpiritEntity>) VampireModEntities.SPIRIT.get(), world);
	}

	public SpiritEntity(EntityType<SpiritEntity> type, Level world) {
		super(type, world);
		m_274367_(0.6F);
		f_21364_ = 0;
		m_21557_(false);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * The phase is saved with the spirit; its summoner, target and effect are not. A summoned
	 * spirit that is reloaded therefore finds them missing and dissipates.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("SpiritPhase", phase.ordinal());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		phase = Phase.values()[tag.m_128451_("SpiritPhase")];
	}

	@Override protected void m_8099_() {
		super.m_8099_();
		f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, false) {
			@Override
			protected double m_6639_(LivingEntity entity) {
				return this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_();
			}
		});
		f_21345_.m_25352_(2, new RandomStrollGoal(this, 1.0));
		f_21346_.m_25352_(3, new HurtByTargetGoal(this));
		f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
		f_21345_.m_25352_(5, new FloatGoal(this));
	}

	@Override public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	@Override public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	/** Registers the spawn placement rules for this entity. */
	public static void init() {
		SpawnPlacements.m_21754_((EntityType) VampireModEntities.SPIRIT.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> (world.m_46791_() != Difficulty.PEACEFUL && Monster.m_219009_(world, pos, random) && Mob.m_217057_(entityType, world, reason, pos, random)));
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);     // movement speed
		builder = builder.m_22268_(Attributes.f_22276_, 10);
		builder = builder.m_22268_(Attributes.f_22284_, 0.0);     // armor
		builder = builder.m_22268_(Attributes.f_22281_, 3.0);     // attack damage
		builder = builder.m_22268_(Attributes.f_22277_, 16.0);    // follow range
		return builder;
	}

	// ------------------------------------------------------------------
	// Spawning helpers
	// ------------------------------------------------------------------

	/**
	 * Spawn a spirit that seeks {@code target}, then fires {@code onArrive}
	 * once (the effect moment). Set {@code dragTargetBack} to lead the target back
	 * to the summoner afterwards.
	 */
	public static SpiritEntity spawnActing(ServerLevel level, LivingEntity summoner,
			LivingEntity target, boolean dragTargetBack, Runnable onArrive) {
		SpiritEntity s = baseSpawn(level, summoner);
		s.focusTarget = target;
		s.onArrive = onArrive;
		s.dragTarget = dragTargetBack;
		s.phase = Phase.APPROACH;
		level.m_7967_(s);
		return s;
	}

	/**
	 * Spawn a spirit that orbits the SUMMONER (not seeking a target) and
	 * fires {@code onFinish} once when its window ends. For effects that
	 * happen at the summoner, not at a target.
	 */
	public static SpiritEntity spawnActingSelf(ServerLevel level, LivingEntity summoner,
			int durationTicks, Runnable onFinish) {
		SpiritEntity s = baseSpawn(level, summoner);
		s.onArrive = onFinish;
		s.orbitDuration = durationTicks;
		s.phase = Phase.ORBIT;
		level.m_7967_(s);
		return s;
	}

	private static SpiritEntity baseSpawn(ServerLevel level, LivingEntity summoner) {
		SpiritEntity s = new SpiritEntity(
				(EntityType<SpiritEntity>) VampireModEntities.SPIRIT.get(), level);
		Vec3 pos = summoner.m_20182_().m_82520_(0, 1.2, 0)
				.m_82549_(summoner.m_20154_().m_82490_(0.8));
		s.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, summoner.m_146908_(), 0);
		s.m_21557_(true);              // no AI
		s.m_20242_(true);              // no gravity
		s.f_19794_ = true;             // no physics, passes through blocks
		s.m_20331_(true);              // invulnerable
		s.m_21530_();                  // persistent
		s.f_21364_ = 0;                // no XP reward
		s.summoner = summoner;
		s.phaseTimer = 0;

		level.m_8767_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 14, 0.3, 0.3, 0.3, 0.05);
		level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.2, 0.2, 0.2, 0.03);
		return s;
	}

	// ------------------------------------------------------------------
	// Phase machine — pure particles + absolute moves, no physics
	// ------------------------------------------------------------------

	@Override
	public void m_8119_() {
		if (phase != Phase.IDLE && m_9236_() instanceof ServerLevel sl) {
			updateSpiritState(sl);
		}
		super.m_8119_();
	}

	private void updateSpiritState(ServerLevel level) {
		phaseTimer++;
		switch (phase) {
			case APPROACH -> {
				if (focusTarget == null || !focusTarget.m_6084_()) {
					phase = Phase.DISSIPATE; phaseTimer = 0; break;
				}
				trailParticles(level);
				Vec3 dest = focusTarget.m_20182_().m_82520_(0, focusTarget.m_20206_() * 0.6, 0);
				if (stepTowards(dest, 0.45)) {
					phase = Phase.FOCUS;
					phaseTimer = 0;
				}
			}
			case FOCUS -> {
				if (focusTarget == null || !focusTarget.m_6084_()) {
					phase = Phase.DISSIPATE; phaseTimer = 0; break;
				}
				// hover and bob in place, facing the target
				double hover = Math.sin(f_19797_ * 0.3) * 0.015;
				Vec3 cur = m_20182_();
				Vec3 above = focusTarget.m_20182_().m_82520_(0, focusTarget.m_20206_() * 0.5, 0);
				faceTowards(cur, above);
				m_7678_(cur.f_82479_, cur.f_82480_ + hover, cur.f_82481_, m_146908_(), m_146909_());
				// light channel swirl
				if (f_19797_ % 2 == 0) {
					double ang = f_19797_ * 0.5;
					double radius = 0.6;
					level.m_8767_(ParticleTypes.f_123746_,
							focusTarget.m_20185_() + Math.cos(ang) * radius,
							focusTarget.m_20186_() + 1.0,
							focusTarget.m_20189_() + Math.sin(ang) * radius,
							1, 0, 0, 0, 0);
				}
				if (phaseTimer >= FOCUS_TICKS) {
					level.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.5, m_20189_(), 25, 0.4, 0.4, 0.4, 0.08);
					level.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 0.5, m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
					level.m_5594_(null, m_20183_(),
							SoundEvents.f_12325_.get(),
							SoundSource.HOSTILE, 0.8f, 1.3f);
					// EFFECT MOMENT
					if (onArrive != null) onArrive.run();
					if (dragTarget) {
						phase = Phase.RETURN;
					} else {
						phase = Phase.ACT;
					}
					phaseTimer = 0;
				}
			}
			case RETURN -> {
				// lead the captured target back to the summoner
				if (summoner == null || !summoner.m_6084_()) {
					phase = Phase.DISSIPATE; phaseTimer = 0; break;
				}
				trailParticles(level);
				Vec3 home = summoner.m_20182_().m_82520_(0, 1.0, 0);
				boolean arrived = stepTowards(home, 0.5);
				if (focusTarget != null && focusTarget.m_6084_()) {
					// tug the target along behind the spirit
					Vec3 tPos = focusTarget.m_20182_();
					Vec3 dragTo = m_20182_().m_82520_(0, -focusTarget.m_20206_() * 0.5, 0);
					double nx = Mth.m_14139_(0.35, tPos.f_82479_, dragTo.f_82479_);
					double ny = Mth.m_14139_(0.35, tPos.f_82480_, dragTo.f_82480_);
					double nz = Mth.m_14139_(0.35, tPos.f_82481_, dragTo.f_82481_);
					focusTarget.m_6021_(nx, ny, nz);
					focusTarget.m_20256_(Vec3.f_82478_);
					focusTarget.m_183634_();
					focusTarget.f_19864_ = true;
					level.m_8767_(ParticleTypes.f_123746_, focusTarget.m_20185_(),
							focusTarget.m_20186_() + 1.0, focusTarget.m_20189_(), 3, 0.15, 0.2, 0.15, 0.02);
				}
				if (arrived) {
					phase = Phase.DISSIPATE; phaseTimer = 0;
				}
			}
			case ORBIT -> {
				if (summoner == null || !summoner.m_6084_()) {
					phase = Phase.DISSIPATE; phaseTimer = 0; break;
				}
				double ang = f_19797_ * 0.25;
				Vec3 c = summoner.m_20182_().m_82520_(0, 1.2, 0);
				double ox = Math.cos(ang) * ORBIT_RADIUS;
				double oz = Math.sin(ang) * ORBIT_RADIUS;
				double oy = Math.sin(f_19797_ * 0.15) * 0.15;
				float yaw = (float) (Math.atan2(-ox, -oz) * (180.0 / Math.PI));
				m_7678_(c.f_82479_ + ox, c.f_82480_ + oy, c.f_82481_ + oz, yaw, 0);
				if (f_19797_ % 3 == 0) {
					level.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.3, m_20189_(), 1, 0.05, 0.05, 0.05, 0.01);
				}

				if (phaseTimer >= orbitDuration) {
					level.m_8767_(ParticleTypes.f_123746_, summoner.m_20185_(), summoner.m_20186_() + 1.0,
							summoner.m_20189_(), 30, 0.4, 0.6, 0.4, 0.1);
					level.m_8767_(ParticleTypes.f_123810_, summoner.m_20185_(), summoner.m_20186_() + 1.0,
							summoner.m_20189_(), 15, 0.3, 0.4, 0.3, 0.04);
					level.m_5594_(null, m_20183_(),
							SoundEvents.f_12325_.get(),
							SoundSource.HOSTILE, 0.8f, 1.4f);
					
					if (onArrive != null) onArrive.run();
					
					phase = Phase.DISSIPATE;
					phaseTimer = 0;
				}
			}
			case ACT -> {
				// Brief settle period so the player sees the spirit stay at the
				// target before vanishing — otherwise it pops away the
				// instant the effect fires.
				trailParticles(level);
				if (phaseTimer >= ACT_HOLD_TICKS) {
					phase = Phase.DISSIPATE;
					phaseTimer = 0;
				}
			}
			case DISSIPATE -> {
				if (phaseTimer == 0) {
					level.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.5, m_20189_(), 30, 0.4, 0.6, 0.4, 0.1);
					level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
					level.m_5594_(null, m_20183_(),
							SoundEvents.f_12325_.get(),
							SoundSource.HOSTILE, 0.7f, 1.5f);
				}
				if (phaseTimer >= 6) {
					m_146870_();
				}
			}
			case IDLE -> {
			}
		}

		// Safety timeout so a spirit can never linger forever.
		if ((phase == Phase.APPROACH || phase == Phase.RETURN) && phaseTimer > SAFETY_TIMEOUT_TICKS) {
			phase = Phase.DISSIPATE;
			phaseTimer = 0;
		}
	}

	/**
	 * Advance toward {@code dest} at {@code speed} blocks/tick via absolute
	 * move (no physics/navigation — flies freely). Returns true once within
	 * arrival distance.
	 */
	private boolean stepTowards(Vec3 dest, double speed) {
		Vec3 cur = m_20182_();
		Vec3 delta = dest.m_82546_(cur);
		double dist = delta.m_82553_();
		if (dist < 0.4) {
			return true;
		}
		double step = Math.min(speed, dist);
		Vec3 dir = delta.m_82490_(1.0 / dist);
		double hover = Math.sin(f_19797_ * 0.35) * 0.03;
		Vec3 next = cur.m_82520_(dir.f_82479_ * step, dir.f_82480_ * step + hover, dir.f_82481_ * step);
		// face the direction of travel
		float yaw = (float) (Math.atan2(dir.f_82481_, dir.f_82479_) * (180.0 / Math.PI)) - 90.0f;
		double horiz = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
		float pitch = (float) -(Math.atan2(dir.f_82480_, horiz) * (180.0 / Math.PI));
		m_7678_(next.f_82479_, next.f_82480_, next.f_82481_, yaw, pitch);
		return false;
	}

	/** Place the spirit at {@code from}, turned to look at {@code target}.
	 *  Same atan2 frame as stepTowards. */
	private void faceTowards(Vec3 from, Vec3 target) {
		double dx = target.f_82479_ - from.f_82479_;
		double dz = target.f_82481_ - from.f_82481_;
		double dy = target.f_82480_ - from.f_82480_;
		double horiz = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
		float pitch = (float) -(Math.atan2(dy, horiz) * (180.0 / Math.PI));
		m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, pitch);
	}

	private void trailParticles(ServerLevel level) {
		if (f_19797_ % 2 == 0) {
			level.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0.15, 0.2, 0.15, 0.01);
		}
	}
}
