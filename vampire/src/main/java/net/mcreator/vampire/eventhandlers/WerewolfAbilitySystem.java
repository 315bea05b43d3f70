/*
 * Runs werewolf abilities on the server. Abilities from the enum arrive through the cast packet or
 * the /wability command. cast() gates each one by advancements, form, the transforming flag and a
 * per-player cooldown, then hands it to a per-ability method. Lunges, wall climbs, partial shifts
 * and timed buffs live in static UUID-keyed maps, and onServerTick advances them each tick.
 * Delayed hits, bleeds and visuals go through a scheduled-task list that the same tick drains.
 * Hurt, fall, join, login, logout, clone and tracking handlers read and prune that shared state,
 * and clearServerState empties it when a server starts or stops. A SimpleChannel pushes flag and
 * shift bits to clients and carries cast and double-jump requests to the server.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Werewolf (Lycanthrope) abilities for the wheel.
 *
 * Gating: hasAdv(lycanthropy) AND ( !hasAdv(vampire_base) OR hasAdv(hybrid) ).
 * Strengthened versions when original_vampire + lycanthropy + hybrid + vampire_base.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfAbilitySystem {
	private static final Logger LOGGER = LogManager.getLogger();

	// ── ABILITY DEFINITIONS ────────────────────────────────────────────────────
	public enum Ability {
		// ── Human form ─────────────────────────────────────────────────────────
		POUNCE("ww_pounce", "Pounce", "Spring onto prey, pin it and claw it apart.", 240, false),
		UPPERCUT("ww_uppercut", "Uppercut", "A brutal punch that launches them into the air.", 200, false),
		ACROBATICS("ww_acrobatics", "Acrobatics", "Scale walls: look at one to climb, sneak to cling.", 400, false),
		RENDING_CLAWS("ww_rending_claws", "Rending Claws", "Three vicious slashes. They keep bleeding.", 260, false),
		WOLF_SENSES("ww_wolf_senses", "Wolf Senses", "Night vision. Smell the living - and the dead.", 300, false),
		SCENT_TRACK("ww_scent_track", "Scent Track", "Follow the scent of the nearest player.", 200, false),
		PRIMAL_RAGE("ww_primal_rage", "Primal Rage", "Anger fuels you. The more hurt, the more dangerous.", 900, false),
		ENDURE("ww_endure", "Endure", "Grit through the pain. Shake off every debuff.", 500, false),

		// ── Wolf form ──────────────────────────────────────────────────────────
		MOONLIGHT_HOWL("ww_moonlight_howl", "Moonlight Howl", "Howl under the moon (night, open sky). Heals you slightly.", 600, true),
		SAVAGE_LUNGE("ww_savage_lunge", "Savage Lunge", "Lunge forward and bowl over the first thing you hit.", 160, true),
		MAUL("ww_maul", "Maul", "Pin the prey and shred it. A kill feeds you.", 260, true),
		HAMSTRING("ww_hamstring", "Hamstring", "Tear at the legs. They can barely move.", 200, true),
		PACK_CALL("ww_pack_call", "Pack Call", "Summon a temporary pack of wolves to fight for you.", 1200, true),
		FERAL_FRENZY("ww_feral_frenzy", "Feral Frenzy", "Speed and strength. Every hit you land heals you.", 700, true),
		FULL_MOON_FURY("ww_full_moon_fury", "Full Moon Fury", "Full moon nights only. A shockwave and overwhelming power.", 2400, true),
		WOLF_SPRINT("ww_wolf_sprint", "Wolf Sprint", "An explosive burst of speed and jump.", 400, true),

		// ── Hybrid only (needs vampire:hybrid) ─────────────────────────────────
		PARTIAL_SHIFT("ww_partial_shift", "Partial Shift", "Shift only part of you: furred claws for slashes, wolf legs for agility.", 200, false, true),
		/**
		 * Shift Focus only cycles the stored choice, so its 20-tick cooldown stays 20 when
		 * strengthened, because cooldownFor floors at 20.
		 */
		SHIFT_FOCUS("ww_shift_focus", "Shift Focus", "Choose what Partial Shift transforms: arms, legs or both.", 20, false, true);

		/**
		 * Every key starts with "ww_". The command code strips those three characters to build the
		 * short names, and BY_KEY uses the full key for lookup.
		 */
		public final String key;
		public final String displayName;
		public final String description;
		public final int cooldown; // base ticks
		/**
		 * True means cast() accepts the ability only in wolf form, and false only in human form.
		 * Hybrid-only entries are false, so they are human-form casts.
		 */
		public final boolean wolfForm;
		/**
		 * When true, the static block files the key under HYBRID_KEYS only, whatever wolfForm
		 * says, and cast() also requires the hybrid advancement.
		 */
		public final boolean hybridOnly;

		/**
		 * Five-argument form for the ordinary abilities. It delegates with hybridOnly false.
		 */
		Ability(String key, String displayName, String description, int cooldown, boolean wolfForm) {
			this(key, displayName, description, cooldown, wolfForm, false);
		}

		Ability(String key, String displayName, String description, int cooldown, boolean wolfForm, boolean hybridOnly) {
			this.key = key;
			this.displayName = displayName;
			this.description = description;
			this.cooldown = cooldown;
			this.wolfForm = wolfForm;
			this.hybridOnly = hybridOnly;
		}

		/** Cooldown in ticks, shortened when strengthened. */
		public int cooldownFor(boolean strong) {
			// Strengthened cooldowns are 60% of base, truncated and floored at 20 ticks. POUNCE
			// 240 gives 144, FULL_MOON_FURY 2400 gives 1440, and SHIFT_FOCUS 20 gives 12, which is
			// raised back to 20.
			return strong ? Math.max(20, (int) (cooldown * 0.6)) : cooldown;
		}
	}

	/**
	 * Filled once in the static block from the enum. Every string-based entry point resolves
	 * through it, and an unknown key yields null, which each accessor turns into a fallback.
	 */
	private static final Map<String, Ability> BY_KEY = new HashMap<>();
	private static final List<String> HUMAN_KEYS = new ArrayList<>();
	private static final List<String> WOLF_KEYS = new ArrayList<>();
	private static final List<String> HYBRID_KEYS = new ArrayList<>();

	static {
		// Each ability lands in exactly one list, in enum order. The hybrid flag is checked first,
		// so PARTIAL_SHIFT goes to HYBRID_KEYS even though its wolfForm is false.
		for (Ability a : Ability.values()) {
			BY_KEY.put(a.key, a);
			if (a.hybridOnly) {
				HYBRID_KEYS.add(a.key);
			} else {
				(a.wolfForm ? WOLF_KEYS : HUMAN_KEYS).add(a.key);
			}
		}
	}

	/**
	 * A null or unregistered key gives false. The cast packet and the command both check this
	 * before calling castFromWheel.
	 */
	public static boolean isAbilityKey(String key) {
		return key != null && BY_KEY.containsKey(key);
	}

	public static List<String> humanKeys() {
		return HUMAN_KEYS;
	}

	public static List<String> wolfKeys() {
		return WOLF_KEYS;
	}

	public static List<String> hybridKeys() {
		return HYBRID_KEYS;
	}

	/**
	 * Unknown keys fall back to the key itself here, to an empty description below, and to a
	 * cooldown of 0 in cooldownTicks.
	 */
	public static String displayName(String key) {
		Ability a = BY_KEY.get(key);
		return a == null ? key : a.displayName;
	}

	public static String description(String key) {
		Ability a = BY_KEY.get(key);
		return a == null ? "" : a.description;
	}

	/**
	 * Applies the same strengthened reduction that cast() stores, so a caller showing this value
	 * sees the cooldown a cast would set.
	 */
	public static int cooldownTicks(String key, boolean strong) {
		Ability a = BY_KEY.get(key);
		return a == null ? 0 : a.cooldownFor(strong);
	}

	// ── STATE ──────────────────────────────────────────────────────────────────
	// All server-side caches are cleared when the server starts and stops.
	private static void clearServerState() {
		cooldowns.clear();
		lunges.clear();
		climbExpiry.clear();
		fallGrace.clear();
		frenzyExpiry.clear();
		packs.clear();
		lastFlags.clear();
		scheduled.clear();
		partials.clear();
		clawBleedReady.clear();
		doubleJumpUsed.clear();
		buffs.clear();
		warnedMissingAdv.clear();
	}

	/**
	 * Player UUID to a map of ability key and the server tick at which that ability is ready
	 * again. onLogout leaves it untouched, so cooldowns survive a relog within one server run.
	 */
	private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
	/**
	 * At most one pending lunge per player. A new pounce replaces the old one, and tickLunges
	 * removes it on contact, landing or timeout.
	 */
	private static final Map<UUID, Lunge> lunges = new HashMap<>();
	/**
	 * Tick at which Acrobatics climbing stops for that player. tickClimbs reads it every tick and
	 * drops the entry once passed.
	 */
	private static final Map<UUID, Long> climbExpiry = new HashMap<>();
	/**
	 * Tick until which onFall cancels fall damage. Pounce, Acrobatics and Wolf Sprint set it, and
	 * the server tick sweep removes stale values every 200 ticks.
	 */
	private static final Map<UUID, Long> fallGrace = new HashMap<>();
	/**
	 * Written by Feral Frenzy and Full Moon Fury, read in onHurt to decide whether a landed hit
	 * heals the attacker.
	 */
	private static final Map<UUID, Long> frenzyExpiry = new HashMap<>(); // hit-to-heal window
	/**
	 * UUIDs of the caster's summoned wolves, so that a new Pack Call or a logout can discard the
	 * old ones before the scheduled removal.
	 */
	private static final Map<UUID, List<UUID>> packs = new HashMap<>();
	/**
	 * Last flag bits sent to each player. syncFlags compares against it to skip sends that would
	 * change nothing.
	 */
	private static final Map<UUID, Integer> lastFlags = new HashMap<>();

	/**
	 * start lets tickLunges ignore the ground for the first 4 ticks. end is start plus
	 * POUNCE_WINDOW. wolf picks the wolf damage and bleed numbers in lungeLand.
	 */
	private static final class Lunge {
		final long start;
		final long end;
		final boolean wolf;
		Lunge(long start, long end, boolean wolf) {
			this.start = start;
			this.end = end;
			this.wolf = wolf;
		}
	}

	// ── ADVANCEMENTS ───────────────────────────────────────────────────────────
	private static final String ADV_VAMPIRE_BASE = "vampire:vampire_base";
	private static final String ADV_ORIGINAL_VAMPIRE = "vampire:original_vampire";
	private static final String ADV_LYCANTHROPY = "vampire:lycanthropy";
	private static final String ADV_HYBRID = "vampire:hybrid";

	/**
	 * Keys in the player's persistent data. This class only reads these two flags and never writes
	 * them.
	 */
	private static final String NBT_WOLF_FORM = "vampire:wolfForm";
	private static final String NBT_TRANSFORMING = "vampire:transforming";

	// ── GATING ─────────────────────────────────────────────────────────────────
	private static final Set<String> warnedMissingAdv = new HashSet<>();

	/** True if the advancement exists on the server AND the player has it. */
	private static boolean hasAdv(ServerPlayer p, String id) {
		// With no server reference there is no advancement tree to look in, so every gate reads as
		// not earned.
		if (p.f_8924_ == null)
			return false;
		// A missing id is logged once per id: Set.add returns false on every later call, so
		// repeated checks stay quiet.
		Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null) {
			if (warnedMissingAdv.add(id))
				LOGGER.warn("[WerewolfAbility] Advancement '{}' was not found on the server. "
						+ "Check data/vampire/advancements/ for the exact file name.", id);
			return false;
		}
		// Once the advancement exists, the player's recorded progress on it decides the result.
		return p.m_8960_().m_135996_(adv).m_8193_();
	}

	/**
	 * Lycanthropy is required. A vampire_base holder also needs hybrid. Lycanthropy alone gives
	 * true, lycanthropy with vampire_base gives false, and adding hybrid gives true again.
	 */
	private static boolean canUse(ServerPlayer p) {
		if (!hasAdv(p, ADV_LYCANTHROPY))
			return false;
		if (hasAdv(p, ADV_VAMPIRE_BASE))
			return hasAdv(p, ADV_HYBRID);
		return true;
	}

	/**
	 * All four advancements are required. cast(), tickLunges, tickClimbs and onHurt call this
	 * again at the moment of use instead of caching it.
	 */
	private static boolean isStrong(ServerPlayer p) {
		return hasAdv(p, ADV_VAMPIRE_BASE) && hasAdv(p, ADV_LYCANTHROPY) && hasAdv(p, ADV_HYBRID)
				&& hasAdv(p, ADV_ORIGINAL_VAMPIRE);
	}

	/**
	 * Reads the wolf-form boolean from persistent data. A missing key reads as false, so such a
	 * player counts as human form.
	 */
	private static boolean inWolfForm(ServerPlayer p) {
		return p.getPersistentData().m_128471_(NBT_WOLF_FORM);
	}

	/** Fur variant 0 grey / 1 brown / 2 black / 3 silver, from vampire:wolfVariant. */
	private static int furVariant(ServerPlayer p) {
		// Matching is by substring on the lower-cased value, with silver checked before black and
		// brown. So "black_silver" gives 3, and any text naming none of them gives 0.
		String v = p.getPersistentData().m_128461_("vampire:wolfVariant").toLowerCase();
		if (v.contains("silver"))
			return 3;
		if (v.contains("black"))
			return 2;
		if (v.contains("brown"))
			return 1;
		return 0; // grey / anything else
	}

	// ── ENTRY POINT ────────────────────────────────────────────────────────────
	public static boolean castFromWheel(ServerPlayer p, String key) {
		Ability a = BY_KEY.get(key);
		if (a == null)
			return false;
		return cast(p, a);
	}

	/**
	 * Checks run in order: server present, werewolf gating, hybrid requirement, not transforming,
	 * matching form, then cooldown. Each failure shows its own message. The cooldown is written
	 * only when execute returns true, so a miss such as no target in reach costs nothing.
	 */
	private static boolean cast(ServerPlayer p, Ability a) {
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return false;
		if (!canUse(p)) {
			fail(p, "Only werewolves can use these abilities.");
			return false;
		}
		if (a.hybridOnly && !hasAdv(p, ADV_HYBRID)) {
			fail(p, "Only hybrids can use " + a.displayName + ".");
			return false;
		}
		CompoundTag d = p.getPersistentData();
		if (d.m_128471_(NBT_TRANSFORMING)) {
			fail(p, "Your bones are still shifting...");
			return false;
		}
		boolean wolf = inWolfForm(p);
		if (a.wolfForm && !wolf) {
			fail(p, "You must be in wolf form to use " + a.displayName + ".");
			return false;
		}
		if (!a.wolfForm && wolf) {
			fail(p, a.displayName + " can't be used in wolf form.");
			return false;
		}

		long now = server.m_129921_();
		// The per-player cooldown map is created on first cast and kept for the rest of the server
		// run.
		Map<String, Long> cds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
		long ready = cds.getOrDefault(a.key, 0L);
		// The bound uses the base cooldown plus 40. For UPPERCUT (200), a stored ready tick more
		// than 240 ticks ahead is dropped and the cast goes through at once. Strengthened values
		// are always shorter, so they pass.
		if (ready - now > a.cooldown + 40) { // implausibly far in the future: reset
			ready = 0;
			cds.remove(a.key);
		}
		// Reverting Partial Shift is allowed while it's charging back up.
		boolean reverting = a == Ability.PARTIAL_SHIFT && partials.containsKey(p.m_20148_());
		// The wait is rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2 s, and
		// exactly 20 ticks gives 1 s.
		if (now < ready && !reverting) {
			long secs = (ready - now + 19) / 20;
			p.m_5661_(Component.m_237113_("\u00a77" + a.displayName + " recharging... \u00a7f" + secs + "s"), true);
			return false;
		}

		boolean strong = isStrong(p);
		boolean ok = execute(p, a, strong);
		// A Partial Shift revert leaves the stored ready tick alone, so the cooldown started at
		// activation keeps running.
		if (ok && !reverting) {
			cds.put(a.key, now + a.cooldownFor(strong));
		}
		return ok;
	}

	/**
	 * Exhaustive switch over the enum, so every new constant needs a case here. SAVAGE_LUNGE
	 * reuses pounce with wolf set to true.
	 */
	private static boolean execute(ServerPlayer p, Ability a, boolean strong) {
		return switch (a) {
		case POUNCE -> pounce(p, strong, false);
		case UPPERCUT -> uppercut(p, strong);
		case ACROBATICS -> acrobatics(p, strong);
		case RENDING_CLAWS -> rendingClaws(p, strong);
		case WOLF_SENSES -> wolfSenses(p, strong);
		case SCENT_TRACK -> scentTrack(p, strong);
		case PRIMAL_RAGE -> primalRage(p, strong);
		case ENDURE -> endure(p, strong);
		case MOONLIGHT_HOWL -> moonlightHowl(p, strong);
		case SAVAGE_LUNGE -> pounce(p, strong, true);
		case MAUL -> maul(p, strong);
		case HAMSTRING -> hamstring(p, strong);
		case PACK_CALL -> packCall(p, strong);
		case FERAL_FRENZY -> feralFrenzy(p, strong);
		case FULL_MOON_FURY -> fullMoonFury(p, strong);
		case WOLF_SPRINT -> wolfSprint(p, strong);
		case PARTIAL_SHIFT -> partialShift(p, strong);
		case SHIFT_FOCUS -> shiftFocus(p);
		};
	}

	// ── LUNGES (server sets velocity, the tick resolves contact) ───────────────
	private static final int POUNCE_WINDOW = 30; // ticks to find a target after launch
	/**
	 * Ticks of fall immunity after a pounce, read back through fallGrace in onFall.
	 */
	private static final int FALL_GRACE = 100;

	/** Animation played on the client for a human-form pounce. */
	private static final String POUNCE_ANIMATION = "pounce.default_player.new";

	/** Launches the player forward; damage is applied by {@link #tickLunges} when they reach a target. */
	private static boolean pounce(ServerPlayer p, boolean strong, boolean wolf) {
		// The look vector is flattened and normalised for the horizontal push. Looking straight up
		// or down leaves a zero vector, and the pounce becomes a pure hop.
		Vec3 look = p.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		flat = flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
		// Wolf lunges push 2.0 and human pounces 1.8, plus 0.4 when strengthened. Vertical speed
		// is 0.6 times look height plus 0.35, never below 0.35: looking level gives 0.35, looking
		// halfway up about 0.65, and strengthened adds 0.1.
		double fwd = (wolf ? 2.0 : 1.8) + (strong ? 0.4 : 0.0);
		double up = Math.max(0.35, look.f_82480_ * 0.6 + 0.35) + (strong ? 0.1 : 0.0);
		p.m_20334_(flat.f_82479_ * fwd, up, flat.f_82481_ * fwd);
		p.f_19864_ = true;
		p.f_19789_ = 0;

		long now = p.m_20194_().m_129921_();
		// The pounce only launches the player. tickLunges checks for contact every tick for up to
		// POUNCE_WINDOW ticks, and damage waits for that.
		lunges.put(p.m_20148_(), new Lunge(now, now + POUNCE_WINDOW, wolf));
		fallGrace.put(p.m_20148_(), now + FALL_GRACE);

		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 12,
				0.3, 0.05, 0.3, 0.05);
		sound(level, p, wolf ? SoundEvents.f_12619_ : SoundEvents.f_12230_, 1.0f, wolf ? 0.7f : 0.8f);

		// Human-form pounces play the pounce animation.
		if (!wolf) playAnimation(p, POUNCE_ANIMATION);
		return true;
	}

	/**
	 * Sends an animation to the player and everyone tracking them. No-op if the player or
	 * {@code animationKey} is null.
	 */
	private static void playAnimation(ServerPlayer p, String animationKey) {
		if (p == null || animationKey == null) return;
		// If the shared channel has not been created yet, the animation is skipped with a warning.
		// The pounce itself still happens.
		if (SpellWheelNetwork.CHANNEL == null) {
			LOGGER.warn("[WerewolfAbility] SpellWheelNetwork channel not registered yet - no animation sent");
			return;
		}
		SpellWheelNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new SpellWheelNetwork.PlayAnimationPacket(p.m_19879_(), animationKey));
	}

	/**
	 * Iterates a copy because entries are removed inside the loop. Contact means any valid living
	 * entity in the player's box grown by 0.7 horizontally and 0.4 vertically. The 4-tick minimum
	 * before a ground landing ends the lunge keeps the launch tick, when the player is still
	 * grounded, from cancelling it.
	 */
	private static void tickLunges(MinecraftServer server, long now) {
		for (Map.Entry<UUID, Lunge> e : new ArrayList<>(lunges.entrySet())) {
			ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
			Lunge l = e.getValue();
			if (p == null || !p.m_6084_() || now >= l.end) {
				lunges.remove(e.getKey());
				continue;
			}
			List<LivingEntity> hits = p.m_9236_().m_6443_(LivingEntity.class,
					p.m_20191_().m_82377_(0.7, 0.4, 0.7), x -> valid(p, x));
			if (!hits.isEmpty()) {
				lunges.remove(e.getKey());
				// Only the first entity the query returns is struck. Strength is read again at
				// landing, not carried over from the cast.
				lungeLand(p, hits.get(0), l.wolf, isStrong(p));
			} else if (now - l.start >= 4 && p.m_20096_()) {
				lunges.remove(e.getKey()); // landed without hitting anything
			}
			// otherwise the pounce is airborne: keep the lunge alive for this window
		}
	}

	/**
	 * Damage is 6 (10 strengthened) in human form and 9 (14) in wolf form. The target gets an
	 * amplifier-4 effect for 35 or 50 ticks. The caster's motion is zeroed so they stop on the
	 * target.
	 */
	private static void lungeLand(ServerPlayer p, LivingEntity t, boolean wolf, boolean strong) {
		MinecraftServer server = p.m_20194_();
		float dmg = wolf ? (strong ? 14f : 9f) : (strong ? 10f : 6f);
		hit(p, t, dmg);
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, strong ? 50 : 35, 4, false, false));
		p.m_20334_(0, 0, 0);
		p.f_19864_ = true;
		// bleed
		bleed(server, p, t, 3, 10, wolf ? (strong ? 3f : 2f) : (strong ? 2.5f : 1.5f));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
				3, 0.3, 0.3, 0.3, 0.0);
		level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
				10, 0.3, 0.3, 0.3, 0.1);
		sound(level, p, SoundEvents.f_12316_, 1.0f, 0.7f);
		p.m_5661_(Component.m_237113_("\u00a76You " + (wolf ? "bowl over " : "pounce on ")
				+ t.m_5446_().getString() + "!"), true);
		if (t instanceof ServerPlayer v)
			v.m_213846_(Component.m_237113_("\u00a7c" + p.m_5446_().getString() + " pins you down and tears into you!"));
	}

	// ── UPPERCUT ───────────────────────────────────────────────────────────────
	private static boolean uppercut(ServerPlayer p, boolean strong) {
		// Reach is 3.5 blocks, or 4.5 strengthened. Damage is 5 or 9, plus 4 if the target is
		// already off the ground, so a strengthened hit on an airborne target deals 13.
		LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
		if (t == null) {
			fail(p, "No one close enough to hit.");
			return false;
		}
		boolean airborne = !t.m_20096_();
		float dmg = (strong ? 9f : 5f) + (airborne ? 4f : 0f);
		hit(p, t, dmg);
		// Flat direction from caster to target, zero when they share x and z. The small 0.25
		// sideways push rides on a lift of 0.8, or 1.05 strengthened.
		Vec3 dir = new Vec3(t.m_20185_() - p.m_20185_(), 0, t.m_20189_() - p.m_20189_());
		dir = dir.m_82556_() < 0.0001 ? Vec3.f_82478_ : dir.m_82541_();
		double lift = strong ? 1.05 : 0.8;
		t.m_20334_(dir.f_82479_ * 0.25, lift, dir.f_82481_ * 0.25);
		t.f_19864_ = true;
		t.f_19789_ = 0;

		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 20, 0.3, 0.1, 0.3, 0.3);
		level.m_8767_(ParticleTypes.f_123813_, t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_(), 1, 0, 0, 0, 0.0);
		sound(level, p, SoundEvents.f_12314_, 1.2f, 0.6f);
		p.m_5661_(Component.m_237113_("\u00a76\u00a7lUPPERCUT!"), true);
		return true;
	}

	// ── ACROBATICS (wall climb, tick-driven) ───────────────────────────────────
	private static final int ACROBATICS_NORMAL = 160;
	private static final int ACROBATICS_STRONG = 260;

	/**
	 * The climb window opens at once, and fall grace runs 60 ticks past its end so a drop after
	 * climbing does no damage. The initial hop is 0.6 up with a 0.35 forward nudge.
	 */
	private static boolean acrobatics(ServerPlayer p, boolean strong) {
		long now = p.m_20194_().m_129921_();
		long end = now + (strong ? ACROBATICS_STRONG : ACROBATICS_NORMAL);
		climbExpiry.put(p.m_20148_(), end);
		fallGrace.put(p.m_20148_(), end + 60);
		Vec3 look = p.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		flat = flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
		p.m_20334_(flat.f_82479_ * 0.35, 0.6, flat.f_82481_ * 0.35);
		p.f_19864_ = true;
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 8, 0.3, 0.05, 0.3, 0.03);
		sound(level, p, SoundEvents.f_12317_, 0.8f, 1.4f);
		p.m_5661_(Component.m_237113_("\u00a76Acrobatics \u00a77- look at a wall to climb, sneak to cling."), true);
		return true;
	}

	/**
	 * The window closes on expiry, wolf form or a failed player-state check. Climbing only happens
	 * while airborne and touching or facing a wall. With sneak held, vertical speed is held at 0,
	 * which is the cling the ability message describes. Otherwise the player rises 0.28, or 0.38
	 * strengthened.
	 */
	private static void tickClimbs(MinecraftServer server, long now) {
		for (Map.Entry<UUID, Long> e : new ArrayList<>(climbExpiry.entrySet())) {
			ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
			if (p == null || !p.m_6084_() || now >= e.getValue() || inWolfForm(p) || p.m_5833_()) {
				climbExpiry.remove(e.getKey());
				continue;
			}
			if (p.m_20096_())
				continue;
			if (!p.f_19862_ && !wallAhead(p))
				continue;
			boolean strong = isStrong(p);
			double y = p.m_6144_() ? 0.0 : (strong ? 0.38 : 0.28);
			Vec3 dm = p.m_20184_();
			// Horizontal speed is cut to 30% every tick so the player stays against the wall
			// instead of drifting off.
			p.m_20334_(dm.f_82479_ * 0.3, y, dm.f_82481_ * 0.3);
			p.f_19864_ = true;
			p.f_19789_ = 0;
			if (now % 6 == 0)
				p.m_284548_().m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 2, 0.2, 0.2, 0.2, 0.02);
		}
	}

	/**
	 * Probes the block 0.65 ahead of the player at 0.3 and 1.0 above the feet. Any block with a
	 * non-empty collision shape counts as a wall. Looking straight up or down returns false.
	 */
	private static boolean wallAhead(ServerPlayer p) {
		Vec3 look = p.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		if (flat.m_82556_() < 0.0001)
			return false;
		flat = flat.m_82541_();
		ServerLevel level = p.m_284548_();
		for (double h : new double[] { 0.3, 1.0 }) {
			BlockPos pos = BlockPos.m_274561_(p.m_20185_() + flat.f_82479_ * 0.65, p.m_20186_() + h,
					p.m_20189_() + flat.f_82481_ * 0.65);
			if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_())
				return true;
		}
		return false;
	}

	// ── RENDING CLAWS ──────────────────────────────────────────────────────────
	private static boolean rendingClaws(ServerPlayer p, boolean strong) {
		LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
		if (t == null) {
			fail(p, "No one close enough to claw.");
			return false;
		}
		MinecraftServer server = p.m_20194_();
		float each = strong ? 4f : 2.5f;
		for (int i = 0; i < 3; i++) {
			schedule(server, i * 4, () -> {
				if (!t.m_6084_() || !p.m_6084_() || p.m_20280_(t) > 36)
					return;
				hit(p, t, each);
				ServerLevel level = p.m_284548_();
				level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 1, 0.2, 0.2, 0.2, 0.0);
				level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 5, 0.2, 0.2, 0.2, 0.1);
				sound(level, p, SoundEvents.f_12317_, 1.0f, 0.8f + level.f_46441_.m_188501_() * 0.4f);
			});
		}
		schedule(server, 12, () -> bleed(server, p, t, strong ? 5 : 3, 20, strong ? 1.5f : 1.0f));
		p.m_5661_(Component.m_237113_("\u00a76You rake " + t.m_5446_().getString() + " with your claws!"), true);
		if (t instanceof ServerPlayer v)
			v.m_213846_(Component.m_237113_("\u00a7c" + p.m_5446_().getString() + " tears into you with their claws!"));
		return true;
	}

	// ── WOLF SENSES (counts living things, reveals vampires) ───────────────────
	private static boolean wolfSenses(ServerPlayer p, boolean strong) {
		double r = strong ? 72 : 40;
		ServerLevel level = p.m_284548_();
		int beats = 0, vamps = 0;
		LivingEntity nearestVamp = null;
		double vampD = Double.MAX_VALUE;
		for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
				x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
			if (isVampireLike(e)) {
				vamps++;
				double d = e.m_20280_(p);
				if (d < vampD) {
					vampD = d;
					nearestVamp = e;
				}
				if (strong)
					e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false));
			} else if (e.m_6336_() != net.minecraft.world.entity.MobType.f_21641_) { // skip undead in the count
				beats++;
			}
		}
		p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, strong ? 1200 : 600, 0, false, false, false));
		sound(level, p, SoundEvents.f_12622_, 1.0f, 0.8f);
		p.m_213846_(Component.m_237113_("\u00a76Your senses sharpen. \u00a77You smell \u00a7f" + beats + " \u00a77living thing" + (beats == 1 ? "" : "s") + " nearby."));
		// The distance is the truncated square root of the nearest squared distance. The direction
		// comes from compass on the x and z offsets.
		if (vamps > 0 && nearestVamp != null)
			p.m_213846_(Component.m_237113_("\u00a78...and the cold stench of \u00a7f" + vamps + " \u00a78vampire" + (vamps == 1 ? "" : "s")
					+ ". The nearest is about \u00a7f" + (int) Math.sqrt(vampD) + " blocks \u00a78to the \u00a7f"
					+ compass(nearestVamp.m_20185_() - p.m_20185_(), nearestVamp.m_20189_() - p.m_20189_()) + "\u00a78."));
		return true;
	}

	// ── SCENT TRACK (nearest player) ───────────────────────────────────────────
	private static boolean scentTrack(ServerPlayer p, boolean strong) {
		// Picks the closest other player in the same level, skipping players that fail the state
		// check. The range, 350 blocks or 800 strengthened, is compared after the square root, so
		// a player 351 blocks away fails the normal cast.
		double max = strong ? 800 : 350;
		ServerPlayer best = null;
		double bestD = Double.MAX_VALUE;
		for (ServerPlayer o : p.m_284548_().m_6907_()) {
			if (o == p || o.m_5833_()) continue;
			double d = o.m_20280_(p);
			if (d < bestD) { bestD = d; best = o; }
		}
		if (best == null || Math.sqrt(bestD) > max) {
			fail(p, "You catch no scent on the wind.");
			return false;
		}
		p.m_213846_(Component.m_237113_("\u00a76You catch the scent of \u00a7f" + best.m_5446_().getString()
				+ " \u00a76- about \u00a7f" + (int) Math.sqrt(bestD) + " blocks \u00a76to the \u00a7f"
				+ compass(best.m_20185_() - p.m_20185_(), best.m_20189_() - p.m_20189_()) + "\u00a76."));
		sound(p.m_284548_(), p, SoundEvents.f_11951_, 1.0f, 0.6f);
		return true;
	}

	// ── PRIMAL RAGE (timed buff via tick expiry) ───────────────────────────────
	private static boolean primalRage(ServerPlayer p, boolean strong) {
		// Below half health the pain bonus adds one level to both strength and resistance. A
		// strengthened cast while hurt gets strength level 4 (+12 flat, +40%) and 60% resistance.
		// A normal cast at full health gets level 2 (+6, +20%) and 20%.
		int dur = strong ? 300 : 200;
		float frac = p.m_21223_() / p.m_21233_();
		int hurtBonus = frac < 0.5f ? 1 : 0; // the more hurt, the more dangerous
		endBuff(p, "rage_crash"); // late crash from a previous rage must not drop these fresh buffs

		Buff b = beginBuff(p, "rage", dur);
		strengthBuff(p, b, "rage", (strong ? 2 : 1) + hurtBonus + 1); // strength level 2-4
		speedBuff(p, b, "rage", strong ? 2 : 1);                      // +20/+40% speed
		resistBuff(b, hurtBonus + (strong ? 1 : 0) + 1);              // 20-60% damage resistance

		// Only the normal cast crashes. When the buff ends, a 120-tick debuff of -30% attack and
		// -10% speed follows. The task looks the player up again by UUID, so it lands on the
		// current player object and skips absent or dead players.
		if (!strong) {
			MinecraftServer server = p.m_20194_();
			UUID id = p.m_20148_();
			schedule(server, dur, () -> {
				ServerPlayer cur = server.m_6846_().m_11259_(id);
				if (cur == null || !cur.m_6084_()) return;
				Buff crash = beginBuff(cur, "rage_crash", 120);
				buffAttr(cur, crash, "rage_crash", Attributes.f_22281_, -0.3, MUL);
				buffAttr(cur, crash, "rage_crash", Attributes.f_22279_, -0.1, MUL);
				cur.m_5661_(Component.m_237113_("\u00a78The rage burns out. You're shaking."), true);
			});
		}

		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123792_, p.m_20185_(), p.m_20186_() + 1.8, p.m_20189_(), 8, 0.4, 0.3, 0.4, 0.0);
		sound(level, p, SoundEvents.f_12619_, 1.2f, 0.6f);
		p.m_5661_(Component.m_237113_("\u00a74\u00a7lPRIMAL RAGE" + (hurtBonus > 0 ? " \u00a77- pain feeds it." : "")), true);
		return true;
	}

	// ── ENDURE (strip debuffs, heal, absorption shield) ────────────────────────
	private static boolean endure(ServerPlayer p, boolean strong) {
		// Eight listed effects are removed before healing 3 HP, or 6 strengthened.
		p.m_21195_(MobEffects.f_19610_);
		p.m_21195_(MobEffects.f_19604_);
		p.m_21195_(MobEffects.f_19597_);
		p.m_21195_(MobEffects.f_19613_);
		p.m_21195_(MobEffects.f_19612_);
		p.m_21195_(MobEffects.f_19614_);
		p.m_21195_(MobEffects.f_19615_);
		p.m_21195_(MobEffects.f_19599_);
		endBuff(p, "rage_crash"); // also clears a pending rage crash
		p.m_5634_(strong ? 6f : 3f);
		float shield = strong ? 12f : 8f;
		// The shield never lowers existing absorption. After 200 ticks only the amount it actually
		// added is taken back, floored at 0, so absorption gained from elsewhere is kept.
		float before = p.m_6103_();
		p.m_7911_(Math.max(before, shield));
		// With 2 absorption before and a shield of 8, absorption becomes 8 and added is 6. If 5
		// remain when the timer fires, max(0, 5 - 6) sets it to 0. With 10 before, nothing is
		// added and nothing is taken back later.
		float added = p.m_6103_() - before;
		schedule(p.m_20194_(), 200, () -> { // lose the shield after 10s
			if (p.m_6084_() && !p.m_213877_())
				p.m_7911_(Math.max(0f, p.m_6103_() - added));
		});
		// 40% damage resistance for 120 ticks, or 60% strengthened, applied by onIncomingHurt
		// through the "endure" group.
		Buff b = beginBuff(p, "endure", 120);
		resistBuff(b, strong ? 3 : 2); // 40-60% damage resistance for 6s
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 15, 0.4, 0.6, 0.4, 0.05);
		sound(level, p, SoundEvents.f_12320_, 1.0f, 0.7f);
		p.m_5661_(Component.m_237113_("\u00a76You grit your teeth. The pain is just pain."), true);
		return true;
	}

	// ── MOONLIGHT HOWL (heal at night under open sky) ──────────────────────────
	private static boolean moonlightHowl(ServerPlayer p, boolean strong) {
		ServerLevel level = p.m_284548_();
		if (level.m_46472_() != Level.f_46428_) {
			fail(p, "There is no moon here.");
			return false;
		}
		long dayTime = level.m_46468_() % 24000;
		if (dayTime < 13000 || dayTime > 23000) {
			fail(p, "The moon isn't up. You can only howl to it at night.");
			return false;
		}
		if (!level.m_45527_(p.m_20183_().m_7494_())) {
			fail(p, "You need open sky to howl at the moon.");
			return false;
		}
		boolean fullMoon = (int) (level.m_46468_() / 24000L) % 8 == 0;
		// The heal is 6 or 10, times 1.5 on a full moon, so 9 or 15. Tamed animals owned by the
		// caster within 14 blocks get the same amount.
		float heal = (strong ? 10f : 6f) * (fullMoon ? 1.5f : 1.0f);
		p.m_5634_(heal);
		// Brief regeneration after the howl.
		Buff hb = beginBuff(p, "howl", 100);
		// tickBuffs pulses at 25, 50 and 75 ticks after the cast. At 100 the buff reaches its end
		// and is removed before any pulse.
		regenBuff(p, hb, 1.0f, 25); // 1 HP every 25 ticks for 5 s
		p.m_21195_(MobEffects.f_19614_);
		p.m_21195_(MobEffects.f_19615_);
		for (TamableAnimal pet : level.m_6443_(TamableAnimal.class, p.m_20191_().m_82400_(14), x -> x.m_21830_(p) && x.m_6084_())) {
			pet.m_5634_(heal);
			level.m_8767_(ParticleTypes.f_123750_, pet.m_20185_(), pet.m_20186_() + 1.0, pet.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
		}
		for (int i = 0; i < 24; i++) {
			double a = 2 * Math.PI * i / 24.0;
			level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(a) * 1.5, p.m_20186_() + 0.2,
					p.m_20189_() + Math.sin(a) * 1.5, 1, 0.0, 0.25, 0.0, 0.02);
		}
		sound(level, p, SoundEvents.f_12620_, 3.0f, fullMoon ? 0.6f : 0.85f);
		p.m_5661_(Component.m_237113_(fullMoon
				? "\u00a7b\u00a7lThe full moon answers your howl. \u00a77You feel stronger."
				: "\u00a7bThe moon answers your howl. \u00a77Your wounds ease."), true);
		return true;
	}

	// ── MAUL (grab + 4 hits, kill feeds hunger) ────────────────────────────────
	private static boolean maul(ServerPlayer p, boolean strong) {
		// Targets in reach get a 30-tick, amplifier-4 effect, then four hits at 0, 4, 8 and 12
		// ticks of 3 each, or 5 strengthened, within 7 blocks (squared 49). The one-element array
		// is a flag shared by all four lambdas, so devour runs at most once even if later hits
		// find the target dead.
		LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
		if (t == null) {
			fail(p, "No prey within reach.");
			return false;
		}
		MinecraftServer server = p.m_20194_();
		float each = strong ? 5f : 3f;
		boolean[] fed = { false };
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false));
		for (int i = 0; i < 4; i++) {
			schedule(server, i * 4, () -> {
				if (!t.m_6084_() || !p.m_6084_() || p.m_20280_(t) > 49)
					return;
				hit(p, t, each);
				ServerLevel level = p.m_284548_();
				level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 6, 0.25, 0.25, 0.25, 0.1);
				sound(level, p, SoundEvents.f_12619_, 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
				if (!t.m_6084_() && !fed[0]) {
					fed[0] = true;
					devour(p, t, strong);
				}
			});
		}
		p.m_5661_(Component.m_237113_("\u00a74You maul " + t.m_5446_().getString() + "!"), true);
		if (t instanceof ServerPlayer v)
			v.m_213846_(Component.m_237113_("\u00a7c" + p.m_5446_().getString() + " has you in their jaws!"));
		return true;
	}

	/**
	 * Undead and vampire-like prey give no food. Food is max(2, round(maxHealth × 0.6)), then 1.5
	 * times when strengthened, capped at 20. Prey with 20 max health gives 12, or 18 strengthened.
	 * Prey with 40 gives 24, capped to 20.
	 */
	private static void devour(ServerPlayer p, LivingEntity prey, boolean strong) {
		if (p.m_213877_() || !p.m_6084_() || prey.m_6336_() == net.minecraft.world.entity.MobType.f_21641_ || isVampireLike(prey))
			return;
		int food = Math.max(2, Math.round(prey.m_21233_() * 0.6f));
		if (strong)
			food = Math.round(food * 1.5f);
		food = Math.min(20, food);
		p.m_36324_().m_38707_(food, 0.6f);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123784_, prey.m_20185_(), prey.m_20186_() + prey.m_20206_() * 0.5, prey.m_20189_(), 12, 0.3, 0.3, 0.3, 0.05);
		sound(level, p, SoundEvents.f_12321_, 0.8f, 0.7f);
		p.m_5661_(Component.m_237113_("\u00a74You feast on " + prey.m_5446_().getString() + ". \u00a77Your hunger fades."), true);
	}

	// ── HAMSTRING ──────────────────────────────────────────────────────────────
	private static boolean hamstring(ServerPlayer p, boolean strong) {
		// Damage is 3, or 5 strengthened. It adds an effect at amplifier 3 for 160 ticks
		// (amplifier 4 for 240 strengthened) and a second one at amplifier 1 for 100 ticks.
		LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
		if (t == null) {
			fail(p, "No prey within reach.");
			return false;
		}
		hit(p, t, strong ? 5f : 3f);
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, strong ? 240 : 160, strong ? 4 : 3, false, true));
		t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 8, 0.25, 0.1, 0.25, 0.1);
		sound(level, p, SoundEvents.f_12621_, 1.0f, 0.6f);
		p.m_5661_(Component.m_237113_("\u00a76You tear at " + t.m_5446_().getString() + "'s legs."), true);
		if (t instanceof ServerPlayer v)
			v.m_213846_(Component.m_237113_("\u00a7cSomething tears at your legs - you can barely move!"));
		return true;
	}

	// ── PACK CALL ──────────────────────────────────────────────────────────────
	private static boolean packCall(ServerPlayer p, boolean strong) {
		// The earlier pack is discarded first, so a caster never has two packs. Wolves the level
		// can no longer find are skipped.
		ServerLevel level = p.m_284548_();
		MinecraftServer server = p.m_20194_();
		// dismiss previous pack
		List<UUID> old = packs.remove(p.m_20148_());
		if (old != null)
			for (UUID id : old) {
				Entity e = level.m_8791_(id);
				if (e != null)
					e.m_146870_();
			}
		// Two wolves for 600 ticks, or three for 900 strengthened. They are spread around a
		// 2-block circle whose start angle is shifted by a random amount.
		int count = strong ? 3 : 2;
		int life = strong ? 900 : 600;
		List<UUID> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			double a = 2 * Math.PI * i / count + level.f_46441_.m_188500_();
			Wolf w = new Wolf(EntityType.f_20499_, level);
			w.m_7678_(p.m_20185_() + Math.cos(a) * 2.0, p.m_20186_(), p.m_20189_() + Math.sin(a) * 2.0,
					p.m_146908_(), 0.0f);
			w.m_21828_(p); // tame to the caster
			w.m_6593_(Component.m_237113_("\u00a76Pack Wolf"));
			// Health and attack are set before healing, so each wolf spawns at its new maximum: 28
			// or 36.
			w.m_21051_(Attributes.f_22276_).m_22100_(strong ? 36.0 : 28.0);
			w.m_21051_(Attributes.f_22281_).m_22100_(strong ? 8.0 : 6.0);
			w.m_21153_(w.m_21233_());
			w.m_7292_(new MobEffectInstance(MobEffects.f_19596_, life, 1, false, false));
			// The tag is added only after the spawn call returns. The join event fired during that
			// spawn sees no tag, and only a later join, such as reloading from disk, is cancelled
			// by onEntityJoin.
			if (level.m_7967_(w)) {
				w.m_20049_("ww_pack"); // tagged wolves are refused when they join a level again
				ids.add(w.m_20148_());
				level.m_8767_(ParticleTypes.f_123755_, w.m_20185_(), w.m_20186_() + 0.5, w.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
			}
		}
		if (ids.isEmpty()) {
			fail(p, "No room to call the pack.");
			return false;
		}
		packs.put(p.m_20148_(), ids);
		// The lambda captures the same id list and level, and discards whichever wolves still
		// exist when the lifetime ends.
		schedule(server, life, () -> {
			for (UUID id : ids) {
				Entity e = level.m_8791_(id);
				if (e != null) {
					level.m_8767_(ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
					e.m_146870_();
				}
			}
		});
		sound(level, p, SoundEvents.f_12620_, 2.5f, 0.9f);
		p.m_5661_(Component.m_237113_("\u00a76\u00a7lThe pack answers your call."), true);
		return true;
	}

	// ── FERAL FRENZY (speed+strength, hit-to-heal) ─────────────────────────────
	private static boolean feralFrenzy(ServerPlayer p, boolean strong) {
		// Lasts 160 ticks (+40% speed, +6 flat and +20% strength), or 240 strengthened (+60%
		// speed, +9 flat and +30% strength). The heal-on-hit window in frenzyExpiry runs for the
		// same length.
		int dur = strong ? 240 : 160;
		Buff b = beginBuff(p, "frenzy", dur);
		speedBuff(p, b, "frenzy", strong ? 3 : 2);
		strengthBuff(p, b, "frenzy", strong ? 3 : 2);
		frenzyExpiry.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + dur);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123784_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 25, 0.4, 0.4, 0.4, 0.05);
		sound(level, p, SoundEvents.f_12363_, 0.8f, 1.1f);
		p.m_5661_(Component.m_237113_("\u00a74\u00a7lFERAL FRENZY \u00a77- every hit heals you."), true);
		return true;
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		// Only hits whose source and direct entity are both the attacking player count, which
		// leaves out projectiles and other indirect damage.
		if (!(event.getSource().m_7639_() instanceof ServerPlayer p))
			return;
		// Only handle the player's own attack, once (ignore secondary/indirect damage).
		if (event.getSource().m_7640_() != p)
			return;
		// Partial Shift claws: bonus melee damage + bleed on your attacks.
		clawStrike(event, p);
		// clawStrike runs first, so any claw bonus is already part of the amount the frenzy heal
		// is worked out from.
		Long until = frenzyExpiry.get(p.m_20148_());
		if (until == null)
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		// The longest window any ability sets is 600 ticks, so a value more than 2600 ticks ahead
		// is treated as stale and dropped, just like an expired one.
		if (now > until || until - now > 2600) {
			frenzyExpiry.remove(p.m_20148_());
			return;
		}
		if (event.getEntity() == p)
			return;
		// Heals 30% of the damage dealt, or 45% strengthened, capped at 6. A 10-damage hit heals
		// 3. A 20-damage strengthened hit would heal 9 but is capped to 6.
		float heal = Math.min(6f, event.getAmount() * (isStrong(p) ? 0.45f : 0.3f));
		if (heal > 0) {
			p.m_5634_(heal);
			p.m_284548_().m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 0.8, p.m_20189_(), 1, 0.2, 0.2, 0.2, 0.0);
		}
	}

	// ── FULL MOON FURY (burst: knockback shockwave + buff) ─────────────────────
	private static boolean fullMoonFury(ServerPlayer p, boolean strong) {
		// Needs the same dimension as Moonlight Howl, and both night and full moon together.
		ServerLevel level = p.m_284548_();
		if (level.m_46472_() != Level.f_46428_) {
			fail(p, "There is no moon here.");
			return false;
		}
		long dayTime = level.m_46468_() % 24000;
		boolean night = dayTime >= 13000 && dayTime <= 23000;
		boolean fullMoon = (int) (level.m_46468_() / 24000L) % 8 == 0;
		if (!night || !fullMoon) {
			fail(p, "Only the full moon can unleash this.");
			return false;
		}
		// Lasts 400 or 600 ticks. Strength level 4 or 5 (+12 or 15 flat, +40 or 50%), speed +60 or
		// 80%, resistance 60 or 80% (the cap), 1 HP every 25 or 17 ticks, a jump effect at
		// amplifier 2, and the frenzy heal-on-hit window for the full duration.
		int dur = strong ? 600 : 400;
		Buff b = beginBuff(p, "fury", dur);
		strengthBuff(p, b, "fury", strong ? 5 : 4);
		speedBuff(p, b, "fury", strong ? 4 : 3);
		resistBuff(b, strong ? 4 : 3);
		regenBuff(p, b, 1.0f, strong ? 17 : 25); // 1 HP per pulse over the duration
		hiddenJump(p, dur, 2);
		frenzyExpiry.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + dur);
		// shockwave
		double r = strong ? 7 : 5;
		// Every valid entity within 5 blocks (7 strengthened) takes 6 or 10 damage and is thrown
		// 1.8 outward and 0.55 up. An entity standing exactly on the caster is pushed along +x,
		// since its direction would otherwise be zero.
		for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r), x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
			hit(p, e, strong ? 10f : 6f);
			Vec3 away = new Vec3(e.m_20185_() - p.m_20185_(), 0, e.m_20189_() - p.m_20189_());
			away = away.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : away.m_82541_();
			e.m_20334_(away.f_82479_ * 1.8, 0.55, away.f_82481_ * 1.8);
			e.f_19864_ = true;
		}
		level.m_8767_(ParticleTypes.f_123812_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 1, 0, 0, 0, 0.0);
		for (int i = 0; i < 36; i++) {
			double a = 2 * Math.PI * i / 36.0;
			level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(a) * 2.5, p.m_20186_() + 0.3,
					p.m_20189_() + Math.sin(a) * 2.5, 1, 0.0, 0.3, 0.0, 0.05);
		}
		sound(level, p, SoundEvents.f_12620_, 4.0f, 0.5f);
		sound(level, p, SoundEvents.f_11913_, 1.0f, 0.6f);
		p.m_5661_(Component.m_237113_("\u00a7b\u00a7lFULL MOON FURY"), true);
		return true;
	}

	// ── WOLF SPRINT ────────────────────────────────────────────────────────────
	private static boolean wolfSprint(ServerPlayer p, boolean strong) {
		// Speed +100% for 100 ticks, or +120% for 160 strengthened. Fall grace lasts 120 or 180
		// ticks, 20 longer than the sprint itself.
		int dur = strong ? 160 : 100;
		Buff b = beginBuff(p, "sprint", dur);
		speedBuff(p, b, "sprint", strong ? 6 : 5);
		hiddenJump(p, dur, 2);
		fallGrace.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + (strong ? 180 : 120));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 15, 0.3, 0.1, 0.3, 0.05);
		sound(level, p, SoundEvents.f_12622_, 1.0f, 1.2f);
		return true;
	}

	// ── HYBRID: PARTIAL SHIFT (furred limbs + per-part effects, server-driven) ──
	// Bitmask of which body parts transform: arms (claws/reach) + legs (speed/jump).
	private static final int PART_ARMS = 1;
	private static final int PART_LEGS = 2;
	private static final int PART_BOTH = 3;
	private static final int SHIFT_VISUAL_FRAMES = 14; // transform animation frames (server-driven)

	/**
	 * Fixed ids let addMod remove and re-add the same modifier on each reapply, so modifiers never
	 * stack.
	 */
	private static final UUID MOD_CLAW_SPEED = UUID.fromString("7c1f6b52-3a0e-4d0a-9c11-5b7a0e2f0001");
	private static final UUID MOD_CLAW_REACH = UUID.fromString("7c1f6b52-3a0e-4d0a-9c11-5b7a0e2f0002");
	private static final UUID MOD_LEG_SPEED = UUID.fromString("7c1f6b52-3a0e-4d0a-9c11-5b7a0e2f0003");

	/**
	 * Tick from which the next claw bleed may start. clawStrike pushes it 30 ticks ahead each time
	 * a bleed begins.
	 */
	private static final Map<UUID, Long> clawBleedReady = new HashMap<>();
	private static final Set<UUID> doubleJumpUsed = new HashSet<>(); // one air double-jump per airtime

	/**
	 * end and strong are fixed at activation. Only mask and fur change later, so switching focus
	 * keeps the original duration, even to BOTH, which otherwise gets 70% of it.
	 */
	private static final class Partial {
		final long start;
		final long end;
		final boolean strong;
		int mask; // which parts are transformed (bitmask)
		int fur;  // fur variant applied (re-synced if it changes)
		Partial(long start, long end, int mask, boolean strong) {
			this.start = start;
			this.end = end;
			this.mask = mask;
			this.strong = strong;
		}
	}
	private static final Map<UUID, Partial> partials = new HashMap<>();

	/**
	 * Any mask other than 1 or 2 reads as "Arms & Legs".
	 */
	private static String partName(int m) {
		return m == PART_ARMS ? "Arms" : m == PART_LEGS ? "Legs" : "Arms & Legs";
	}

	/**
	 * A stored value outside 1 to 3, including a missing key that reads as 0, falls back to arms.
	 */
	private static int getChoice(ServerPlayer p) {
		int c = p.getPersistentData().m_128451_("vampire:partialChoice");
		return (c >= 1 && c <= 3) ? c : PART_ARMS;
	}

	/**
	 * The choice is stored first, so it also applies to the next shift. If a shift is active,
	 * applyPartial clears and re-adds every modifier for the new mask. Going from ARMS (1) to BOTH
	 * (3), mask & ~old is 2, so the legs burst 12 particles, and old & ~mask is 0, so nothing
	 * sheds.
	 */
	private static void setChoice(ServerPlayer p, int mask) {
		p.getPersistentData().m_128405_("vampire:partialChoice", mask);
		// if already active, switch parts immediately
		Partial ps = partials.get(p.m_20148_());
		if (ps != null) {
			int old = ps.mask;
			// remove the leg jump effect when legs leave the mask
			if ((old & PART_LEGS) != 0 && (mask & PART_LEGS) == 0)
				p.m_21195_(MobEffects.f_19603_);
			ps.mask = mask;
			applyPartial(p, mask, ps.strong);
			// fur bursts on the parts being added, sheds on the parts being removed
			burstFur(p, mask & ~old, ps.strong, 12);
			burstFur(p, old & ~mask, ps.strong, 6);
			sound(p.m_284548_(), p, SoundEvents.f_11708_, 1.0f, 0.7f);
		}
		p.m_5661_(Component.m_237113_("\u00a76Partial Shift focus: \u00a7f" + partName(mask)
				+ (ps != null ? " \u00a77(applied)" : " \u00a77(used on next shift)")), true);
	}

	// Cycles the focus: arms -> legs -> both -> arms.
	private static boolean shiftFocus(ServerPlayer p) {
		// Cycles arms to legs to both and back to arms. It always returns true, so the 20-tick
		// cooldown is always set.
		int cur = getChoice(p);
		setChoice(p, cur == PART_ARMS ? PART_LEGS : cur == PART_LEGS ? PART_BOTH : PART_ARMS);
		return true;
	}

	/**
	 * Acts as a toggle: with a shift active it reverts, and cast() skips setting the cooldown.
	 * Otherwise it lasts 1200 ticks, or 2400 strengthened, times 0.7 for both parts, so 840 or
	 * 1680.
	 */
	private static boolean partialShift(ServerPlayer p, boolean strong) {
		if (partials.containsKey(p.m_20148_())) {
			endPartial(p, "\u00a77Your claws and legs settle back into human shape.");
			return true;
		}
		int mask = getChoice(p);
		long now = p.m_20194_().m_129921_();
		int dur = (int) ((strong ? 2400 : 1200) * (mask == PART_BOTH ? 0.7 : 1.0));
		partials.put(p.m_20148_(), new Partial(now, now + dur, mask, strong));
		applyPartial(p, mask, strong);
		playShiftVisuals(p, mask, strong);
		p.m_5661_(Component.m_237113_("\u00a76\u00a7lPARTIAL SHIFT \u00a77- " + partName(mask)), true);
		return true;
	}

	/**
	 * Clearing first makes this idempotent and lets a mask change drop the modifiers of parts that
	 * left. Arms add 0.7 (1.0) to the claw-speed attribute and 0.75 (1.0) to reach when Forge
	 * provides it. Legs add 25% (40%) of base speed and a 140-tick jump effect, which tickPartials
	 * renews every 100 ticks, 40 before it would lapse.
	 */
	private static void applyPartial(ServerPlayer p, int mask, boolean strong) {
		clearPartialMods(p);
		if ((mask & PART_ARMS) != 0) {
			addMod(p, Attributes.f_22283_, MOD_CLAW_SPEED, "ww_claw_speed", strong ? 1.0 : 0.7, AttributeModifier.Operation.ADDITION);
			if (ForgeMod.ENTITY_REACH.isPresent())
				addMod(p, ForgeMod.ENTITY_REACH.get(), MOD_CLAW_REACH, "ww_claw_reach", strong ? 1.0 : 0.75, AttributeModifier.Operation.ADDITION);
		}
		if ((mask & PART_LEGS) != 0) {
			addMod(p, Attributes.f_22279_, MOD_LEG_SPEED, "ww_leg_speed", strong ? 0.4 : 0.25, AttributeModifier.Operation.MULTIPLY_BASE);
			// timed jump effect, refreshed every 100 ticks while the shift lasts
			p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 140, strong ? 2 : 1, false, false, false));
		}
		syncPartial(p, mask);
	}

	/**
	 * A null message means a silent end: death, wolf form, lost advancement or state check. It
	 * shows no revert visuals. A zero mask tells all tracking clients to drop the shifted look.
	 */
	private static void endPartial(ServerPlayer p, String msg) {
		Partial ps = partials.remove(p.m_20148_());
		doubleJumpUsed.remove(p.m_20148_());
		clearPartialMods(p);
		// drop the leg jump effect
		if (ps != null && (ps.mask & PART_LEGS) != 0)
			p.m_21195_(MobEffects.f_19603_);
		syncPartial(p, 0);
		if (ps != null && msg != null && p.m_6084_())
			playRevertVisuals(p, ps.mask, ps.strong);
		if (msg != null)
			p.m_5661_(Component.m_237113_(msg), true);
	}

	/**
	 * Remove-then-add by id replaces an existing modifier instead of failing on a duplicate.
	 * Players without the attribute are skipped.
	 */
	private static void addMod(ServerPlayer p, Attribute attr, UUID id, String name, double amt, AttributeModifier.Operation op) {
		AttributeInstance inst = p.m_21051_(attr);
		if (inst == null)
			return;
		inst.m_22120_(id);
		inst.m_22118_(new AttributeModifier(id, name, amt, op));
	}

	private static void removeMod(ServerPlayer p, Attribute attr, UUID id) {
		AttributeInstance inst = p.m_21051_(attr);
		if (inst != null)
			inst.m_22120_(id);
	}

	private static void clearPartialMods(ServerPlayer p) {
		removeMod(p, Attributes.f_22283_, MOD_CLAW_SPEED);
		removeMod(p, Attributes.f_22279_, MOD_LEG_SPEED);
		if (ForgeMod.ENTITY_REACH.isPresent())
			removeMod(p, ForgeMod.ENTITY_REACH.get(), MOD_CLAW_REACH);
	}

	/** Sends the shift mask + fur variant to everyone tracking (and self): {@code mask | fur<<2}, 0 = off. */
	private static void syncPartial(ServerPlayer p, int mask) {
		// Without a channel nothing is sent, but the server-side shift state stays as it is.
		if (FLAGS == null)
			return;
		int bits = 0;
		if (mask != 0) {
			// The fur value is saved on the Partial so tickPartials can spot a change. Arms-only
			// with black fur packs to 1 | (2 << 2) = 9, and both with silver to 3 | 12 = 15.
			int fur = furVariant(p);
			Partial ps = partials.get(p.m_20148_());
			if (ps != null)
				ps.fur = fur;
			bits = (mask & 3) | (fur << 2);
		}
		final int b = bits;
		FLAGS.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new PartialShiftPacket(p.m_19879_(), b));
	}

	/**
	 * Iterates a copy, since endPartial removes entries. An absent player is just forgotten. A
	 * failed state check or wolf form ends silently, and expiry ends with the message. The hybrid
	 * recheck runs on ticks where now % 20 is 0, and the fur check on ticks where it is 10, so
	 * they never share a tick.
	 */
	private static void tickPartials(MinecraftServer server, long now) {
		for (Map.Entry<UUID, Partial> e : new ArrayList<>(partials.entrySet())) {
			ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
			Partial ps = e.getValue();
			if (p == null) {
				partials.remove(e.getKey());
				continue;
			}
			if (!p.m_6084_() || p.m_5833_() || inWolfForm(p)) {
				endPartial(p, null);
				continue;
			}
			if (now >= ps.end) {
				endPartial(p, "\u00a77Your claws and legs settle back into human shape.");
				continue;
			}
			// re-check the hybrid advancement periodically (not every tick)
			if (now % 20 == 0 && !hasAdv(p, ADV_HYBRID)) {
				endPartial(p, null);
				continue;
			}
			// re-sync if the fur variant changed mid-shift
			if (now % 20 == 10 && furVariant(p) != ps.fur)
				syncPartial(p, ps.mask);
			// reset the air double jump on ground, in water or on a ladder
			if (p.m_20096_() || p.m_20069_() || p.m_6147_())
				doubleJumpUsed.remove(p.m_20148_());
			// refresh the leg jump effect before it lapses
			if ((ps.mask & PART_LEGS) != 0 && now % 100 == 0)
				p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 140, ps.strong ? 2 : 1, false, false, false));
			// ambient particles every few ticks
			if (now % 6 == 0 && now - ps.start > 16)
				ambientVisuals(p, ps, now);
		}
	}

	/** Claws: +dmg and occasional bleed on the player's own bare-hand attacks. */
	private static void clawStrike(LivingHurtEvent event, ServerPlayer p) {
		// Needs arms in the active mask, a damage source whose message id is "player", and an
		// empty main hand.
		Partial ps = partials.get(p.m_20148_());
		if (ps == null || (ps.mask & PART_ARMS) == 0)
			return;
		if (!"player".equals(event.getSource().m_19385_()))
			return; // player-attack messages only ("player", "mob", "arrow", ...)
		// only bare hand (empty main hand = no melee weapon at all, incl. wood/stone/iron)
		if (!p.m_21205_().m_41619_())
			return;
		LivingEntity t = event.getEntity();
		if (t == p)
			return;
		boolean strong = ps.strong;
		// Adds 4.5 damage, or 7 strengthened, to the event. A bleed of 2 pulses (3 strengthened)
		// every 15 ticks may start at most once every 30 ticks.
		event.setAmount(event.getAmount() + (strong ? 7f : 4.5f));
		MinecraftServer server = p.m_20194_();
		long now = server.m_129921_();
		if (now >= clawBleedReady.getOrDefault(p.m_20148_(), 0L)) {
			clawBleedReady.put(p.m_20148_(), now + 30);
			bleed(server, p, t, strong ? 3 : 2, 15, strong ? 1.5f : 1.0f);
		}
		ServerLevel level = p.m_284548_();
		level.m_8767_(furParticle(strong), t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 6, 0.2, 0.2, 0.2, 0.08);
		level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 1, 0.2, 0.2, 0.2, 0.0);
		level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 4, 0.2, 0.2, 0.2, 0.1);
		sound(level, p, SoundEvents.f_12317_, 1.0f, 0.7f);
	}

	// ── PARTICLES / FLOURISHES (server-side) ───────────────────────────────────

	/** Block particle used for fur; a different block when strengthened. */
	private static net.minecraft.core.particles.BlockParticleOption furParticle(boolean strong) {
		return new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.f_123794_,
				(strong ? Blocks.f_50109_ : Blocks.f_50106_).m_49966_());
	}

	private static net.minecraft.core.particles.BlockParticleOption boneParticle() {
		return new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.f_123794_,
				Blocks.f_50453_.m_49966_());
	}

	/** A point relative to the player's body facing: side (+right), fwd (+front), y above feet. */
	private static Vec3 bodyOffset(ServerPlayer p, double side, double fwd, double y) {
		// Right is (-cos yaw, -sin yaw) and front is (-sin yaw, cos yaw). At yaw 0, front is +z
		// and right is -x, so side 0.42 lands 0.42 toward -x.
		double yaw = Math.toRadians(p.f_20883_);
		double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // right
		double fx = -Math.sin(yaw), fz = Math.cos(yaw);  // front
		return new Vec3(p.m_20185_() + rx * side + fx * fwd,
				p.m_20186_() + y,
				p.m_20189_() + rz * side + fz * fwd);
	}

	/**
	 * Places points evenly on a horizontal circle of radius r. rise is passed as the vertical
	 * spread of each particle.
	 */
	private static void ring(ServerLevel lv, double x, double y, double z, double r, int points,
			ParticleOptions type, double rise) {
		for (int i = 0; i < points; i++) {
			double a = 2 * Math.PI * i / points;
			lv.m_8767_(type, x + Math.cos(a) * r, y, z + Math.sin(a) * r, 1, 0.0, rise, 0.0, 0.02);
		}
	}

	/** Fur burst from the parts in {@code mask}. */
	private static void burstFur(ServerPlayer p, int mask, boolean strong, int count) {
		// Emits on both sides: arms at 0.42 sideways and 0.85 up, legs at 0.2 sideways and 0.45
		// up. A zero mask does nothing.
		if (mask == 0)
			return;
		ServerLevel lv = p.m_284548_();
		net.minecraft.core.particles.BlockParticleOption fur = furParticle(strong);
		for (int side : new int[] { -1, 1 }) {
			if ((mask & PART_ARMS) != 0) {
				Vec3 h = bodyOffset(p, side * 0.42, 0.15, 0.85);
				lv.m_8767_(fur, h.f_82479_, h.f_82480_, h.f_82481_, count, 0.15, 0.25, 0.15, 0.04);
			}
			if ((mask & PART_LEGS) != 0) {
				Vec3 f = bodyOffset(p, side * 0.2, 0.0, 0.45);
				lv.m_8767_(fur, f.f_82479_, f.f_82480_, f.f_82481_, count, 0.15, 0.3, 0.15, 0.04);
			}
		}
	}

	/**
	 * Schedules 14 frames at ticks 0 to 13 and an eruption at tick 14. Each step stops if the
	 * player fails the check or the shift has already ended.
	 */
	private static void playShiftVisuals(ServerPlayer p, int mask, boolean strong) {
		MinecraftServer server = p.m_20194_();
		boolean arms = (mask & PART_ARMS) != 0;
		boolean legs = (mask & PART_LEGS) != 0;
		sound(p.m_284548_(), p, SoundEvents.f_12619_, 1.0f, 0.5f); // charge-up groan, bone begins

		for (int f = 0; f < SHIFT_VISUAL_FRAMES; f++) {
			final int frame = f;
			schedule(server, f, () -> {
				if (!p.m_6084_() || !partials.containsKey(p.m_20148_()))
					return;
				ServerLevel lv = p.m_284548_();
				net.minecraft.core.particles.BlockParticleOption fur = furParticle(strong);
				// prog runs from 0 to 1 across the frames, so the wisp radius shrinks from 0.95 to
				// 0.55 while their height climbs from 0.1 to 1.8 above the feet.
				double prog = frame / (double) (SHIFT_VISUAL_FRAMES - 1);

				// vapour wisps spiralling upward and tightening around the body
				for (int s = 0; s < 2; s++) {
					double a = frame * 0.6 + s * Math.PI;
					double r = 0.95 - 0.4 * prog;
					double y = 0.1 + prog * 1.7;
					lv.m_8767_(ParticleTypes.f_123783_, p.m_20185_() + Math.cos(a) * r,
							p.m_20186_() + y, p.m_20189_() + Math.sin(a) * r, 2, 0.04, 0.04, 0.04, 0.0);
					lv.m_8767_(ParticleTypes.f_123762_, p.m_20185_() + Math.cos(a) * r,
							p.m_20186_() + y, p.m_20189_() + Math.sin(a) * r, 1, 0.02, 0.02, 0.02, 0.0);
				}
				// fur pushing out along the transforming arms/legs
				for (int side : new int[] { -1, 1 }) {
					if (arms) {
						Vec3 h = bodyOffset(p, side * 0.42, 0.15, 0.9);
						lv.m_8767_(fur, h.f_82479_, h.f_82480_, h.f_82481_, 3, 0.12, 0.22, 0.12, 0.05);
					}
					if (legs) {
						Vec3 k = bodyOffset(p, side * 0.2, 0.0, 0.55);
						lv.m_8767_(fur, k.f_82479_, k.f_82480_, k.f_82481_, 3, 0.12, 0.28, 0.12, 0.05);
					}
				}
				// On even frames the foot ring grows from radius 0.4 at frame 0 to 1.6 at frame
				// 12.
				if (frame % 2 == 0) // widening ring at the feet
					ring(lv, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(),
							0.4 + frame * 0.1, 14, ParticleTypes.f_123796_, 0.01);
				// Three ripping sounds at rising pitch: 0.61, 0.73 and 0.85.
				if (frame == 2 || frame == 6 || frame == 10)
					sound(lv, p, SoundEvents.f_11708_, 1.0f, 0.55f + frame * 0.03f); // skin ripping
			});
		}

		schedule(server, SHIFT_VISUAL_FRAMES, () -> {
			// the bones erupt: skin tears, fur bursts, claws cut free
			if (!p.m_6084_() || !partials.containsKey(p.m_20148_()))
				return;
			ServerLevel lv = p.m_284548_();
			net.minecraft.core.particles.BlockParticleOption fur = furParticle(strong);
			net.minecraft.core.particles.BlockParticleOption bone = boneParticle();
			ring(lv, p.m_20185_(), p.m_20186_() + 0.15, p.m_20189_(), 1.8, 28, ParticleTypes.f_123796_, 0.02);
			ring(lv, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(), 1.2, 20, fur, 0.1);
			for (int side : new int[] { -1, 1 }) {
				if (arms) {
					Vec3 h = bodyOffset(p, side * 0.42, 0.3, 0.9);
					lv.m_8767_(bone, h.f_82479_, h.f_82480_, h.f_82481_, 12, 0.1, 0.1, 0.1, 0.1);
					lv.m_8767_(ParticleTypes.f_123797_, h.f_82479_, h.f_82480_, h.f_82481_, 14, 0.15, 0.15, 0.15, 0.35);
					lv.m_8767_(ParticleTypes.f_123766_, h.f_82479_, h.f_82480_, h.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
				}
				if (legs) {
					Vec3 ft = bodyOffset(p, side * 0.2, 0.0, 0.1);
					lv.m_8767_(ParticleTypes.f_123759_, ft.f_82479_, ft.f_82480_, ft.f_82481_, 6, 0.15, 0.05, 0.15, 0.04);
					lv.m_8767_(fur, ft.f_82479_, ft.f_82480_, ft.f_82481_, 8, 0.15, 0.1, 0.15, 0.05);
				}
			}
			if (arms) sound(lv, p, SoundEvents.f_12313_, 1.0f, 0.6f);  // bone snap
			if (arms) sound(lv, p, SoundEvents.f_12317_, 0.8f, 1.6f);  // claws cutting free
			if (legs) sound(lv, p, SoundEvents.f_12314_, 0.9f, 0.9f);  // leg pop
			if (arms && legs) sound(lv, p, SoundEvents.f_12620_, 0.8f, 1.2f);
		});
	}

	/** Ambient fur and claw particles while shifted. */
	private static void ambientVisuals(ServerPlayer p, Partial ps, long now) {
		ServerLevel lv = p.m_284548_();
		net.minecraft.core.particles.BlockParticleOption fur = furParticle(ps.strong);
		boolean arms = (ps.mask & PART_ARMS) != 0, legs = (ps.mask & PART_LEGS) != 0;
		for (int side : new int[] { -1, 1 }) {
			if (arms) {
				Vec3 h = bodyOffset(p, side * 0.42, 0.1, 0.8);
				lv.m_8767_(fur, h.f_82479_, h.f_82480_, h.f_82481_, 1, 0.08, 0.15, 0.08, 0.0);
				if (now % 36 == 0)
					lv.m_8767_(ParticleTypes.f_123797_, h.f_82479_, h.f_82480_ - 0.1, h.f_82481_, 2, 0.08, 0.08, 0.08, 0.05);
			}
			if (legs) {
				Vec3 f = bodyOffset(p, side * 0.2, 0.0, 0.3);
				lv.m_8767_(fur, f.f_82479_, f.f_82480_, f.f_82481_, 1, 0.08, 0.15, 0.08, 0.0);
			}
		}
		if (legs && p.m_20142_() && p.m_20096_()) // dust while sprinting on the ground
			lv.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 2, 0.2, 0.02, 0.2, 0.02);
	}

	/** Revert: fur sheds, bones snap back, wisps spiral inward. */
	private static void playRevertVisuals(ServerPlayer p, int mask, boolean strong) {
		// Unlike the shift frames, these steps check only the player, not the partials map,
		// because the shift is already gone when the revert plays.
		MinecraftServer server = p.m_20194_();
		ServerLevel lv = p.m_284548_();
		burstFur(p, mask, strong, 10);                 // the fur blooms and sheds
		sound(lv, p, SoundEvents.f_12623_, 1.0f, 0.8f); // squelch
		sound(lv, p, SoundEvents.f_11711_, 1.0f, 0.6f); // bones snapping back

		for (int f = 0; f < 6; f++) {
			final int frame = f;
			schedule(server, f, () -> {
				if (!p.m_6084_()) return;
				ServerLevel l = p.m_284548_();
				// Across the six frames the wisp radius goes from 1.3 to 0.3 and the height from
				// 1.6 to 0.35.
				double r = 1.3 - frame * 0.2, y = 1.6 - frame * 0.25; // wisps spiralling down and inward
				for (int s = 0; s < 2; s++) {
					double a = -frame * 0.7 + s * Math.PI;
					l.m_8767_(ParticleTypes.f_123789_, p.m_20185_() + Math.cos(a) * r, p.m_20186_() + y,
							p.m_20189_() + Math.sin(a) * r, 2, 0.04, 0.04, 0.04, 0.02);
				}
				if (frame == 2)
					burstFur(p, mask, strong, 6); // second shed wave
			});
		}
	}

	// ── BUFFS (stat effects removed when they expire) ──────────────────────────
	// Strength/speed are AttributeModifiers with stable ids; resistance is a
	// per-player multiplier applied in onIncomingHurt; hidden jump is a zero-
	// particle JUMP effect.
	private static final class AppliedMod {
		final Attribute attr;
		final UUID id;
		AppliedMod(Attribute attr, UUID id) { this.attr = attr; this.id = id; }
	}

	/**
	 * end is fixed when the buff begins. resist is read by onIncomingHurt, and the regen fields by
	 * tickBuffs, for as long as the Buff stays in the map.
	 */
	private static final class Buff {
		final long end;
		final List<AppliedMod> mods = new ArrayList<>();
		float resist;        // fraction of incoming damage removed (0-0.8)
		float regenHp;       // HP restored per pulse (0 = no regen)
		int regenInterval;   // ticks between pulses
		long nextPulse;
		Buff(long end) { this.end = end; }
	}

	/**
	 * Player UUID to buff group name to Buff. A player holds at most one Buff per group, and
	 * different groups run side by side.
	 */
	private static final Map<UUID, Map<String, Buff>> buffs = new HashMap<>();

	// +3/level flat strength, +10%/level multiplicative.
	private static final double STRENGTH_FLAT = 3.0;
	private static final double STRENGTH_MULT = 0.1;
	/**
	 * Per level, as a MULTIPLY_TOTAL modifier: level 3 adds 60% speed.
	 */
	private static final double SPEED_MULT = 0.2;
	private static final double RESIST_PER_LEVEL = 0.2;
	/**
	 * Caps resistance so stacking levels never removes more than 80% of a hit within one buff.
	 */
	private static final double RESIST_CAP = 0.8;

	private static final net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation ADD =
			net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION;
	/**
	 * MUL is MULTIPLY_TOTAL. The Partial Shift leg modifier uses MULTIPLY_BASE instead, so the two
	 * combine differently.
	 */
	private static final net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation MUL =
			net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL;

	/**
	 * Ends any buff in the same group first, so its modifiers come off before new ones are added.
	 * Recasting Feral Frenzy restarts its timer rather than stacking it.
	 */
	private static Buff beginBuff(ServerPlayer p, String group, int durationTicks) {
		endBuff(p, group);
		Buff b = new Buff(p.m_20194_().m_129921_() + durationTicks);
		buffs.computeIfAbsent(p.m_20148_(), k -> new HashMap<>()).put(group, b);
		return b;
	}

	private static void buffAttr(ServerPlayer p, Buff b, String group, Attribute attr,
			double amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation op) {
		// The id is a name-based UUID of group, attribute id and operation. The flat and
		// multiplied strength modifiers get different ids, the same group always reuses its ids,
		// and two groups such as rage and frenzy add separate modifiers that stack.
		UUID id = UUID.nameUUIDFromBytes(("vampire:ww_buff:" + group + ":"
				+ attr.m_22087_() + ":" + op.name()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		addMod(p, attr, id, "ww_" + group, amount, op);
		b.mods.add(new AppliedMod(attr, id));
	}

	/**
	 * Level 2 gives +6 flat attack and +20% on the total.
	 */
	private static void strengthBuff(ServerPlayer p, Buff b, String group, int level) {
		buffAttr(p, b, group, Attributes.f_22281_, STRENGTH_FLAT * level, ADD);
		buffAttr(p, b, group, Attributes.f_22281_, STRENGTH_MULT * level, MUL);
	}

	private static void speedBuff(ServerPlayer p, Buff b, String group, int level) {
		buffAttr(p, b, group, Attributes.f_22279_, SPEED_MULT * level, MUL);
	}

	/**
	 * Level 3 gives 0.6. Level 5 would give 1.0, which is capped to 0.8.
	 */
	private static void resistBuff(Buff b, int level) {
		b.resist = (float) Math.min(RESIST_CAP, RESIST_PER_LEVEL * level);
	}

	/**
	 * The first pulse comes one full interval after the call.
	 */
	private static void regenBuff(ServerPlayer p, Buff b, float hpPerPulse, int intervalTicks) {
		b.regenHp = hpPerPulse;
		b.regenInterval = intervalTicks;
		b.nextPulse = p.m_20194_().m_129921_() + intervalTicks;
	}

	/**
	 * The jump effect is not recorded in any Buff, so it runs out on its own timer and endBuff
	 * does not remove it.
	 */
	private static void hiddenJump(ServerPlayer p, int dur, int amp) {
		p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, amp, false, false, false));
	}

	/**
	 * Removing the map entry also ends its resistance and regen, since only the map feeds
	 * onIncomingHurt and tickBuffs. Group names not present are ignored.
	 */
	private static void endBuff(ServerPlayer p, String group) {
		Map<String, Buff> m = buffs.get(p.m_20148_());
		if (m == null) return;
		Buff b = m.remove(group);
		if (b == null) return;
		for (AppliedMod am : b.mods)
			removeMod(p, am.attr, am.id);
	}

	/**
	 * Iterates copies, since endBuff changes the maps. A player who can't be found loses the whole
	 * entry without any modifier removal. A player failing the check, or a buff past its end, ends
	 * that buff. Regen heals only below max health. Empty maps are removed at the end.
	 */
	private static void tickBuffs(MinecraftServer server, long now) {
		for (Map.Entry<UUID, Map<String, Buff>> e : new ArrayList<>(buffs.entrySet())) {
			ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
			if (p == null) { buffs.remove(e.getKey()); continue; }
			for (Map.Entry<String, Buff> be : new ArrayList<>(e.getValue().entrySet())) {
				Buff b = be.getValue();
				if (!p.m_6084_() || now >= b.end) { endBuff(p, be.getKey()); continue; }
				if (b.regenHp > 0 && now >= b.nextPulse) {
					b.nextPulse = now + b.regenInterval;
					if (p.m_21223_() < p.m_21233_()) p.m_5634_(b.regenHp);
				}
			}
			Map<String, Buff> left = buffs.get(e.getKey());
			if (left != null && left.isEmpty()) buffs.remove(e.getKey());
		}
	}

	/** Rage/Endure/Fury resistance: scales incoming hits down, except damage in the bypass tag. */
	@SubscribeEvent
	public static void onIncomingHurt(LivingHurtEvent event) {
		// Resistances from different groups multiply. Rage at 0.4 with Endure at 0.6 leaves 0.6 ×
		// 0.4 = 0.24 of the damage. Sources in the bypass tag pass through at full strength.
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		Map<String, Buff> m = buffs.get(p.m_20148_());
		if (m == null || m.isEmpty()) return;
		if (event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268630_)) return;
		float mult = 1f;
		for (Buff b : m.values())
			if (b.resist > 0) mult *= (1f - b.resist);
		if (mult < 1f) event.setAmount(event.getAmount() * mult);
	}

	// ── FALL GRACE + PARTIAL SHIFT LEG SPRING ──────────────────────────────────
	@SubscribeEvent
	public static void onFall(LivingFallEvent event) {
		// Leg spring takes 6 blocks, or 10 strengthened, off any fall before fall grace is
		// checked. The grace entry is not removed after use, so every fall inside the window is
		// cancelled.
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		// hybrid leg spring: shortens any landing (normal jumps included)
		Partial ps = partials.get(p.m_20148_());
		if (ps != null && (ps.mask & PART_LEGS) != 0)
			event.setDistance(Math.max(0f, event.getDistance() - (ps.strong ? 10f : 6f)));
		Long until = fallGrace.get(p.m_20148_());
		if (until == null)
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		// No ability sets grace more than 320 ticks ahead (Acrobatics strengthened plus 60), so
		// anything more than 600 ahead is treated as stale.
		if (now > until || until - now > 600) {
			fallGrace.remove(p.m_20148_());
			return;
		}
		event.setDistance(0f);
		event.setDamageMultiplier(0f);
	}

	// ── HELPERS ────────────────────────────────────────────────────────────────
	private static DamageSource dmg(ServerPlayer p) {
		// Ability hits use the player-attack source, so onHurt sees them as the player's own hits.
		// Frenzy healing applies to them, and so does the claw bonus when arms are shifted and the
		// main hand is empty.
		return p.m_269291_().m_269333_(p);
	}

	private static void hit(ServerPlayer p, LivingEntity t, float amount) {
		// The target's hurt-cooldown field is zeroed before each hit, so combo hits 4 ticks apart
		// and bleed pulses are not swallowed by the previous hit.
		t.f_19802_ = 0;
		t.m_6469_(dmg(p), amount);
	}

	/**
	 * Pulse i fires after i × interval ticks: count 3 with interval 10 lands at 10, 20 and 30.
	 * Each pulse is skipped if the target fails its check by then.
	 */
	private static void bleed(MinecraftServer server, ServerPlayer p, LivingEntity t, int count, int interval, float amount) {
		for (int i = 1; i <= count; i++) {
			schedule(server, i * interval, () -> {
				if (!t.m_6084_())
					return;
				t.f_19802_ = 0;
				t.m_6469_(dmg(p), amount);
				if (t.m_9236_() instanceof ServerLevel lvl)
					lvl.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 3, 0.2, 0.2, 0.2, 0.05);
			});
		}
	}

	/**
	 * Excludes the caster, entities failing the checks, armor stands and tamed animals the caster
	 * owns, including the caster's own pack wolves.
	 */
	private static boolean valid(ServerPlayer p, LivingEntity e) {
		if (e == p || !e.m_6084_() || e.m_5833_())
			return false;
		if (e instanceof ArmorStand)
			return false;
		if (e instanceof TamableAnimal t && t.m_21830_(p))
			return false;
		return true;
	}

	private static boolean isVampireLike(LivingEntity e) {
		if (e instanceof VampireEntityEntity)
			return true;
		return e instanceof ServerPlayer sp && VampirePassiveSystem.isVampire(sp);
	}

	/** 8-point compass direction name for a horizontal offset. */
	private static String compass(double dx, double dz) {
		String[] n = { "east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east" };
		int idx = (int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0);
		return n[Math.floorMod(idx, 8)];
	}

	/**
	 * Casts from the eye along the look vector for range blocks. Each candidate box is grown by
	 * its pick radius plus 0.2. The distance is squared to the ray's entry point, or 0 if the eye
	 * is already inside. The nearest candidate that passes the caster's sight check wins.
	 */
	private static LivingEntity targetInSight(ServerPlayer p, double range) {
		java.util.function.Predicate<LivingEntity> filter = x -> valid(p, x);
		Vec3 start = p.m_146892_();
		Vec3 look = p.m_20154_();
		Vec3 end = start.m_82549_(look.m_82490_(range));
		AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (Entity e : p.m_9236_().m_6249_(p, search, x -> x instanceof LivingEntity le && filter.test(le))) {
			AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2);
			java.util.Optional<Vec3> hit = box.m_82371_(start, end);
			double d;
			if (hit.isPresent())
				d = start.m_82557_(hit.get());
			else if (box.m_82390_(start))
				d = 0.0;
			else
				continue;
			if (d < bestD && p.m_142582_(e)) {
				bestD = d;
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	private static void sound(ServerLevel level, ServerPlayer p, SoundEvent ev, float vol, float pitch) {
		// Passing null as the player means the caster hears the sound along with everyone else
		// nearby.
		level.m_5594_(null, p.m_20183_(), ev, SoundSource.PLAYERS, vol, pitch);
	}

	private static void fail(ServerPlayer p, String why) {
		// Red action-bar text, used by every failed cast and check.
		p.m_5661_(Component.m_237113_("\u00a7c" + why), true);
	}

	// ── TICK SCHEDULER (delayed tasks: bleeds, combo hits, visuals) ────────────
	private static final class Scheduled {
		final long runAt;
		final Runnable task;
		Scheduled(long runAt, Runnable task) {
			this.runAt = runAt;
			this.task = task;
		}
	}

	/**
	 * Pending delayed tasks in insertion order. Only onServerTick drains it, and only
	 * clearServerState empties it without running the tasks.
	 */
	private static final List<Scheduled> scheduled = new ArrayList<>();

	/**
	 * The run tick is the current tick plus the delay, so a delay of 0 runs at the next drain.
	 */
	private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
		scheduled.add(new Scheduled(server.m_129921_() + delayTicks, task));
	}

	@SubscribeEvent
	public static void onServerStarting(net.minecraftforge.event.server.ServerStartingEvent event) {
		clearServerState();
	}

	@SubscribeEvent
	public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
		clearServerState();
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Runs once per tick, in the END phase only. The server is fetched through the lifecycle
		// hook.
		if (event.phase != TickEvent.Phase.END)
			return;
		MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		long now = server.m_129921_();
		// sweep expired per-player entries
		if (now % 200 == 0) {
			fallGrace.values().removeIf(t -> t < now);
			frenzyExpiry.values().removeIf(t -> t < now);
			clawBleedReady.values().removeIf(t -> t < now);
		}
		if (!lunges.isEmpty())
			tickLunges(server, now);
		if (!climbExpiry.isEmpty())
			tickClimbs(server, now);
		if (!partials.isEmpty())
			tickPartials(server, now);
		if (!buffs.isEmpty())
			tickBuffs(server, now);
		if (scheduled.isEmpty())
			return;
		// Due tasks are collected before any runs, so a task added while running, such as a bleed
		// queued from a delayed claw hit, waits at least until the next tick.
		List<Scheduled> due = new ArrayList<>();
		for (Scheduled s : scheduled)
			if (s.runAt <= now)
				due.add(s);
		if (due.isEmpty())
			return;
		// Due tasks are removed before running, so one that throws is logged, never retried, and
		// the rest still run.
		scheduled.removeAll(due);
		for (Scheduled s : due) {
			try { s.task.run(); } catch (Exception ex) {
				LOGGER.warn("[WerewolfAbility] scheduled task failed", ex);
			}
		}
	}

	// ── PACK WOLF RELOAD BLOCK ─────────────────────────────────────────────────
	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		// Cancels server-side joins of tagged pack wolves. Since packCall tags them only after
		// spawning, this refuses them when they would load back into a level.
		if (event.getLevel().m_5776_()) return; // server side only
		if (event.getEntity().m_19880_().contains("ww_pack"))
			event.setCanceled(true);
	}

	// ── FLAG SYNC to client ────────────────────────────────────────────────────
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.side != net.minecraftforge.fml.LogicalSide.SERVER)
			return;
		if (!(event.player instanceof ServerPlayer sp))
			return;
		// The tick counter is checked modulo 5, and 40 is a multiple of 5, so every forced re-send
		// also gets past this check.
		if (sp.f_19797_ % 5 != 0)
			return; // only every 5 ticks
		boolean force = sp.f_19797_ % 40 == 0; // forced re-send every 40 ticks
		syncFlags(sp, force);
	}

	@SubscribeEvent
	public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
		// Forced, so a player rejoining gets their flags even if the bits match the last ones
		// sent.
		if (event.getEntity() instanceof ServerPlayer sp)
			syncFlags(sp, true);
	}

	@SubscribeEvent
	public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		// Clears every per-player map except cooldowns, and discards any pack wolves still in the
		// player's level. Scheduled tasks for the player stay queued.
		UUID id = event.getEntity().m_20148_();
		lastFlags.remove(id);
		lunges.remove(id);
		climbExpiry.remove(id);
		fallGrace.remove(id);
		frenzyExpiry.remove(id);
		partials.remove(id);
		clawBleedReady.remove(id);
		doubleJumpUsed.remove(id);
		buffs.remove(id);
		List<UUID> pack = packs.remove(id);
		if (pack != null && event.getEntity().m_9236_() instanceof ServerLevel lvl)
			for (UUID w : pack) {
				Entity e = lvl.m_8791_(w);
				if (e != null)
					e.m_146870_();
			}
	}

	@SubscribeEvent
	public static void onPlayerClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
		// death/end-portal re-create the player object; live buffs must not carry over
		if (event.getEntity() instanceof ServerPlayer newPlayer) {
			// Only buffs are cleared here. The player keeps the same UUID, so cooldowns and any
			// partials entry stay attached.
			buffs.remove(newPlayer.m_20148_());
			// carry over the selected partial focus
			CompoundTag oldData = event.getOriginal().getPersistentData();
			if (oldData.m_128441_("vampire:partialChoice"))
				newPlayer.getPersistentData().m_128405_("vampire:partialChoice",
						oldData.m_128451_("vampire:partialChoice"));
		}
	}

	@SubscribeEvent
	public static void onStartTracking(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
		// a player that starts tracking a shifted player gets their current shift state
		if (event.getTarget() instanceof ServerPlayer target
				&& event.getEntity() instanceof ServerPlayer viewer) {
			// Sends the target's stored mask and fur bits to the new viewer only, so players
			// coming into range see an existing shift.
			Partial ps = partials.get(target.m_20148_());
			if (ps != null && FLAGS != null)
				FLAGS.send(PacketDistributor.PLAYER.with(() -> viewer),
						new PartialShiftPacket(target.m_19879_(), (ps.mask & 3) | (ps.fur << 2)));
		}
	}

	/**
	 * Bit 1 means allowed, 2 wolf form, 4 strong, 8 hybrid, and all are false when not allowed. A
	 * hybrid werewolf in wolf form without the strong set gives 1 | 2 | 8 = 11. An unchanged value
	 * is sent only when forced.
	 */
	private static void syncFlags(ServerPlayer p, boolean force) {
		boolean allowed = canUse(p);
		boolean wolf = allowed && inWolfForm(p);
		boolean strong = allowed && isStrong(p);
		boolean hybrid = allowed && hasAdv(p, ADV_HYBRID);
		int bits = (allowed ? 1 : 0) | (wolf ? 2 : 0) | (strong ? 4 : 0) | (hybrid ? 8 : 0);
		Integer last = lastFlags.get(p.m_20148_());
		if (!force && last != null && last == bits)
			return;
		lastFlags.put(p.m_20148_(), bits);
		if (FLAGS != null)
			FLAGS.send(PacketDistributor.PLAYER.with(() -> p),
					new FlagPacket(allowed, wolf, strong, hybrid));
	}

	// ── COMMAND ────────────────────────────────────────────────────────────────
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Short names drop the "ww_" prefix, for example "pounce". They feed the argument
		// suggestions, and the prefix is added back before lookup.
		List<String> shortNames = new ArrayList<>();
		for (Ability a : Ability.values())
			shortNames.add(a.key.substring("ww_".length()));

		event.getDispatcher().register(
				Commands.m_82127_("wability")
						.executes(ctx -> {
							ServerPlayer p = ctx.getSource().m_81375_();
							p.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2726 Werewolf Abilities \u2726"));
							p.m_213846_(Component.m_237113_("\u00a77(Use \u00a7f/wability status \u00a77if the wheel tab isn't showing.)"));
							p.m_213846_(Component.m_237113_("\u00a7eHuman form:"));
							for (Ability a : Ability.values())
								if (!a.wolfForm && !a.hybridOnly)
									p.m_213846_(Component.m_237113_("\u00a77/wability \u00a7f" + a.key.substring(3) + " \u00a78- \u00a77" + a.description));
							p.m_213846_(Component.m_237113_("\u00a7eWolf form:"));
							for (Ability a : Ability.values())
								if (a.wolfForm)
									p.m_213846_(Component.m_237113_("\u00a77/wability \u00a7f" + a.key.substring(3) + " \u00a78- \u00a77" + a.description));
							p.m_213846_(Component.m_237113_("\u00a7eHybrid (needs " + ADV_HYBRID + "):"));
							for (Ability a : Ability.values())
								if (a.hybridOnly)
									p.m_213846_(Component.m_237113_("\u00a77/wability \u00a7f" + a.key.substring(3) + " \u00a78- \u00a77" + a.description));
							p.m_213846_(Component.m_237113_("\u00a77/wability partial \u00a7farms|legs|both \u00a78- \u00a77choose what Partial Shift transforms"));
							return 1;
						})
						.then(net.minecraft.commands.Commands.m_82127_("status").executes(ctx -> {
							// Prints each gating advancement, form, focus, fur and active buffs,
							// then forces a flag re-send so a wheel that missed the flags can
							// catch up.
							ServerPlayer p = ctx.getSource().m_81375_();
							boolean lyc = hasAdv(p, ADV_LYCANTHROPY);
							boolean base = hasAdv(p, ADV_VAMPIRE_BASE);
							boolean hyb = hasAdv(p, ADV_HYBRID);
							boolean orig = hasAdv(p, ADV_ORIGINAL_VAMPIRE);
							boolean can = canUse(p);
							p.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2726 Werewolf status \u2726"));
							p.m_213846_(Component.m_237113_("\u00a77" + ADV_LYCANTHROPY + ": " + (lyc ? "\u00a7aYES" : "\u00a7cNO")));
							p.m_213846_(Component.m_237113_("\u00a77" + ADV_VAMPIRE_BASE + ": " + (base ? "\u00a7eYES" : "\u00a7aNO")));
							p.m_213846_(Component.m_237113_("\u00a77" + ADV_HYBRID + ": " + (hyb ? "\u00a7aYES" : "\u00a77NO")));
							p.m_213846_(Component.m_237113_("\u00a77" + ADV_ORIGINAL_VAMPIRE + ": " + (orig ? "\u00a7aYES" : "\u00a77NO")));
							p.m_213846_(Component.m_237113_("\u00a77Wolf form: \u00a7f" + inWolfForm(p)
									+ " \u00a77| Transforming: \u00a7f" + p.getPersistentData().m_128471_(NBT_TRANSFORMING)));
							p.m_213846_(Component.m_237113_("\u00a77Can use werewolf abilities: "
									+ (can ? "\u00a7aYES" : "\u00a7cNO")));
							p.m_213846_(Component.m_237113_("\u00a77Hybrid abilities: " + (hyb && can ? "\u00a7aYES" : "\u00a7cNO")
									+ " \u00a77| Partial Shift focus: \u00a7f" + partName(getChoice(p))
									+ " \u00a77| Active: \u00a7f" + partials.containsKey(p.m_20148_())));
							p.m_213846_(Component.m_237113_("\u00a77Fur: \u00a7f"
									+ (new String[] { "Grey", "Brown", "Black", "Silver" })[furVariant(p)]
									+ " \u00a77(server sees vampire:wolfVariant = '\u00a7f"
									+ p.getPersistentData().m_128461_("vampire:wolfVariant") + "\u00a77')"));
							Map<String, Buff> activeBuffs = buffs.get(p.m_20148_());
							p.m_213846_(Component.m_237113_("\u00a77Active ability buffs: \u00a7f"
									+ (activeBuffs == null || activeBuffs.isEmpty() ? "none"
											: String.join(", ", activeBuffs.keySet()))));
							if (!lyc)
								p.m_213846_(Component.m_237113_("\u00a7cMissing lycanthropy. If you DO have it, the advancement id is wrong \u2014 check the server log for a 'was not found' warning."));
							else if (base && !hyb)
								p.m_213846_(Component.m_237113_("\u00a7cYou are a vampire without the hybrid advancement, so werewolf abilities are locked. Get " + ADV_HYBRID + " (or remove vampire_base)."));
							syncFlags(p, true); // also re-send the client flags
							p.m_213846_(Component.m_237113_("\u00a77Flags re-sent to your client. Reopen the spell wheel."));
							return 1;
						}))
						.then(net.minecraft.commands.Commands.m_82127_("partial")
								.then(net.minecraft.commands.Commands
										.m_82129_("part", com.mojang.brigadier.arguments.StringArgumentType.word())
										.suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(List.of("arms", "legs", "both"), b))
										.executes(ctx -> {
											ServerPlayer p = ctx.getSource().m_81375_();
											if (!hasAdv(p, ADV_HYBRID)) {
												fail(p, "Only hybrids can use Partial Shift.");
												return 0;
											}
											// Case-insensitive. Anything other than arms, legs or
											// both maps to 0 and is rejected.
											String part = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "part").toLowerCase();
											int mask = switch (part) {
												case "arms" -> PART_ARMS;
												case "legs" -> PART_LEGS;
												case "both" -> PART_BOTH;
												default -> 0;
											};
											if (mask == 0) {
												fail(p, "Choose arms, legs or both.");
												return 0;
											}
											setChoice(p, mask);
											return 1;
										})))
						.then(net.minecraft.commands.Commands
								.m_82129_("ability", com.mojang.brigadier.arguments.StringArgumentType.word())
								.suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(shortNames, b))
								.executes(ctx -> {
									ServerPlayer p = ctx.getSource().m_81375_();
									String name = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "ability");
									// The "ww_" prefix is optional, so "/wability pounce" and
									// "/wability ww_pounce" both reach the same ability.
									String key = name.startsWith("ww_") ? name : "ww_" + name;
									if (!isAbilityKey(key)) {
										p.m_213846_(Component.m_237113_("\u00a7cUnknown ability. Use \u00a7f/wability \u00a7cto list them."));
										return 0;
									}
									return castFromWheel(p, key) ? 1 : 0;
								})));
	}

	// ====================================================================
	// CLIENT FLAG (synced so the wheel tab can show/hide)
	// ====================================================================
	public static class ClientWerewolfFlag {
		/**
		 * Written by FlagPacket.handle on the client's work queue and read from other client code,
		 * hence volatile.
		 */
		public static volatile boolean isWerewolf = false;
		public static volatile boolean inWolfForm = false;
		public static volatile boolean isStrong = false;
		public static volatile boolean isHybrid = false; // has vampire:hybrid -> hybrid abilities
	}

	/** Per-entity shift bits received from the server ({@code mask | fur<<2}, 0 = off). */
	public static class ClientPartialShift {
		/**
		 * Entity id to shift bits. Zero removes the entry, so the map only holds shifted entities,
		 * and get returns 0 for everyone else.
		 */
		private static final Map<Integer, Integer> MASKS = new ConcurrentHashMap<>();
		public static int get(int entityId) {
			return MASKS.getOrDefault(entityId, 0);
		}
		static void set(int id, int mask) {
			if (mask == 0)
				MASKS.remove(id);
			else
				MASKS.put(id, mask);
		}
	}

	// ====================================================================
	// NETWORK
	// ====================================================================
	private static final String NET_VERSION = "1";
	/**
	 * Created during static initialisation, so registration happens the first time this class
	 * loads.
	 */
	public static final SimpleChannel FLAGS = createChannel();

	private static SimpleChannel createChannel() {
		// Both sides must report version "1", or the connection refuses the channel.
		SimpleChannel ch = net.minecraftforge.network.NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "werewolf_abilities"),
				() -> NET_VERSION, NET_VERSION::equals, NET_VERSION::equals);
		// Message ids 0 to 3 must match on client and server.
		ch.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
		ch.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode,
				AbilityCastPacket::handle);
		ch.registerMessage(2, PartialShiftPacket.class, PartialShiftPacket::encode, PartialShiftPacket::decode,
				PartialShiftPacket::handle);
		ch.registerMessage(3, DoubleJumpPacket.class, DoubleJumpPacket::encode, DoubleJumpPacket::decode,
				DoubleJumpPacket::handle);
		LOGGER.info("[WerewolfAbility] network channel vampire:werewolf_abilities registered");
		return ch;
	}

	/**
	 * Empty on purpose. Calling it from common setup forces the class to load, and class loading
	 * runs createChannel.
	 */
	static void registerNetwork() { /* channel already created in the static init */ }

	/** Server -> client flag push. */
	public static class FlagPacket {
		final boolean werewolf, wolf, strong, hybrid;
		public FlagPacket(boolean werewolf, boolean wolf, boolean strong, boolean hybrid) {
			this.werewolf = werewolf;
			this.wolf = wolf;
			this.strong = strong;
			this.hybrid = hybrid;
		}
		/**
		 * Four booleans, read back in the same order by decode.
		 */
		static void encode(FlagPacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.werewolf);
			b.writeBoolean(p.wolf);
			b.writeBoolean(p.strong);
			b.writeBoolean(p.hybrid);
		}
		static FlagPacket decode(FriendlyByteBuf b) {
			return new FlagPacket(b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean());
		}
		static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The flag update is queued to the receiving thread's work queue instead of running on
			// the network thread.
			ctx.get().enqueueWork(() -> {
				ClientWerewolfFlag.isWerewolf = p.werewolf;
				ClientWerewolfFlag.inWolfForm = p.wolf;
				ClientWerewolfFlag.isStrong = p.strong;
				ClientWerewolfFlag.isHybrid = p.hybrid;
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server -> tracking clients: a player's shift state, {@code mask | fur<<2} (0 = off). */
	public static class PartialShiftPacket {
		final int entityId;
		final int mask;
		public PartialShiftPacket(int entityId, int mask) {
			this.entityId = entityId;
			this.mask = mask;
		}
		static void encode(PartialShiftPacket p, FriendlyByteBuf b) {
			b.m_130130_(p.entityId);
			// The bits are written as one byte. Values reach at most 15, so the signed byte read
			// back is the same number.
			b.writeByte(p.mask);
		}
		static PartialShiftPacket decode(FriendlyByteBuf b) {
			return new PartialShiftPacket(b.m_130242_(), b.readByte());
		}
		static void handle(PartialShiftPacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> ClientPartialShift.set(p.entityId, p.mask));
			ctx.get().setPacketHandled(true);
		}
	}

	/** Client -> server: double-jump while a shift with legs is active. */
	public static class DoubleJumpPacket {
		/**
		 * Carries no payload. Only the sender identity matters.
		 */
		static void encode(DoubleJumpPacket p, FriendlyByteBuf b) {}
		static DoubleJumpPacket decode(FriendlyByteBuf b) {
			return new DoubleJumpPacket();
		}
		static void handle(DoubleJumpPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			// The sender is taken from the network context before the work is queued, and the
			// lambda skips a null sender.
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				if (sender != null)
					serverDoubleJump(sender);
			});
			c.setPacketHandled(true);
		}
	}

	/**
	 * Requires a shift with legs and rejects the listed player states. Set.add lets only one jump
	 * through until tickPartials clears the flag on ground, in water or on a ladder. The method
	 * sets no velocity: it zeroes fall distance and plays sound and particles.
	 */
	private static void serverDoubleJump(ServerPlayer p) {
		Partial ps = partials.get(p.m_20148_());
		if (ps == null || (ps.mask & PART_LEGS) == 0)
			return; // not shifted with legs
		if (!p.m_6084_() || p.m_5833_() || p.m_20159_() || p.m_21255_()
				|| p.m_150110_().f_35935_ || p.m_20069_() || p.m_20077_())
			return;
		if (!doubleJumpUsed.add(p.m_20148_()))
			return; // one per airtime
		p.f_19789_ = 0;
		ServerLevel level = p.m_284548_();
		level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12317_,
				SoundSource.PLAYERS, 0.7f, 1.5f);
		level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12623_,
				SoundSource.PLAYERS, 0.35f, 1.7f);
		// kick-off particles at the feet
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 14, 0.3, 0.05, 0.3, 0.06);
		level.m_8767_(ParticleTypes.f_123759_, p.m_20185_(), p.m_20186_() + 0.05, p.m_20189_(), 6, 0.25, 0.02, 0.25, 0.04);
	}

	/** Client -> server: "use this werewolf ability". */
	public static class AbilityCastPacket {
		final String key;
		public AbilityCastPacket(String key) { this.key = key; }
		/**
		 * The key is capped at 64 characters on both encode and decode, well above the longest
		 * ability key.
		 */
		static void encode(AbilityCastPacket p, FriendlyByteBuf b) { b.m_130072_(p.key, 64); }
		static AbilityCastPacket decode(FriendlyByteBuf b) { return new AbilityCastPacket(b.m_130136_(64)); }
		static void handle(AbilityCastPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				// Keys are checked again on the server, so an unknown key from a client is dropped
				// silently.
				if (sender != null && isAbilityKey(p.key)) castFromWheel(sender, p.key);
			});
			c.setPacketHandled(true);
		}
	}

	/**
	 * Subscribes on the mod bus, where the common setup event fires, unlike the outer class's
	 * game-bus handlers.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
	    @SubscribeEvent
	    public static void onCommonSetup(FMLCommonSetupEvent e) {
	        e.enqueueWork(WerewolfAbilitySystem::registerNetwork);
	    }
	}
}
