/*
 * Runs the server-side passive rules for players who hold the vampire base advancement, driven
 * entirely by Forge event subscriptions. Each player tick counts down per-player timers, refreshes
 * age-scaled buffs every 20 ticks and, unless the player is a heretic, counts continuous sun
 * exposure into escalating burn tiers. The attack and damage handlers block undead aggression,
 * turn stake hits into a graded kill check, and clamp ordinary lethal damage so health stops at
 * 0.5. Per-player runtime state lives in static UUID-keyed maps shared by these handlers, while
 * the sire tick and ritual regen suppression are kept in the player's persistent NBT. Every death
 * path through incinerateVampire strips the bloodline advancements and forces keepInventory for
 * that death, then restores the rule on respawn or logout.
 */
package net.mcreator.vampire.procedures;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.vampire.VampireAccessories;
import net.mcreator.vampire.eventhandlers.AttributeBuffs;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * VampirePassiveSystem
 * <p>
 * Handles all passive vampire mechanics:
 * - Passive strength, speed, resistance, regen, jump boost
 * - Sun damage with escalating tiers the longer the vampire stays exposed
 * - Undead mob hostility (vampires cannot be targeted by undead mobs)
 * - Stake tiers (normal, white oak, red oak) matched to the vampire's bloodline
 * - Override kill mechanic (hit at ≤5 hearts with right stake for 65% instant incineration)
 * - Vampire age-based combat bonuses (scale from Fledgling → Ancient Vampire)
 * - Vampire self-stake (/selfstake command) and age report (/vampireage command)
 * - Tribrid Vampire bonus tier (Original Vampire ability track + +1 combat bonus)
 * - Augustine Virus (counts as the maximum age tier; ignores true age)
 * - Hit-based regen suppression: 10+ hits in 8 seconds suppresses regen 10s, slows 15s
 * - Daylight ring protection, which can be suppressed by a candle ritual
 * <p>
 * Heretic integration:
 * - Heretic vampires ignore sun damage entirely
 */
@Mod.EventBusSubscriber
public class VampirePassiveSystem {

	// ── Regen amplifiers ──────────────────────────────────────────────────────
	private static final int REGEN_NORMAL_AMPLIFIER = 2;
	/**
	 * Used only while regen is slowed and not fully suppressed. The base regen amplifier then
	 * drops from 2 to 0, and the age bonus is still added on top.
	 */
	private static final int REGEN_SLOW_AMPLIFIER = 0;

	// ── Stat amplifier values (0-indexed; actual level = value + 1) ──────────
	private static final int STRENGTH_AMPLIFIER = 0;
	private static final int RESIST_AMPLIFIER = 0;
	private static final int SPEED_AMPLIFIER = 0;
	private static final int JUMP_AMPLIFIER = 0;

	// ── Original Vampire effect amplifiers (0-indexed) ───────────────────────
	private static final int ORIG_REGEN_NORMAL_AMPLIFIER = 4;
	/**
	 * Original and Tribrid vampires read this set instead of the base one, with the age and
	 * tribrid bonuses added on top. For example, an Ancient Tribrid gets strength 2 + 4 + 1 = 7,
	 * which is passed to AttributeBuffs as level 8.
	 */
	private static final int ORIG_REGEN_SLOW_AMPLIFIER = 2;
	private static final int ORIG_STRENGTH_AMPLIFIER = 2;
	private static final int ORIG_RESIST_AMPLIFIER = 1;
	private static final int ORIG_SPEED_AMPLIFIER = 2;
	private static final int ORIG_JUMP_AMPLIFIER = 3;

	/**
	 * Added to every Original-track combat amplifier, for Tribrids only, and shown in /vampireage.
	 * It does not touch the regeneration amplifier.
	 */
	private static final int TRIBRID_COMBAT_BONUS = 1;

	/**
	 * Buffs are re-applied every 20 ticks but last 60, so each refresh lands well before the
	 * previous one runs out. A single missed refresh therefore leaves no gap.
	 */
	private static final int BUFF_REFRESH_INTERVAL = 20;
	private static final int BUFF_DURATION_TICKS = 60;
	private static final String PASSIVE_BUFF_GROUP = "vamp_passive";
	/**
	 * Persistent-NBT key holding the world tick from which age is counted. It is written on the
	 * first age lookup and removed on incineration, so a player who is turned again starts over at
	 * day 0.
	 */
	private static final String NBT_SIRE_TICK = "vampire:sire_tick";
	/**
	 * Age in days is the elapsed tick count divided by this value and truncated, so 47,999 elapsed
	 * ticks still count as 1 day.
	 */
	private static final long TICKS_PER_DAY = 24000L;

	// ── Age tier thresholds (in game days) and combat bonuses ─────────────────
	// Scale: Fledgling → Young Vampire → Vampire → Elder Vampire → Ancient Vampire
	private static final long[] AGE_TIER_DAY_THRESHOLDS = { 0L, 3L, 10L, 30L, 100L };
	/**
	 * The names, thresholds and combat bonus tables are index-aligned: a tier index taken from one
	 * table is used directly on the others, so all three must keep the same length.
	 */
	private static final String[] AGE_TIER_NAMES = { "Fledgling", "Young Vampire", "Vampire", "Elder Vampire",
			"Ancient Vampire" };
	// Base combat bonus (on top of whatever track/advancement grants)
	private static final int[] AGE_COMBAT_BONUS = { 0, 1, 2, 3, 4 };

	// ── Hit-based regen suppression: 10+ hits in 8 seconds suppresses regen ──
	private static final int HIT_THRESHOLD = 10;
	/**
	 * 160 ticks is 8 seconds at 20 ticks per second. Hits older than this are pruned on each
	 * player tick.
	 */
	private static final int HIT_WINDOW_TICKS = 160;
	private static final int REGEN_SUPPRESS_TICKS = 200;
	/**
	 * When the hit threshold trips, the slow timer is set to suppress plus slow, 200 + 300 = 500
	 * ticks. It only counts as slowed once suppression has ended, so regen is off for 10 seconds
	 * and then reduced for the next 15.
	 */
	private static final int REGEN_SLOW_TICKS = 300;

	// ── Sun damage (checked every 20 ticks, escalating tiers) ────────────────
	private static final int SUN_TICK_INTERVAL = 20;
	private static final float[] SUN_DAMAGE_TIERS = { 1.5F, 2.5F, 3.5F, 5.0F };
	/**
	 * Each entry is the exposed-check count at which a damage tier begins, index-aligned with
	 * SUN_DAMAGE_TIERS. Counts 1 to 3 deal 1.5, 4 to 7 deal 2.5, 8 to 12 deal 3.5, and 13 onward
	 * deal 5.0 per check.
	 */
	private static final int[] SUN_TIER_SECONDS = { 0, 4, 8, 13 };

	// ── Death clamp: vampires never die from a normal kill ────────────────────
	// Floor at 0.5 hp so the player is weakened but not eliminated by ordinary damage.
	private static final float MIN_HEALTH_AFTER_SAVE = 0.5F;

	/**
	 * Damage message ids handled as fire. They are clamped like ordinary damage unless hit-based
	 * regen suppression is active.
	 */
	private static final Set<String> FIRE_DAMAGE_SOURCES = Set.of("inFire", "onFire", "lava");

	// ── Override kill constants ───────────────────────────────────────────────
	private static final Set<String> LETHAL_DAMAGE_SOURCES = Set.of("stake", "white_oak_stake", "red_oak_stake");
	/**
	 * Health is measured in half-hearts, so 5 hearts is 10 health. The check uses <=, so a victim
	 * at exactly 10 still qualifies for the kill roll.
	 */
	private static final float STAKE_KILL_THRESHOLD_HP = 5.0F * 2.0F;
	/**
	 * Compared against a float roll from the victim's random source. A roll below 0.65 incinerates
	 * the victim; any other roll only grazes.
	 */
	private static final float STAKE_KILL_BASE_CHANCE = 0.65F;

	// ── Advancement IDs ──────────────────────────────────────────────────────
	private static final ResourceLocation VAMPIRE_ADVANCEMENT = new ResourceLocation("vampire", "vampire_base");
	private static final ResourceLocation ORIGINAL_ADVANCEMENT = new ResourceLocation("vampire", "original_vampire");
	private static final ResourceLocation NATURES_REJECT_ADV = new ResourceLocation("vampire", "natures_reject");
	private static final ResourceLocation BLOODLINE_KNOWLEDGE_ADV = new ResourceLocation("vampire",
			"bloodline_knowledge");
	private static final ResourceLocation LYCANTHROPY_ADV = new ResourceLocation("vampire", "lycanthropy");
	private static final ResourceLocation HYBRID_ADV = new ResourceLocation("vampire", "hybrid");
	private static final ResourceLocation TRIBRID_ADV = new ResourceLocation("vampire", "tribrid");

	// ── Item IDs ─────────────────────────────────────────────────────────────
	private static final ResourceLocation DAYLIGHT_RING_ID = new ResourceLocation("vampire", "daylight_ring");
	/**
	 * Stakes are recognised only by these registry ids, both in the main hand and when scanning
	 * the inventory.
	 */
	private static final ResourceLocation STAKE_ID = new ResourceLocation("vampire", "stake");
	private static final ResourceLocation WHITE_OAK_STAKE_ID = new ResourceLocation("vampire", "white_oak_stake");
	private static final ResourceLocation RED_OAK_STAKE_ID = new ResourceLocation("vampire", "red_oak_stake");

	/**
	 * Looked up in the effect registry on every check. If the id is not registered, the virus
	 * counts as absent and the refresh does nothing.
	 */
	private static final ResourceLocation AUGUSTINE_VIRUS_EFFECT = new ResourceLocation("vampire", "augustine_virus");
	/**
	 * Persistent-NBT key for the tick at which ritual regen suppression ends. A value of 0 or less
	 * means inactive, and the tick handler removes the key once the world tick reaches it.
	 */
	private static final String NBT_REGEN_SUPPRESSED = "vampire:regen_suppressed";

	// ── Hit record ────────────────────────────────────────────────────────────
	private static final class HitRecord {
		/**
		 * Holds the world tick the hit landed on and the amount the damage event reported. The
		 * tick drives pruning, and the amount feeds getRecentDamageTaken.
		 */
		final long tick;
		final float damage;

		HitRecord(long tick, float damage) {
			this.tick = tick;
			this.damage = damage;
		}
	}

	// ── Runtime state ─────────────────────────────────────────────────────────
	private static final Map<UUID, Integer> sunTickCounter = new HashMap<>();
	/**
	 * Number of consecutive sun checks spent exposed. It is reset to 0 on any check made in shade,
	 * with a working ring or while dashing, and it is removed for heretics.
	 */
	private static final Map<UUID, Integer> sunBurnSeconds = new HashMap<>();
	/**
	 * Counts ticks up to the next buff refresh. It is removed with the rest of the runtime state
	 * on incineration.
	 */
	private static final Map<UUID, Integer> buffTickCounter = new HashMap<>();

	/**
	 * Hits kept per player for the 8-second window. The list is pruned in onPlayerTick and cleared
	 * whenever the threshold trips.
	 */
	private static final Map<UUID, List<HitRecord>> recentHits = new HashMap<>();
	/**
	 * These countdowns are in ticks. They are decremented once per player tick and floored at 0.
	 */
	private static final Map<UUID, Integer> regenSuppressTimer = new HashMap<>();
	private static final Map<UUID, Integer> regenSlowTimer = new HashMap<>();

	/**
	 * Players who are mid-incineration. onLivingDamage skips them, so the finishing damage is not
	 * clamped.
	 */
	private static final Set<UUID> incineratingPlayers = new HashSet<>();

	/** keepInventory as it was before an incineration death, put back once that player respawns. */
	private static final Map<UUID, Boolean> keepInventoryAfterRespawn = new HashMap<>();

	/**
	 * Set while a stake hit deals its own damage, so the LivingAttackEvent that hurt posts passes
	 * through onLivingAttack instead of re-entering it.
	 */
	private static boolean stakeDamage = false;

	// ─────────────────────────────────────────────────────────────────────────
	// Commands
	// ─────────────────────────────────────────────────────────────────────────

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Neither command sets a permission requirement. The player lookup and the handler sit
		// inside one try, so any exception, including one from a non-player source, sends the same
		// message and makes the command return 0.
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

		dispatcher.register(
				LiteralArgumentBuilder.<CommandSourceStack>literal("selfstake").executes(ctx -> {
					CommandSourceStack source = ctx.getSource();
					try {
						ServerPlayer player = source.m_81375_();
						handleSelfStake(player);
						return 1;
					} catch (Exception e) {
						source.m_81352_(Component.m_237113_("§cYou must be a player to use this command."));
						return 0;
					}
				}));

		dispatcher.register(
				LiteralArgumentBuilder.<CommandSourceStack>literal("vampireage").executes(ctx -> {
					CommandSourceStack source = ctx.getSource();
					try {
						ServerPlayer player = source.m_81375_();
						handleVampireAge(player);
						return 1;
					} catch (Exception e) {
						source.m_81352_(Component.m_237113_("§cYou must be a player to use this command."));
						return 0;
					}
				}));
	}

	// ── /selfstake ────────────────────────────────────────────────────────────
	// Any vampire can use /selfstake. The stake in hand must match their tier.
	// On success: vampirism stripped and full incineration triggered.

	private static void handleSelfStake(ServerPlayer player) {
		// The checks run in order: vampire, holding any stake, stake strong enough. Each failure
		// sends its own message and returns before anything is changed.
		if (!hasVampireAdvancement(player)) {
			player.m_213846_(Component.m_237113_("§7You are not a vampire. There is nothing to end."));
			return;
		}

		StakeType heldStake = getHeldStakeType(player);
		if (heldStake == StakeType.NONE) {
			player.m_213846_(Component.m_237113_("§cYou must be holding a stake to use this command."));
			return;
		}

		StakeType required = getRequiredStakeType(player);

		// A stronger wood than required still passes, so a Red Oak stake works for every
		// bloodline.
		if (!isStakeSufficient(heldStake, required)) {
			sendWrongStakeMessage(player, heldStake, required);
			return;
		}

		player.m_213846_(Component.m_237113_("§4§l✦ You drive the stake through your own heart... ✦"));
		player.m_213846_(Component.m_237113_("§8The darkness leaves you. It is finally over."));

		// From here on the shared pipeline consumes the held stake, strips the advancements and
		// kills the player.
		incinerateVampire(player);
	}

	// ── /vampireage ───────────────────────────────────────────────────────────

	private static void handleVampireAge(ServerPlayer player) {
		if (!hasVampireAdvancement(player)) {
			player.m_213846_(Component.m_237113_("§7You are not a vampire."));
			return;
		}

		// Augustine Virus: treat the vampire as the maximum age tier
		boolean virus = hasAugustineVirus(player);
		// With the virus, the reported age is the top tier's threshold of 100 days rather than
		// elapsed time. The line about the next tier is also skipped.
		int tier;
		long ageDays;

		if (virus) {
			tier = AGE_TIER_DAY_THRESHOLDS.length - 1;
			ageDays = AGE_TIER_DAY_THRESHOLDS[tier];
		} else {
			ageDays = getVampireAgeDays(player);
			tier = getAgeTierIndex(ageDays);
		}

		String tierName = AGE_TIER_NAMES[tier];
		int combatBonus = AGE_COMBAT_BONUS[tier];
		// The regen bonus is tier / 2, so Fledgling and Young Vampire get +0, Vampire and Elder
		// Vampire get +1, and Ancient Vampire gets +2.
		int regenBonus = getRegenAgeBonus(tier);
		boolean isOriginal = hasOriginalVampireAdvancement(player);
		boolean isTribridPlayer = isTribrid(player);
		// Tribrid is tested first, so a Tribrid who also holds the Original advancement is
		// labelled Tribrid.
		String bloodlineLabel = isTribridPlayer ? "§6Tribrid Vampire"
				: isOriginal ? "§dOriginal Vampire" : "§7Turned Vampire";

		player.m_213846_(Component.m_237113_("§5§l✦ Vampiric Age ✦"));
		player.m_213846_(Component.m_237113_("§7Bloodline: " + bloodlineLabel));

		if (virus) {
			player.m_213846_(Component.m_237113_(
					"§c⚠ Augustine Virus §8— fighting as a fully aged (" + tierName + "§8) vampire regardless of true age."));
		} else {
			player.m_213846_(Component.m_237113_(
					"§7Age: §f" + ageDays + (ageDays == 1L ? " day " : " days ") + "§8(" + tierName + "§8)"));
		}

		player.m_213846_(Component.m_237113_(
				"§7Age Bonus: §a+" + combatBonus + " §7combat, §a+" + regenBonus + " §7regeneration"));

		if (isTribridPlayer) {
			player.m_213846_(Component.m_237113_("§7Tribrid Bonus: §a+" + TRIBRID_COMBAT_BONUS + " §7combat (on top of Original)"));
		}

		// Worked example: 12 days is tier 2, Vampire, whose threshold is 10. The next threshold is
		// 30, so 18 days remain. The max keeps the count from going negative.
		if (!virus && tier < AGE_TIER_NAMES.length - 1) {
			long nextThreshold = AGE_TIER_DAY_THRESHOLDS[tier + 1];
			long daysToGo = Math.max(nextThreshold - ageDays, 0L);
			player.m_213846_(Component.m_237113_(
					"§8" + daysToGo + " day" + (daysToGo == 1L ? "" : "s") + " until you become " + AGE_TIER_NAMES[tier + 1] + "."));
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Player tick
	// ─────────────────────────────────────────────────────────────────────────

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only the END phase on the server side is handled, so each vampire is processed once per
		// tick.
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		if (player.m_9236_().m_5776_())
			return;

		if (!(player instanceof ServerPlayer serverPlayer))
			return;
		if (!hasVampireAdvancement(serverPlayer))
			return;

		UUID id = serverPlayer.m_20148_();
		long currentTick = serverPlayer.m_9236_().m_46467_();
		boolean isOriginal = hasOriginalVampireAdvancement(serverPlayer);
		boolean isTribridPlayer = isTribrid(serverPlayer);
		boolean hasAugustineVirus = hasAugustineVirus(serverPlayer);

		// Determine effective age tier (Augustine Virus overrides true age)
		int ageTier;
		// The virus forces tier index 4 without reading the sire tick. A player with the virus
		// therefore does not start the age counter on this path.
		if (hasAugustineVirus) {
			ageTier = AGE_TIER_DAY_THRESHOLDS.length - 1;
			long ageDays = AGE_TIER_DAY_THRESHOLDS[ageTier];
		} else {
			long ageDays = getVampireAgeDays(serverPlayer);
			ageTier = getAgeTierIndex(ageDays);
		}
		int combatAge = AGE_COMBAT_BONUS[ageTier];
		int regenAge = getRegenAgeBonus(ageTier);

		// Timers are decremented before they are read, so a timer set to 200 by a hit reads 199 on
		// the next tick and reaches 0 after 200 ticks.
		int suppress = Math.max(regenSuppressTimer.getOrDefault(id, 0) - 1, 0);
		int slow = Math.max(regenSlowTimer.getOrDefault(id, 0) - 1, 0);
		regenSuppressTimer.put(id, suppress);
		regenSlowTimer.put(id, slow);

		// Ritual-based regen suppression (expiry tick stored in NBT)
		long ritualRegenExpiry = serverPlayer.getPersistentData().m_128454_(NBT_REGEN_SUPPRESSED);
		boolean ritualRegenSuppressed = false;
		// Once the world tick reaches the expiry, the key is removed, so later ticks see 0 and
		// skip the comparison.
		if (ritualRegenExpiry > 0L) {
			if (currentTick < ritualRegenExpiry) {
				ritualRegenSuppressed = true;
			} else {
				serverPlayer.getPersistentData().m_128473_(NBT_REGEN_SUPPRESSED);
			}
		}

		// Full suppression takes priority. While either suppression source is active, regen is
		// removed outright; the slowed state only applies after both have ended.
		boolean regenFullySuppressed = suppress > 0 || ritualRegenSuppressed;
		boolean regenSlowed = slow > 0 && !regenFullySuppressed;

		// Prune stale hit records outside the window
		recentHits.computeIfAbsent(id, k -> new ArrayList<>())
				.removeIf(h -> currentTick - h.tick > HIT_WINDOW_TICKS);

		// Buff refresh every second
		buffTickCounter.merge(id, 1, Integer::sum);
		// The counter reaches 20 every 20 ticks and is then reset, so buffs and the virus refresh
		// run once per second for each player.
		if (buffTickCounter.get(id) >= BUFF_REFRESH_INTERVAL) {
			buffTickCounter.put(id, 0);
			applyVampireBuffs(serverPlayer, regenFullySuppressed, regenSlowed, isOriginal, isTribridPlayer, combatAge,
					regenAge);
			// Refresh Augustine Virus duration so it never naturally expires
			if (hasAugustineVirus) {
				// The virus is re-applied for 60 ticks every 20 ticks, keeping its current
				// amplifier. Its remaining time therefore stays at roughly 40 ticks or more.
				refreshAugustineVirus(serverPlayer);
			}
		}

		// Heretic vampires are immune to sun damage
		if (HereticSystem.isHeretic(serverPlayer)) {
			// Returning here skips the sun counter entirely, so a heretic's sunTickCounter stays
			// at whatever value it last had.
			sunBurnSeconds.remove(id);
			return;
		}

		sunTickCounter.merge(id, 1, Integer::sum);
		if (sunTickCounter.get(id) >= SUN_TICK_INTERVAL) {
			sunTickCounter.put(id, 0);
			// Each check counts as one burn second. Dashing, shade or a working daylight ring at
			// the moment of the check resets the streak to 0, so exposure must be unbroken to
			// climb the tiers.
			boolean isDashing = VampireDashSystem.isPlayerDashing(id);
			boolean exposedToSun = isExposedToSun(serverPlayer);
			boolean hasRing = hasDaylightRing(serverPlayer);
			if (!isDashing && exposedToSun && !hasRing) {
				// The count is incremented before burning, so the first exposed check passes 1 and
				// lands in tier 0.
				int burnSecs = sunBurnSeconds.getOrDefault(id, 0) + 1;
				sunBurnSeconds.put(id, burnSecs);
				burnInSun(serverPlayer, burnSecs);
			} else if (sunBurnSeconds.getOrDefault(id, 0) > 0) {
				sunBurnSeconds.put(id, 0);
			}
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Undead hostility
	// ─────────────────────────────────────────────────────────────────────────

	private static boolean isUndead(LivingEntity entity) {
		// Compares the entity's mob type to one fixed MobType constant. The targeting and attack
		// handlers below use this to decide which mobs leave vampires alone.
		return entity.m_6336_() == MobType.f_21641_;
	}

	/**
	 * Cancelling the target change means an undead mob never switches onto a vampire player
	 * through this event. Non-player and non-vampire targets pass through untouched.
	 */
	@SubscribeEvent
	public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
		if (!(event.getEntity() instanceof Mob mob))
			return;
		if (!isUndead(mob))
			return;
		if (!(event.getNewTarget() instanceof ServerPlayer targetPlayer))
			return;
		if (!hasVampireAdvancement(targetPlayer))
			return;
		event.setCanceled(true);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Attack interception
	// ─────────────────────────────────────────────────────────────────────────

	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		// Undead → vampire: block
		if (event.getEntity() instanceof ServerPlayer victim) {
			// Non-vampire player victims leave here, which also skips the stake logic below for
			// them. An undead attack on a vampire is cancelled, and if that mob was targeting the
			// victim its target is cleared so it stops pursuing.
			if (!hasVampireAdvancement(victim))
				return;
			if (event.getSource().m_7639_() instanceof LivingEntity attackerEntity && isUndead(attackerEntity)) {
				event.setCanceled(true);
				if (attackerEntity instanceof Mob mob && mob.m_5448_() == victim) {
					mob.m_6710_(null);
				}
				return;
			}
		}

		// Player attacker → vampire victim: override kill system
		if (stakeDamage)
			return;
		// Second stage: only a vampire player hit by another player holding a stake reaches the
		// kill logic. The stakeDamage guard comes first, so the hurt calls below pass straight
		// through.
		if (!(event.getEntity() instanceof ServerPlayer victim))
			return;
		if (!hasVampireAdvancement(victim))
			return;
		if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker))
			return;

		StakeType heldStake = getHeldStakeType(attacker);
		if (heldStake == StakeType.NONE)
			return;

		// Once a stake is held, the original hit is always cancelled. Any damage dealt from here
		// on comes from the explicit hurt calls.
		event.setCanceled(true);

		StakeType required = getRequiredStakeType(victim);
		// With the wrong wood, the victim gets the wrong-stake feedback, including the
		// under-half-health effect, and takes no damage from this hit.
		if (!isStakeSufficient(heldStake, required)) {
			sendWrongStakeMessage(victim, heldStake, required);
			if (victim.m_9236_() instanceof ServerLevel level) {
				level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.2F, 0.5F);
				Vec3 pos = victim.m_20182_();
				level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 12, 0.3, 0.3, 0.3, 0.1);
			}
			return;
		}

		float victimHp = victim.m_21223_();
		// Worked example at 8 health: a roll of 0.4 incinerates the victim, while a roll of 0.9
		// deals 7.5 damage and leaves the victim at 0.5.
		if (victimHp <= STAKE_KILL_THRESHOLD_HP) {
			float roll = victim.m_217043_().m_188501_();
			if (roll < STAKE_KILL_BASE_CHANCE) {
				attacker.m_213846_(Component.m_237113_("§4§l✦ You drove the stake through their heart. They are no more. ✦"));
				victim.m_213846_(Component.m_237113_("§4§l✦ The stake pierces your heart. The darkness ends here. ✦"));

				if (victim.m_20194_() != null) {
					// Incineration is handed to the victim's server to run, and only when that
					// server reference is present. The attacker's stake is consumed inside that
					// task.
					victim.m_20194_().execute(() -> incinerateVampireByAttacker(victim, attacker));
				}
			} else {
				stakeDamage = true;
				// Damage equal to current health minus 0.5 aims to leave half a heart. The hurt
				// still passes through onLivingDamage, where the player attack counts as a
				// physical hit and the death clamp applies.
				victim.m_6469_(victim.m_9236_().m_269111_().m_269075_(attacker), victimHp - MIN_HEALTH_AFTER_SAVE);
				stakeDamage = false;
				attacker.m_213846_(Component.m_237113_("§6⚠ The stake grazed their heart — they still cling to the night."));
				victim.m_213846_(Component.m_237113_("§c⚠ The stake nearly found your heart. You barely survive."));

				if (victim.m_9236_() instanceof ServerLevel level) {
					Vec3 pos = victim.m_20182_();
					level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 1.5F, 0.6F);
					level.m_8767_(ParticleTypes.f_123798_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 0.3, 0.3, 0.3, 0.1);
				}
			}
		} else {
			// Above 10 health the stake deals a flat 4 and never rolls for the kill. For example,
			// 14 health drops to 10 before any reductions, which puts the victim in range for the
			// next stake hit.
			stakeDamage = true;
			victim.m_6469_(victim.m_9236_().m_269111_().m_269075_(attacker), 4.0F);
			stakeDamage = false;
			attacker.m_213846_(Component.m_237113_("§6⚠ They are too strong right now — weaken them to 5 hearts or below first."));
			victim.m_213846_(Component.m_237113_("§e⚠ Someone tried to stake you, but you are too strong to be felled this way."));
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Fall damage — vampires never take fall damage
	// Original Vampires receive a speed and strength buff on a fall over 5 blocks.
	// ─────────────────────────────────────────────────────────────────────────

	/**
	 * Cancels all fall damage for vampires. On a fall over 5 blocks,
	 * Original Vampires also receive a speed and strength buff for 60 ticks.
	 */
	@SubscribeEvent
	public static void onFallDamage(LivingFallEvent event) {
		// Only the Original advancement is checked for the landing buff, so a Tribrid without it
		// gets no buff. The buff uses its own group name, separate from the passive group that is
		// refreshed every second.
		if (!(event.getEntity() instanceof ServerPlayer serverPlayer))
			return;
		if (!hasVampireAdvancement(serverPlayer))
			return;

		// Always cancel — vampires are immune to fall damage
		event.setCanceled(true);

		// Original Vampires get a landing buff on a fall over 5 blocks
		if (hasOriginalVampireAdvancement(serverPlayer) && event.getDistance() > 5.0F) {
			// Speed and strength level 4 for 60 ticks
			AttributeBuffs.Buff landing = AttributeBuffs.begin(serverPlayer, "vamp_landing", BUFF_DURATION_TICKS);
			AttributeBuffs.speed(serverPlayer, landing, "vamp_landing", 4);
			AttributeBuffs.strength(serverPlayer, landing, "vamp_landing", 4);

			if (serverPlayer.m_9236_() instanceof ServerLevel level) {
				Vec3 pos = serverPlayer.m_20182_();

				// ── Landing impact particles around the feet ─────────────────────
				level.m_8767_(ParticleTypes.f_123783_,
						pos.f_82479_, pos.f_82480_ + 0.05, pos.f_82481_, 40,
						1.2, 0.05, 1.2, 0.06);

				level.m_8767_(ParticleTypes.f_123755_,
						pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 8,
						0.6, 0.1, 0.6, 0.01);

				level.m_8767_(ParticleTypes.f_123746_,
						pos.f_82479_, pos.f_82480_ + 0.05, pos.f_82481_, 6,
						0.5, 0.05, 0.5, 0.02);

				// Landing impact sound — low pitch
				level.m_5594_(null, serverPlayer.m_20183_(),
						SoundEvents.f_12445_,
						SoundSource.PLAYERS, 1.8F, 0.5F);
			}
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Damage interception
	// ─────────────────────────────────────────────────────────────────────────

	@SubscribeEvent
	public static void onLivingDamage(LivingDamageEvent event) {
		// The checks run in order and the first match wins: players being incinerated and
		// non-vampires pass untouched; sunlight fire, stake sources and venom-magic pass
		// unclamped; fall damage is cancelled; fire is clamped unless hit suppression is active;
		// anything else is tracked if physical and then clamped.
		if (!(event.getEntity() instanceof ServerPlayer serverPlayer))
			return;

		UUID id = serverPlayer.m_20148_();
		if (incineratingPlayers.contains(id))
			return;
		if (!hasVampireAdvancement(serverPlayer))
			return;

		String msgId = event.getSource().m_19385_();
		long currentTick = serverPlayer.m_9236_().m_46467_();

		// Fire from sun exposure without a daylight ring is not clamped
		if (msgId.equals("inFire") && !hasDaylightRing(serverPlayer) && isExposedToSun(serverPlayer)) {
			return;
		}

		// Stake damage is not clamped
		if (LETHAL_DAMAGE_SOURCES.contains(msgId))
			return;

		// Vampires are completely immune to fall damage
		if (msgId.equals("fall")) {
			event.setCanceled(true);
			return;
		}

		// Fire/lava: not clamped during regen suppression, otherwise clamp
		if (FIRE_DAMAGE_SOURCES.contains(msgId)) {
			// Only the hit-based timer is read here. Ritual regen suppression does not unclamp
			// fire.
			int suppressLeft = regenSuppressTimer.getOrDefault(id, 0);
			if (suppressLeft > 0)
				return; // regen suppressed: let them burn down
			applyDeathClamp(event, serverPlayer);
			return;
		}

		// Magic damage while venomed is not clamped for non-Originals
		if (msgId.equals("magic") && WerewolfVenomSystem.isVenomed(serverPlayer)
				&& !hasOriginalVampireAdvancement(serverPlayer)) {
			return;
		}

		// Physical hit tracking
		if (isPhysicalHit(msgId)) {
			// Each hit is appended with the current tick. On the 10th hit inside the window, both
			// timers are set and the list is cleared, so the next trigger needs 10 fresh hits.
			List<HitRecord> hits = recentHits.computeIfAbsent(id, k -> new ArrayList<>());
			hits.add(new HitRecord(currentTick, event.getAmount()));

			if (hits.size() >= HIT_THRESHOLD) {
				regenSuppressTimer.put(id, REGEN_SUPPRESS_TICKS);
				regenSlowTimer.put(id, REGEN_SUPPRESS_TICKS + REGEN_SLOW_TICKS);
				hits.clear();
			}
		}

		applyDeathClamp(event, serverPlayer);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Incineration
	// ─────────────────────────────────────────────────────────────────────────

	private static void incinerateVampire(ServerPlayer player) {
		// On a non-server level the method returns before anything is recorded, so nothing is
		// stripped or consumed there.
		if (!(player.m_9236_() instanceof ServerLevel level))
			return;

		UUID id = player.m_20148_();
		// The player is added before any damage, so onLivingDamage lets the fatal hit through
		// unclamped. The finally block removes the player even if a step throws.
		incineratingPlayers.add(id);

		try {
			// Clear the sire tick so age restarts if the player is turned again
			CompoundTag pData = player.getPersistentData();
			pData.m_128473_(NBT_SIRE_TICK);

			// The advancements are revoked before the fatal hit, so the player is no longer a
			// vampire when that damage is processed.
			stripVampirism(player);
			AttributeBuffs.endAll(player);

			if (VampireDashSystem.isPlayerDashing(id)) {
				VampireDashSystem.cancelDashOnDeath(player);
			}

			// Consume one stake from the main hand
			ItemStack mainHand = player.m_21205_();
			// At most one stake is removed, and only if the main-hand item is one of the three
			// stakes. For kills by an attacker, the attacker's stake is consumed separately
			// beforehand.
			if (!mainHand.m_41619_()) {
				ResourceLocation key = ForgeRegistries.ITEMS.getKey(mainHand.m_41720_());
				if (key != null && (key.equals(STAKE_ID) || key.equals(WHITE_OAK_STAKE_ID) || key.equals(RED_OAK_STAKE_ID))) {
					mainHand.m_41774_(1);
				}
			}

			// Keep inventory for this death and its respawn, then restore the previous rule value
			boolean keepInvBefore = level.m_46469_().m_46207_(GameRules.f_46133_);
			level.m_46469_().m_46170_(GameRules.f_46133_).m_46246_(true, level.m_7654_());

			Vec3 pos = player.m_20182_();
			double h = player.m_20206_();

			// Incineration particles around the body
			level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + (h * 0.5), pos.f_82481_, 60, 0.5, 0.5, 0.5, 0.12);
			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + (h * 0.5), pos.f_82481_, 30, 0.4, 0.4, 0.4, 0.08);
			level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + h, pos.f_82481_, 20, 0.4, 0.2, 0.4, 0.05);
			level.m_8767_(ParticleTypes.f_123783_, pos.f_82479_, pos.f_82480_ + (h * 0.5), pos.f_82481_, 80, 0.6, 0.5, 0.6, 0.08);
			level.m_8767_(ParticleTypes.f_123799_, pos.f_82479_, pos.f_82480_ + (h * 0.3), pos.f_82481_, 15, 0.3, 0.3, 0.3, 0.06);

			// Incineration sounds
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11703_, SoundSource.PLAYERS, 2.0F, 0.6F);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 2.0F, 0.5F);

			// Float.MAX_VALUE damage is dealt through the level's damage source. The check below
			// covers the case where the player is still alive afterwards.
			player.m_6469_(level.m_269111_().m_269387_(), Float.MAX_VALUE);

			// If the player survived, the rule is restored at once; otherwise the old value waits
			// for respawn. putIfAbsent keeps the first saved value, so a second incineration
			// before respawn, which would read true, cannot overwrite it.
			if (player.m_6084_())
				level.m_46469_().m_46170_(GameRules.f_46133_).m_46246_(keepInvBefore, level.m_7654_());
			else
				keepInventoryAfterRespawn.putIfAbsent(id, keepInvBefore);
		} finally {
			incineratingPlayers.remove(id);
			// All per-player counters and timers are dropped, so the next tick, whether as a
			// non-vampire or a re-turned vampire, starts from empty state.
			clearVampireRuntimeState(id);
		}
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Removes the saved value and writes it back to the rule in the respawned player's level.
		// If no incineration is pending, nothing happens.
		Boolean keepInvBefore = keepInventoryAfterRespawn.remove(event.getEntity().m_20148_());
		if (keepInvBefore != null && event.getEntity().m_9236_() instanceof ServerLevel level)
			level.m_46469_().m_46170_(GameRules.f_46133_).m_46246_(keepInvBefore, level.m_7654_());
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Restores the previous rule while the incinerated player is away but keeps the entry, so
		// the rule can be forced on again at login and finally restored at respawn.
		Boolean keepInvBefore = keepInventoryAfterRespawn.get(event.getEntity().m_20148_());
		if (keepInvBefore != null && event.getEntity().m_9236_() instanceof ServerLevel level)
			level.m_46469_().m_46170_(GameRules.f_46133_).m_46246_(keepInvBefore, level.m_7654_());
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Forces keepInventory back on for a player who logged out before respawning, since the
		// logout handler set it back.
		if (keepInventoryAfterRespawn.containsKey(event.getEntity().m_20148_())
				&& event.getEntity().m_9236_() instanceof ServerLevel level)
			level.m_46469_().m_46170_(GameRules.f_46133_).m_46246_(true, level.m_7654_());
	}

	/**
	 * keepInventoryAfterRespawn and incineratingPlayers are not touched here; each has its own
	 * lifetime in the handlers above.
	 */
	private static void clearVampireRuntimeState(UUID id) {
		sunTickCounter.remove(id);
		sunBurnSeconds.remove(id);
		buffTickCounter.remove(id);
		recentHits.remove(id);
		regenSuppressTimer.remove(id);
		regenSlowTimer.remove(id);
	}

	private static void incinerateVampireByAttacker(ServerPlayer victim, ServerPlayer attacker) {
		// The attacker's main-hand stake is consumed first. The shared pipeline then also checks
		// the victim's own main hand and consumes a stake found there.
		ItemStack attackerHand = attacker.m_21205_();
		if (!attackerHand.m_41619_()) {
			ResourceLocation key = ForgeRegistries.ITEMS.getKey(attackerHand.m_41720_());
			if (key != null && (key.equals(STAKE_ID) || key.equals(WHITE_OAK_STAKE_ID) || key.equals(RED_OAK_STAKE_ID))) {
				attackerHand.m_41774_(1);
			}
		}
		incinerateVampire(victim);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Stake helpers
	// ─────────────────────────────────────────────────────────────────────────

	private enum StakeType {
		/**
		 * Declaration order is strength order. forceSelfStake compares ordinals, so reordering
		 * these constants changes which stake it picks.
		 */
		NONE, NORMAL, WHITE_OAK, RED_OAK
	}

	private static StakeType getHeldStakeType(Player player) {
		// Only the main hand counts, matched by registry id. An empty hand or any other item gives
		// NONE.
		ItemStack main = player.m_21205_();
		if (main.m_41619_())
			return StakeType.NONE;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(main.m_41720_());
		if (key == null)
			return StakeType.NONE;
		if (key.equals(STAKE_ID))
			return StakeType.NORMAL;
		if (key.equals(WHITE_OAK_STAKE_ID))
			return StakeType.WHITE_OAK;
		if (key.equals(RED_OAK_STAKE_ID))
			return StakeType.RED_OAK;
		return StakeType.NONE;
	}

	/**
	 * Returns the stake type required to stake the given vampire.
	 */
	private static StakeType getRequiredStakeType(ServerPlayer player) {
		// Checked from the strongest bloodline down: a Tribrid needs Red Oak, a Hybrid or Original
		// needs White Oak, and any other vampire needs a normal stake.
		if (isTribrid(player))
			return StakeType.RED_OAK;
		if (isHybrid(player))
			return StakeType.WHITE_OAK;
		if (hasOriginalVampireAdvancement(player))
			return StakeType.WHITE_OAK;
		return StakeType.NORMAL;
	}

	/**
	 * Returns true when the held stake meets or exceeds the required wood type.
	 */
	private static boolean isStakeSufficient(StakeType held, StakeType required) {
		// A requirement of NONE falls through to the default and returns false, but
		// getRequiredStakeType never returns NONE.
		return switch (required) {
		case NORMAL -> held == StakeType.NORMAL || held == StakeType.WHITE_OAK || held == StakeType.RED_OAK;
		case WHITE_OAK -> held == StakeType.WHITE_OAK || held == StakeType.RED_OAK;
		case RED_OAK -> held == StakeType.RED_OAK;
		default -> false;
		};
	}

	private static void sendWrongStakeMessage(ServerPlayer victim, StakeType held, StakeType required) {
		// The victim sees this whether the wrong stake came from another player or from
		// forceSelfStake. Below half of max health, it also grants a 60-tick effect at amplifier
		// 3, the same effect applyVampireBuffs removes while regen is suppressed.
		String requiredName = switch (required) {
		case WHITE_OAK -> "§bWhite Oak§r";
		case RED_OAK -> "§cRed Oak§r";
		default -> "§7a proper§r";
		};
		victim.m_213846_(Component.m_237113_("§e⚔ They drove a stake into your heart... but it was the wrong wood."));
		victim.m_213846_(Component
				.m_237113_("§7Your heart shudders — then begins to mend. The wound closes as if it never was."));
		victim.m_213846_(Component.m_237113_("§8(You require a " + requiredName + " §8stake to be truly felled.)"));
		float current = victim.m_21223_();
		float max = victim.m_21233_();
		// For example, 8 of 20 health is under 10, so the effect is applied; at 10 or more it is
		// not.
		if (current < max * 0.5F) {
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 3, false, false, false));
		}
		if (victim.m_9236_() instanceof ServerLevel level) {
			Vec3 pos = victim.m_20182_();
			level.m_8767_(ParticleTypes.f_123750_, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 6, 0.3, 0.2, 0.3, 0.05);
			level.m_8767_(ParticleTypes.f_123808_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
			level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8F, 1.4F);
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Buff management
	// ─────────────────────────────────────────────────────────────────────────

	/**
	 * Refreshes the passive buffs, using the Original track for Original and Tribrid vampires.
	 */
	private static void applyVampireBuffs(ServerPlayer player, boolean regenSuppressed, boolean regenSlowed,
			boolean isOriginal, boolean isTribridPlayer, int combatAgeBonus, int regenAgeBonus) {

		// Original and Tribrid vampires share the stronger base set. Only Tribrids add the extra
		// +1 to combat stats.
		boolean useOriginalTrack = isOriginal || isTribridPlayer;
		int tribridBonus = isTribridPlayer ? TRIBRID_COMBAT_BONUS : 0;

		int strengthAmp;
		int resistAmp;
		int speedAmp;
		int jumpAmp;
		int regenAmp;

		if (useOriginalTrack) {
			strengthAmp = ORIG_STRENGTH_AMPLIFIER + combatAgeBonus + tribridBonus;
			resistAmp = ORIG_RESIST_AMPLIFIER + combatAgeBonus + tribridBonus;
			speedAmp = ORIG_SPEED_AMPLIFIER + combatAgeBonus + tribridBonus;
			jumpAmp = ORIG_JUMP_AMPLIFIER + combatAgeBonus + tribridBonus;
			// Slowing swaps the base amplifier but not the age bonus, so an Elder Original drops
			// from 4 + 1 = 5 to 2 + 1 = 3.
			regenAmp = (regenSlowed ? ORIG_REGEN_SLOW_AMPLIFIER : ORIG_REGEN_NORMAL_AMPLIFIER) + regenAgeBonus;
		} else {
			strengthAmp = STRENGTH_AMPLIFIER + combatAgeBonus;
			resistAmp = RESIST_AMPLIFIER + combatAgeBonus;
			speedAmp = SPEED_AMPLIFIER + combatAgeBonus;
			jumpAmp = JUMP_AMPLIFIER + combatAgeBonus;
			regenAmp = (regenSlowed ? REGEN_SLOW_AMPLIFIER : REGEN_NORMAL_AMPLIFIER) + regenAgeBonus;
		}

		// The amplifiers here are 0-indexed, while the strength, speed and resist calls receive
		// amplifier + 1 and jump receives the raw value. For example, a turned player at tier 2
		// has strength 0 + 2 = 2, which is sent as 3.
		AttributeBuffs.Buff b = AttributeBuffs.begin(player, PASSIVE_BUFF_GROUP, BUFF_DURATION_TICKS);
		AttributeBuffs.strength(player, b, PASSIVE_BUFF_GROUP, strengthAmp + 1);
		AttributeBuffs.speed(player, b, PASSIVE_BUFF_GROUP, speedAmp + 1);
		AttributeBuffs.resist(b, resistAmp + 1);
		AttributeBuffs.hiddenJump(player, BUFF_DURATION_TICKS, jumpAmp);

		// Suppressed regen removes the mob effect and skips the regen call, so no passive
		// regeneration is scheduled by this refresh.
		if (regenSuppressed) {
			player.m_21195_(MobEffects.f_19605_);
		} else {
			AttributeBuffs.regen(player, b, 1.0F, AttributeBuffs.regenInterval(regenAmp));
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Sun exposure
	// ─────────────────────────────────────────────────────────────────────────

	private static void burnInSun(ServerPlayer player, int burnSeconds) {
		if (!(player.m_9236_() instanceof ServerLevel level))
			return;

		int tier = 0;
		// The search runs from the highest threshold down and stops at the first one the count
		// reaches. Because the first threshold is 0, every count lands in some tier.
		for (int i = SUN_TIER_SECONDS.length - 1; i >= 0; i--) {
			if (burnSeconds >= SUN_TIER_SECONDS[i]) {
				tier = i;
				break;
			}
		}

		float damage = SUN_DAMAGE_TIERS[tier];
		player.m_6469_(player.m_9236_().m_269111_().m_269387_(), damage);

		Vec3 pos = player.m_20182_();
		double w = player.m_20205_();
		double h = player.m_20206_();
		RandomSource rng = player.m_217043_();

		// Higher tiers spawn more particles over a wider box: 4, 10, 20 and 35 random points,
		// spread across 1, 1, 1.2 and 1.5 times the hitbox size.
		if (tier == 0) {
			for (int i = 0; i < 4; i++) {
				double ox = (rng.m_188500_() - 0.5) * w;
				double oy = rng.m_188500_() * h;
				double oz = (rng.m_188500_() - 0.5) * w;
				level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.0,
						0.02, 0.0, 0.01);
				level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.0,
						0.0, 0.0, 0.01);
			}
			player.m_5661_(Component.m_237113_("§6⚠ The sun scorches you... §eseeking shade may save you."), true);

		} else if (tier == 1) {
			for (int i = 0; i < 10; i++) {
				double ox = (rng.m_188500_() - 0.5) * w;
				double oy = rng.m_188500_() * h;
				double oz = (rng.m_188500_() - 0.5) * w;
				level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.0,
						0.03, 0.0, 0.02);
				level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_ + ox, pos.f_82480_ + oy + 0.3, pos.f_82481_ + oz, 1,
						0.05, 0.05, 0.05, 0.01);
			}
			level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + h, pos.f_82481_, 6, 0.2, 0.1, 0.2, 0.04);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 0.6F, 1.2F);
			player.m_5661_(Component.m_237113_("§c⚠ You are burning! §4Find shade or you will die!"), true);

		} else if (tier == 2) {
			for (int i = 0; i < 20; i++) {
				double ox = (rng.m_188500_() - 0.5) * w * 1.2;
				double oy = rng.m_188500_() * h * 1.2;
				double oz = (rng.m_188500_() - 0.5) * w * 1.2;
				level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.0,
						0.04, 0.0, 0.03);
				level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.05,
						0.05, 0.05, 0.02);
			}
			level.m_8767_(ParticleTypes.f_123777_, pos.f_82479_, pos.f_82480_ + h * 0.5, pos.f_82481_, 4, 0.3, 0.2, 0.3,
					0.02);
			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + h * 0.3, pos.f_82481_, 5, 0.3, 0.3, 0.3,
					0.03);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.0F, 0.9F);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.8F, 0.8F);
			player.m_5661_(Component.m_237113_("§4§l⚠ THE SUN IS CONSUMING YOU! §cGet to shade NOW!"), true);
			// Tier 2 adds a 40-tick effect at amplifier 1. Tier 3 raises it to amplifier 2 and
			// adds a second effect for 60 ticks.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false, false));

		} else {
			for (int i = 0; i < 35; i++) {
				double ox = (rng.m_188500_() - 0.5) * w * 1.5;
				double oy = rng.m_188500_() * h * 1.5;
				double oz = (rng.m_188500_() - 0.5) * w * 1.5;
				level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.0,
						0.06, 0.0, 0.04);
				level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0.1,
						0.05, 0.1, 0.02);
			}
			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + h * 0.5, pos.f_82481_, 12, 0.4, 0.4, 0.4,
					0.05);
			level.m_8767_(ParticleTypes.f_123799_, pos.f_82479_, pos.f_82480_ + h * 0.5, pos.f_82481_, 8, 0.3, 0.3, 0.3,
					0.04);
			level.m_8767_(ParticleTypes.f_123777_, pos.f_82479_, pos.f_82480_ + h, pos.f_82481_, 8, 0.4, 0.2, 0.4, 0.03);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.5F, 0.7F);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11702_, SoundSource.PLAYERS, 1.0F, 0.6F);
			player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 2, false, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false, false));
			// Tier 3 also sends a chat message on every check, so from 13 seconds on it repeats
			// once per second alongside the tier warning.
			player.m_213846_(Component.m_237113_("§4§l✦ You are burning alive. §cThe sun will not stop. ✧"));
			player.m_5661_(Component.m_237113_("§4§l☀ IMMOLATION — FIND SHADE OR DIE ☀"), true);
		}

		if (tier > 0)
			player.m_20254_(2);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Vampire age helpers
	// ─────────────────────────────────────────────────────────────────────────

	/**
	 * Returns the world tick at which this player was sired/turned. Initialises it to the current tick if not yet set.
	 */
	private static long getOrInitSireTick(ServerPlayer player) {
		// The first read stores the current world tick. Age therefore counts from the first time
		// it is queried, not from when the advancement was granted.
		CompoundTag data = player.getPersistentData();
		if (!data.m_128441_(NBT_SIRE_TICK)) {
			data.m_128356_(NBT_SIRE_TICK, player.m_9236_().m_46467_());
		}
		return data.m_128454_(NBT_SIRE_TICK);
	}

	private static long getVampireAgeDays(ServerPlayer player) {
		long sireTick = getOrInitSireTick(player);
		long currentTick = player.m_9236_().m_46467_();
		// The max keeps the result at 0 if the stored tick is later than the current one. Example:
		// sired at 10,000 and now at 250,000, the 240,000 elapsed ticks make 10 days, which is
		// tier 2.
		long ageTicks = Math.max(currentTick - sireTick, 0L);
		return ageTicks / TICKS_PER_DAY;
	}

	private static int getAgeTierIndex(long ageDays) {
		int tier = 0;
		// Same top-down scan as the sun tiers: 29 days gives index 2, and 30 gives index 3.
		for (int i = AGE_TIER_DAY_THRESHOLDS.length - 1; i >= 0; i--) {
			if (ageDays >= AGE_TIER_DAY_THRESHOLDS[i]) {
				tier = i;
				break;
			}
		}
		return tier;
	}

	/**
	 * Extra regeneration amplifier levels granted by age tier. Ancient Vampires regenerate slightly faster.
	 */
	private static int getRegenAgeBonus(int tier) {
		return tier / 2;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Public helpers
	// ─────────────────────────────────────────────────────────────────────────

	public static int getRecentHitCount(UUID playerId) {
		// The count reflects the last prune in the tick handler, so it can include a hit that has
		// just aged out of the window. Players without a list report 0.
		return recentHits.getOrDefault(playerId, List.of()).size();
	}

	public static double getRecentDamageTaken(UUID playerId) {
		double total = 0;
		for (HitRecord h : recentHits.getOrDefault(playerId, List.of()))
			total += h.damage;
		return total;
	}

	public static boolean isVampire(ServerPlayer player) {
		return hasVampireAdvancement(player);
	}

	/**
	 * True for Tribrids even without the Original advancement.
	 */
	public static boolean isOriginalOrTribrid(ServerPlayer player) {
		return hasOriginalVampireAdvancement(player) || isTribrid(player);
	}

	/**
	 * Public entry point for heart-rip kills — routes through the same incineration pipeline as the stake system.
	 */
	public static void incinerateByHeartRip(ServerPlayer victim) {
		// This uses the same pipeline as /selfstake, so it also consumes a stake from the victim's
		// own main hand if one is held there.
		incinerateVampire(victim);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Forced self-stake (full incineration)
	// ─────────────────────────────────────────────────────────────────────────

	/**
	 * Outcome of a forced self-stake attempt. {@link #STAKED} means the vampire self-staked and was incinerated.
	 */
	public enum ForcedStakeResult {
		/**
		 * NOT_A_VAMPIRE and NO_STAKE change nothing. WRONG_STAKE also sends the wrong-stake
		 * feedback to the player.
		 */
		NOT_A_VAMPIRE, NO_STAKE, WRONG_STAKE, STAKED
	}

	/**
	 * Forcibly self-stake the player: scan the whole inventory for the best stake (Red &gt; White Oak &gt; normal). If none is found or it is too weak,
	 * the matching result is returned. Otherwise the stake is put in the main hand and the {@link #incinerateVampire} pipeline runs (identical to the stake /
	 * heart-rip death), and {@link ForcedStakeResult#STAKED} is returned.
	 */
	public static ForcedStakeResult forceSelfStake(ServerPlayer victim) {
		// The loop covers every slot the inventory reports. A strictly greater ordinal is needed
		// to replace the current best, so among equal stakes the lowest slot wins.
		if (!hasVampireAdvancement(victim))
			return ForcedStakeResult.NOT_A_VAMPIRE;
		Inventory inv = victim.m_150109_();
		int bestSlot = -1;
		StakeType best = StakeType.NONE;
		for (int i = 0; i < inv.m_6643_(); i++) {
			StakeType t = stakeTypeOf(inv.m_8020_(i));
			if (t.ordinal() > best.ordinal()) {
				best = t;
				bestSlot = i;
			}
		}
		if (best == StakeType.NONE)
			return ForcedStakeResult.NO_STAKE;
		StakeType required = getRequiredStakeType(victim);
		// The wrong-stake feedback reaches the victim here too, including the effect under half
		// health, and no item is moved.
		if (!isStakeSufficient(best, required)) {
			sendWrongStakeMessage(victim, best, required);
			return ForcedStakeResult.WRONG_STAKE;
		}
		// Put the chosen stake in the main hand so the incineration consumes it.
		int selected = inv.f_35977_;
		// Swapping keeps both stacks: the best stake moves to the selected slot index read above,
		// and whatever was there moves to the stake's old slot.
		if (bestSlot != selected) {
			ItemStack swap = inv.m_8020_(selected);
			inv.m_6836_(selected, inv.m_8020_(bestSlot));
			inv.m_6836_(bestSlot, swap);
		}
		victim.m_213846_(Component.m_237113_("§4§l✦ Your hands move on their own. You drive the stake through your own heart... ✦"));
		victim.m_213846_(Component.m_237113_("§8The darkness leaves you. It is finally over."));
		incinerateVampire(victim);
		return ForcedStakeResult.STAKED;
	}

	/**
	 * Uses the same id mapping as getHeldStakeType, but for any stack, so the inventory scan can
	 * rate each slot.
	 */
	private static StakeType stakeTypeOf(ItemStack stack) {
		if (stack.m_41619_())
			return StakeType.NONE;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		if (key == null)
			return StakeType.NONE;
		if (key.equals(STAKE_ID))
			return StakeType.NORMAL;
		if (key.equals(WHITE_OAK_STAKE_ID))
			return StakeType.WHITE_OAK;
		if (key.equals(RED_OAK_STAKE_ID))
			return StakeType.RED_OAK;
		return StakeType.NONE;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Augustine Virus
	// ─────────────────────────────────────────────────────────────────────────

	public static boolean hasAugustineVirus(ServerPlayer player) {
		// Returns false rather than failing when the effect id is not registered.
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(AUGUSTINE_VIRUS_EFFECT);
		if (effect == null)
			return false;
		return player.m_21023_(effect);
	}

	private static void refreshAugustineVirus(ServerPlayer player) {
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(AUGUSTINE_VIRUS_EFFECT);
		if (effect == null)
			return;
		// The amplifier defaults to 0 and otherwise copies the current instance's, so refreshing
		// never changes the effect's strength.
		int amplifier = 0;
		var current = player.m_21124_(effect);
		if (current != null) {
			amplifier = current.m_19564_();
		}
		player.m_7292_(new MobEffectInstance(effect, 60, amplifier, false, false, true));
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Damage clamp helper
	// ─────────────────────────────────────────────────────────────────────────

	private static void applyDeathClamp(LivingDamageEvent event, ServerPlayer player) {
		// Only lethal hits are changed: the damage is cut to current health minus 0.5, floored at
		// 0. For example, 3 health and 5 damage becomes 2.5, leaving 0.5; at 0.3 health the damage
		// becomes 0.
		float hp = player.m_21223_();
		float dmg = event.getAmount();
		if (hp - dmg <= 0.0f) {
			event.setAmount(Math.max(hp - MIN_HEALTH_AFTER_SAVE, 0.0f));
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// World helpers
	// ─────────────────────────────────────────────────────────────────────────

	private static boolean isExposedToSun(ServerPlayer player) {
		// Every check must pass for the player to count as exposed, and they are all made at the
		// block above the player's position. Sky light there must be the full 15, so any overhead
		// cover blocks the burn.
		Level level = player.m_9236_();
		if (!level.m_46461_())
			return false;
		if (level.m_46470_())
			return false;
		BlockPos head = player.m_20183_().m_7494_();
		if (level.m_45517_(LightLayer.SKY, head) < 15)
			return false;
		if (!level.m_45527_(head))
			return false;
		if (level.m_46758_(head))
			return false;
		return true;
	}

	/**
	 * Returns true if the player has a daylight ring in the offhand or in accessory slot 2 or 3 AND that ring is not being suppressed.
	 */
	private static boolean hasDaylightRing(ServerPlayer player) {
		// The offhand is checked first. A suppressed ring there does not end the search; accessory
		// slots 2 and 3 are still checked.
		ItemStack offhand = player.m_6844_(EquipmentSlot.OFFHAND);
		if (!offhand.m_41619_() && DAYLIGHT_RING_ID.equals(ForgeRegistries.ITEMS.getKey(offhand.m_41720_()))) {
			if (!(player.m_9236_() instanceof ServerLevel level)) {
				return true; // no level to query suppression — assume active
			}
			if (!CandleRitualSystem.isRingSuppressed(offhand, level)) {
				return true;
			}
		}

		// Accessory ring slots 2 and 3
		ItemStack ringL = VampireAccessories.getItem(player, 2);
		ItemStack ringR = VampireAccessories.getItem(player, 3);
		for (ItemStack ring : new ItemStack[] { ringL, ringR }) {
			if (!ring.m_41619_() && DAYLIGHT_RING_ID.equals(ForgeRegistries.ITEMS.getKey(ring.m_41720_()))) {
				if (!(player.m_9236_() instanceof ServerLevel level)) {
					return true;
				}
				if (!CandleRitualSystem.isRingSuppressed(ring, level)) {
					return true;
				}
			}
		}

		return false;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Advancement helpers
	// ─────────────────────────────────────────────────────────────────────────

	private static boolean hasVampireAdvancement(ServerPlayer player) {
		// Completion is read from the player's advancement progress. An id missing from the
		// server's advancement list counts as not held.
		Advancement adv = player.m_20194_().m_129889_().m_136041_(VAMPIRE_ADVANCEMENT);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static boolean hasOriginalVampireAdvancement(ServerPlayer player) {
		Advancement adv = player.m_20194_().m_129889_().m_136041_(ORIGINAL_ADVANCEMENT);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
		Advancement adv = player.m_20194_().m_129889_().m_136041_(id);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	/**
	 * All three advancements are required together, so lycanthropy alone does not make a vampire a
	 * Hybrid here.
	 */
	private static boolean isHybrid(ServerPlayer player) {
		return hasVampireAdvancement(player) && hasAdvancement(player, LYCANTHROPY_ADV)
				&& hasAdvancement(player, HYBRID_ADV);
	}

	private static boolean isTribrid(ServerPlayer player) {
		return hasVampireAdvancement(player) && hasAdvancement(player, TRIBRID_ADV);
	}

	private static void revokeAdvancement(ServerPlayer player, ResourceLocation id) {
		Advancement adv = player.m_20194_().m_129889_().m_136041_(id);
		if (adv == null)
			return;
		AdvancementProgress progress = player.m_8960_().m_135996_(adv);
		// The completed criteria are copied into a list first, so revoking does not change the
		// collection while it is being iterated.
		List<String> completedCriteria = new ArrayList<>();
		for (String criterion : progress.m_8220_()) {
			completedCriteria.add(criterion);
		}
		for (String criterion : completedCriteria) {
			player.m_8960_().m_135998_(adv, criterion);
		}
	}

	private static void stripVampirism(ServerPlayer player) {
		// Only the vampire, Original, Hybrid and Tribrid advancements are revoked; lycanthropy and
		// the others stay as they are.
		revokeAdvancement(player, VAMPIRE_ADVANCEMENT);
		revokeAdvancement(player, ORIGINAL_ADVANCEMENT);
		revokeAdvancement(player, HYBRID_ADV);
		revokeAdvancement(player, TRIBRID_ADV);
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Misc helpers
	// ─────────────────────────────────────────────────────────────────────────

	private static boolean isPhysicalHit(String msgId) {
		// A denylist: any id not listed, including player and mob attack ids, counts as physical.
		return switch (msgId) {
		case "inFire", "onFire", "lava", "drown", "starve", "fall", "flyIntoWall", "magic", "wither", "cramming",
				"dryout", "freeze", "lightningBolt", "outOfWorld", "genericKill" ->
			false;
		default -> true;
		};
	}
}
