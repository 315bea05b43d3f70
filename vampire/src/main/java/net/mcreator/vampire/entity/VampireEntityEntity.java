/*
 * A hostile mob that keeps at least 1 health against ordinary damage. It can be killed only by a
 * player hitting it while holding one of three stake items, or by its own sunlight burn, and it
 * heals when its melee hits land. Its tick handler counts server ticks and, once every 20, checks
 * sun exposure and deals 2 damage while sunBurnDamageInProgress is set, the flag m_6469_ reads to
 * skip the floor. Targeting goals and the blood heal skip any ServerPlayer that has completed the
 * vampire_base advancement, and init() limits spawning to non-peaceful nights.
 */
package net.mcreator.vampire.entity;

import java.util.function.Predicate;

import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class VampireEntityEntity extends Monster {

	/* ============================================================
	 * VAMPIRE PLAYER IMMUNITY - advancement check
	 * ============================================================ */
	private static final ResourceLocation VAMPIRE_BASE_ADV = new ResourceLocation("vampire", "vampire_base");

	/**
	 * Looks up the vampire_base advancement through the player's server and returns the flag from
	 * the player's progress record for it; a player with no server, or a world where that
	 * advancement is not loaded, counts as not a vampire.
	 */
	private static boolean isVampirePlayer(ServerPlayer player) {
		if (player.m_20194_() == null)
			return false;
		Advancement adv = player.m_20194_().m_129889_().m_136041_(VAMPIRE_BASE_ADV);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	/* ============================================================
	 * BLOOD DRINKING - heals this vampire on melee hit
	 * ============================================================ */
	private static final float BLOOD_HEAL_AMOUNT = 2.0f;

	/* ============================================================
	 * HEALTH FLOOR + STAKE KILL SYSTEM
	 * Vampire can never be killed by regular attacks.
	 * Only the Stake item (or white/red oak variants) and sunlight
	 * can bring it below 1 HP.
	 * ============================================================ */
	private static final float MIN_HEALTH_AFTER_HIT = 1.0f;
	private static final ResourceLocation STAKE_ID = new ResourceLocation("vampire", "stake");
	private static final ResourceLocation WHITE_OAK_STAKE_ID = new ResourceLocation("vampire", "white_oak_stake");
	private static final ResourceLocation RED_OAK_STAKE_ID = new ResourceLocation("vampire", "red_oak_stake");

	/**
	 * Order matters: stake hits and the sun burn reach super unchanged, and only other damage is
	 * clamped so that health lands on 1 at worst.
	 */
	@Override
	public boolean m_6469_(DamageSource damagesource, float amount) {
		// Stake damage bypasses the health floor
		if (isStakeDamage(damagesource)) {
			return super.m_6469_(damagesource, amount);
		}
		// Sunlight burning must be allowed to kill the vampire
		if (sunBurnDamageInProgress) {
			return super.m_6469_(damagesource, amount);
		}
		// All other damage: prevent going below 1 HP
		float currentHealth = this.m_21223_();
		// Example: at health 5, a hit of 10 gives 5 - 10 = -5, so amount becomes 5 - 1 = 4 and
		// health ends at 1; a hit of 4 also lands on 1 and passes unchanged.
		if (currentHealth - amount <= MIN_HEALTH_AFTER_HIT) {
			amount = Math.max(currentHealth - MIN_HEALTH_AFTER_HIT, 0);
			if (amount <= 0) {
				// At health 1 or lower the clamped amount is 0, so the hit is refused and super is
				// never called.
				return false;
			}
		}
		return super.m_6469_(damagesource, amount);
	}

	/**
	 * Only the entity from m_7639_ is checked; it must be a Player whose m_21205_ stack is
	 * non-empty and registered under one of the three stake ids, so a hit from any other entity
	 * never counts as stake damage.
	 */
	private static boolean isStakeDamage(DamageSource source) {
		if (!(source.m_7639_() instanceof Player attacker))
			return false;
		ItemStack main = attacker.m_21205_();
		if (main.m_41619_())
			return false;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(main.m_41720_());
		if (key == null)
			return false;
		return key.equals(STAKE_ID) || key.equals(WHITE_OAK_STAKE_ID) || key.equals(RED_OAK_STAKE_ID);
	}

	/**
	 * Returns false without calling super, so the superclass handling for this distance-based
	 * damage never runs for this mob.
	 */
	@Override
	public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
		return false;
	}

	/* ============================================================
	 * SUNLIGHT BURNING - daytime exposure damages
	 * ============================================================ */
	private static final int SUN_TICK_INTERVAL = 20;        // check once per second
	private static final float SUN_BURN_DAMAGE_PER_SECOND = 2.0f;
	/**
	 * Counts m_8024_ calls on the server from 0 up to SUN_TICK_INTERVAL, then resets.
	 */
	private int sunTickCounter = 0;
	/**
	 * True only for the duration of the sun burn call in m_8024_; if it stayed set, every later
	 * hit would skip the 1 HP floor.
	 */
	private boolean sunBurnDamageInProgress = false;

	@Override
	protected void m_8024_() {
		super.m_8024_();
		if (this.m_9236_() instanceof ServerLevel sl) {
			sunTickCounter++;
			// Nineteen of every twenty calls stop here, so exposure is checked once per 20 calls.
			if (sunTickCounter < SUN_TICK_INTERVAL)
				return;
			sunTickCounter = 0;
			if (!isExposedToSun(sl))
				return;
			// Actually burn - damage by fire source
			sunBurnDamageInProgress = true;
			// Goes through this class's own m_6469_ rather than super, so the flag is what lets
			// the 2 damage past the floor and kill a vampire left on 1 health.
			this.m_6469_(m_269291_().m_269387_(), SUN_BURN_DAMAGE_PER_SECOND);
			sunBurnDamageInProgress = false;
			// Set on fire for 2 seconds
			this.m_20254_(2);
		}
	}

	/**
	 * Returns true if the vampire is currently exposed to direct sunlight.
	 * Checks: daytime + not a thunderstorm + full skylight + open sky above head + no rain.
	 */
	private boolean isExposedToSun(ServerLevel sl) {
		// Must be daytime
		if (!sl.m_46461_())
			return false;
		// No sun during a thunderstorm
		if (sl.m_46470_())
			return false;
		// Check skylight at head level
		BlockPos headPos = this.m_20183_().m_7494_();
		// Any sky light level below 15 at headPos counts as shade and ends the check.
		if (sl.m_45517_(LightLayer.SKY, headPos) < 15)
			return false;
		// Must have open sky above (canSeeSky)
		if (!sl.m_45527_(headPos))
			return false;
		// Not in rain
		if (sl.m_46758_(headPos))
			return false;
		// Reached only when all five checks pass.
		return true;
	}

	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Ignores the packet's contents and builds the entity from the registered VAMPIRE_ENTITY type.
	 */
	public VampireEntityEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(VampireModEntities.VAMPIRE_ENTITY.get(), world);
	}

	public VampireEntityEntity(EntityType<VampireEntityEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		m_21557_(false);
		this.m_274367_(0.6f);
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		// Priority 1 with speed 1.2; the override makes m_6639_ return this mob's m_20205_()
		// squared plus the target's, e.g. 0.6 for both gives 0.36 + 0.6 = 0.96.
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, false) {
			@Override
			protected double m_6639_(LivingEntity entity) {
				return this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_();
			}
		});
		this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 1));
		this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
		this.f_21345_.m_25352_(5, new FloatGoal(this));
		// Target only non-vampire players
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				if (!super.m_8036_())
					return false;
				net.minecraft.world.entity.LivingEntity attacker = this.f_26135_.m_21188_();
				// Refuses to retaliate when the last attacker is a ServerPlayer with the vampire
				// advancement.
				return !(attacker instanceof ServerPlayer sp && isVampirePlayer(sp));
			}

			@Override
			public boolean m_8045_() {
				net.minecraft.world.entity.LivingEntity target = this.f_26135_.m_5448_();
				// Checked each time the goal asks to continue, so a chased target that turns out
				// to be a vampire player is dropped and the mob's target is cleared.
				if (target instanceof ServerPlayer sp && isVampirePlayer(sp)) {
					this.f_26135_.m_6710_(null); // clear accidental aggro
					return false;
				}
				return super.m_8045_();
			}
		});
		// Priority 2, after retaliation; the predicate removes vampire players, so only other
		// players are picked.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
				(Predicate<LivingEntity>) (entity) -> !(entity instanceof ServerPlayer sp && isVampirePlayer(sp))));
		// Priority 3 with a null predicate, so any Animal is a candidate.
		this.f_21346_.m_25352_(3,
				new NearestAttackableTargetGoal<>(this, Animal.class, 10, true, false, (Predicate<LivingEntity>) null));
	}

	/* ============================================================
	 * BLOOD DRINK ON HIT
	 * ============================================================ */
	@Override
	public boolean m_7327_(Entity target) {
		// Healing depends on super reporting a landed hit; vampire players and non-living targets
		// give no blood.
		boolean hit = super.m_7327_(target);
		if (hit && !(target instanceof ServerPlayer sp && isVampirePlayer(sp))) {
			if (target instanceof LivingEntity living) {
				drinkBloodFrom(living);
			}
		}
		return hit;
	}

	private void drinkBloodFrom(LivingEntity victim) {
		// Heals on whichever side runs this, while the particles and sound are only sent from a
		// ServerLevel.
		this.m_5634_(BLOOD_HEAL_AMOUNT);
		if (this.m_9236_() instanceof ServerLevel sl) {
			// Blood particle burst from victim
			sl.m_8767_(ParticleTypes.f_123784_,
					victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
					10, 0.2, 0.3, 0.2, 0.05);
			// Drinking sound
			sl.m_5594_(null, this.m_20183_(),
					SoundEvents.f_12325_.get(), SoundSource.HOSTILE, 0.5f, 1.6f);
		}
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public SoundEvent m_7975_(DamageSource ds) {
		// The hurt sound is looked up by registry id on each call, and the damage source is not
		// used.
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	private static final long NIGHT_START_TICK = 13000L;
	private static final long NIGHT_END_TICK = 23000L;

	// Night time check for spawning (tick 13000-23000 = night)
	private static boolean isNightTime(ServerLevelAccessor levelAccessor) {
		// Folds level time into one 24000-tick day, e.g. 37000 % 24000 = 13000, which is night;
		// both bounds are inclusive.
		long dayTime = levelAccessor.m_6018_().m_46468_() % 24000L;
		return dayTime >= NIGHT_START_TICK && dayTime <= NIGHT_END_TICK;
	}

	@SuppressWarnings("removal")
	public static void init() {
		// All four conditions must hold, checked left to right: not peaceful, night by
		// isNightTime, then the Monster and Mob spawn checks.
		SpawnPlacements.m_21754_(VampireModEntities.VAMPIRE_ENTITY.get(), SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> world.m_46791_() != Difficulty.PEACEFUL
						&& isNightTime(world)
						&& Monster.m_219009_(world, pos, random)
						&& Mob.m_217057_(entityType, world, reason, pos, random));
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the Mob base builder and sets six attributes, reassigning each m_22268_
		// result so the chain continues on the returned builder.
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22276_, 40);
		builder = builder.m_22268_(Attributes.f_22284_, 8);
		builder = builder.m_22268_(Attributes.f_22281_, 6);
		builder = builder.m_22268_(Attributes.f_22277_, 24);
		builder = builder.m_22268_(Attributes.f_22278_, 0.4);
		return builder;
	}
}
