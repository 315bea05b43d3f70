package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.VampireAccessories;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.network.BloodFeedPulsePacket;
import net.mcreator.vampire.network.BloodHudPacket;
import net.mcreator.vampire.network.BloodPanelPacket;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side blood, feeding, limbo and vervain rules for players. All per-player state is either
 * in the player's capability variables, in its persistent NBT, or in the static UUID-keyed maps
 * below.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class BloodSystem {

    // ---- Constants ----

    // Baseline blood drain per second.
    // Vampire baseline metabolism — just keeping the undead alive.
    private static final double BLOOD_DRAIN_PER_SECOND = 0.05;

    // Blood gained per normal feed bite.
    private static final double BLOOD_PER_FEED = 15.0;

    // Extra damage dealt to the victim on each feed bite.
    private static final float FEED_VICTIM_DAMAGE = 1.5f;

    // XP levels required per vampire level step (0-indexed, level 1 at 30 XP levels).
    private static final int XP_LEVELS_PER_VAMPIRE_LEVEL = 30;

    // Max blood for each vampire level 0-10.
    // Index = vampire level (0-based).
    // Curve is gentle at first (easy early game), steepens at higher levels.
    // 100 / 130 / 165 / 205 / 250 / 300 / 360 / 430 / 510 / 600 / 700
    public static final double[] MAX_BLOOD_PER_LEVEL = {
        100.0, 130.0, 165.0, 205.0, 250.0,
        300.0, 360.0, 430.0, 510.0, 600.0, 700.0
    };

    // Advancement that marks a player as having transformed into a vampire.
    private static final ResourceLocation VAMPIRE_BASE_ADV =
            new ResourceLocation("vampire", "vampire_base");

    // Advancements for special vampire tiers.
    private static final ResourceLocation ORIGINAL_VAMPIRE_ADV =
            new ResourceLocation("vampire", "original_vampire");
    private static final ResourceLocation TRIBRID_ADV =
            new ResourceLocation("vampire", "tribrid");

    // Extra blood drained per second for each recent hit and for each point
    // of recent damage taken.
    private static final double BLOOD_DRAIN_PER_RECENT_HIT = 0.03;
    private static final double BLOOD_DRAIN_PER_RECENT_DAMAGE = 0.008;

    // Passive hit-drain multipliers for special vampire tiers.
    // Originals drain 50% of normal per-hit blood drain.
    private static final double ORIGINAL_HIT_DRAIN_MULTIPLIER = 0.5;
    // Tribrids drain 40% of normal per-hit blood drain.
    private static final double TRIBRID_HIT_DRAIN_MULTIPLIER = 0.4;

    // ---- Private state ----

    // Tracks whether the feed key is currently held.
    private static final Map<UUID, Boolean> feedKeyHeld = new HashMap<UUID, Boolean>();
    // Companion to feedKeyHeld: counts consecutive held ticks for this player. Reset on release.
    private static final Map<UUID, Integer> feedTickTimer = new HashMap<UUID, Integer>();

    // Tracks the last announced vampire level per player for level-up chat messages.
    private static final Map<UUID, Integer> lastVampLevel = new HashMap<UUID, Integer>();

    // ---- Per-victim feed pool ----
    // Each victim holds a finite blood pool derived from its max health.

    // Blood pool per max health (victim's max health x this = total bloodPool).
    private static final double BLOOD_POOL_PER_HEALTH = 5.0;

    // Max blood drained per feed pulse while SNEAKING a non-player victim. Low,
    // slow, sustainable.
    private static final double SNEAK_DRAIN_PER_PULSE = 6.0;

    // How long after the last feed the victim feed panel stays on screen (ticks).
    private static final int FEED_VIEW_TIMEOUT_TICKS = 12; // ~0.6 s

    // NBT key on a victim's persistent data holding the total blood drained from it by sneak-feeding.
    public static final String NBT_BLOOD_DRAINED = "vampire:bloodDrained";

    // Feed panel state, keyed by the *vampire* player UUID (timeout-based).
    private static final Map<UUID, FeedView> FEED_VIEWS = new HashMap<UUID, FeedView>();

    /**
     * Immutable snapshot of the last feed, replaced on every bite or sip. drained and pool are in
     * blood units and lastTick is game time.
     */
    private static final class FeedView {
        final double drained, pool;
        final String name;
        final long lastTick;
        final boolean sneaky;

        FeedView(double d, double p, String n, long t, boolean s) {
            drained = d;
            pool = p;
            name = n;
            lastTick = t;
            sneaky = s;
        }
    }

    // ---- Desiccation ----
    // When a live vampire is completely bloodless, they accumulate ticks here.
    // After DESICCATION_TICKS the desiccated flag is set; regaining blood clears it.
    private static final int DESICCATION_TICKS = 6000;
    /**
     * Both keys live in the player's persistent data. The counter counts ticks, so
     * DESICCATION_TICKS of 6000 is 5 minutes at 20 ticks per second.
     */
    public static final String NBT_BLOODLESS_TICKS = "vampire:bloodlessTicks";
    public static final String NBT_DESICCATED = "vampire:desiccated";

    // ---- Vervain block damage ----
    // Registry id of the vervain block.
    private static final ResourceLocation VERVAIN_ID = new ResourceLocation("vampire", "vervain");
    // Vampire takes this much blood damage every second while standing in vervain.
    private static final double VERVAIN_BLOOD_DRAIN_PER_SECOND = 0.15;

    // ===== Per-Tick Subsystem Dispatcher =====

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Every periodic check below keys on this shared game time, so the 20-, 40- and 60-tick
        // beats fire on the same ticks for every player.
        long now = player.m_284548_().m_46467_();
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without the capability nothing is done at all, not even the HUD clear.
        if (vars == null) return;

        // --- Limbo player: keep the limbo state applied every tick and allow the
        //     hold-to-feed interaction that completes the transformation. ---
        if (vars.in_limbo) {
            tickLimboPlayer(player, vars, now);
            return;
        }

        // --- Non-vampire: clear the blood HUD every 2 seconds, then idle cheaply ---
        if (!isVampire(player)) {
            // The HUD and panel are zeroed here, and the player's feed view is removed so it
            // cannot reappear if they become a vampire.
            if (now % 40L == 0L) {
                BloodHudPacket.sendTo(player, 0, 0, false, 0, false);
                BloodPanelPacket.sendTo(player, 0, 0, false, 0, false, false, 0, 0, "", true);
                FEED_VIEWS.remove(player.m_20148_());
            }
            return;
        }

        // --- Auto vampire-level tracking via Minecraft XP levels ---
        // vampire_level rises with xpLevel/30, capped at 10. Max blood always follows the level.
        int xpLevel = player.f_36078_;
        // For example, XP level 75 gives 75 / 30 = 2, so level 2 and 165 base max blood. Any XP
        // level of 300 or more caps at 10, the last array index.
        int earnedVampLvl = Math.min(10, xpLevel / XP_LEVELS_PER_VAMPIRE_LEVEL);
        int currentVampLvl = (int) vars.vampire_level;

        // The level only rises. Losing XP levels never lowers vampire_level here.
        if (earnedVampLvl > currentVampLvl) {
            vars.vampire_level = (double) earnedVampLvl;
            // Announce level-up once.
            int prev = lastVampLevel.getOrDefault(player.m_20148_(), currentVampLvl);
            if (earnedVampLvl > prev) {
                player.m_213846_(Component.m_237113_("\u00a74\u2726 \u00a7cVampire level increased! \u00a74Level "
                        + earnedVampLvl + "\u00a7c. \u00a78Max blood is now \u00a74"
                        + (int) (MAX_BLOOD_PER_LEVEL[earnedVampLvl] + VampireAccessories.getBonusMaxBlood(player))
                        + "\u00a78. \u2727"));
                lastVampLevel.put(player.m_20148_(), earnedVampLvl);
            }
        }

        // The clamp keeps the array index in 0..10 whatever is stored in vampire_level.
        int level = (int) Math.max(0, Math.min(10, vars.vampire_level));
        double expectedMax = MAX_BLOOD_PER_LEVEL[level] + VampireAccessories.getBonusMaxBlood(player);
        // This is recomputed every tick, so adding or removing an accessory changes the tank on
        // the next tick.
        if (vars.max_blood != expectedMax) {
            vars.max_blood = expectedMax; // level gates the blood tank
        }

        // Must follow the max update: a shrunken tank trims excess blood here, and any negative
        // value from elsewhere is raised to 0.
        vars.blood = Math.max(0, Math.min(vars.blood, vars.max_blood));

        // --- Keep the hunger bar full ---
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0f);
        player.m_36324_().m_150378_(0.0f);

        // --- Vervain block: drain blood while touching it ---
        if (isTouchingVervain(player))
            sizzleFromVervain(player, vars, now);

        // --- Passive blood drain: baseline metabolism + combat (1x/s) ---
        if (now % 20L == 0L) {
            UUID uid = player.m_20148_();
            int recentHits = VampirePassiveSystem.getRecentHitCount(uid);
            double recentDamage = VampirePassiveSystem.getRecentDamageTaken(uid);
            // Elder-blood vampires drain less per combat hit.
            double multiplier = getHitDrainMultiplier(player);
            // For example, 3 recent hits and 10 damage give 0.09 + 0.08 = 0.17, which is 0.085 for
            // an Original and 0.068 for a Tribrid.
            double combatDrain = ((recentHits * BLOOD_DRAIN_PER_RECENT_HIT)
                    + (recentDamage * BLOOD_DRAIN_PER_RECENT_DAMAGE)) * multiplier;
            // Only the combat part is scaled by the tier multiplier. The 0.05 baseline applies to
            // every tier.
            vars.blood = Math.max(0.0, vars.blood - BLOOD_DRAIN_PER_SECOND - combatDrain);
        }

        // --- Thirst debuffs ---
        double ratio = vars.max_blood > 0.0 ? vars.blood / vars.max_blood : 0.0;
        // The 40-tick effects are reapplied every tick, so they last while the state holds and run
        // out about 2 seconds after it ends.
        if (vars.blood <= 0.0) {
            // Bloodless: apply debuffs
            player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 40, 1, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false, false));
            if (now % 40L == 0L)
                player.m_5661_(Component.m_237113_("\u00a74\u00a7l\ud83e\ude78 You are bloodless. You must feed. \u2727"), true);
            // Desiccation: bloodless vampires accumulate ticks until the flag is set
            CompoundTag tag = player.getPersistentData();
            // The counter keeps rising past DESICCATION_TICKS. The flag check stops setDesiccated
            // from being called again every tick.
            int bloodlessTicks = tag.m_128451_(NBT_BLOODLESS_TICKS) + 1;
            tag.m_128405_(NBT_BLOODLESS_TICKS, bloodlessTicks);
            if (bloodlessTicks >= DESICCATION_TICKS && !tag.m_128471_(NBT_DESICCATED)) {
                DesiccationSystem.setDesiccated(player, true);
            }
        } else {
            // Reset desiccation counter when blood is above 0
            CompoundTag tag = player.getPersistentData();
            // The counter is written only when non-zero, so a fed vampire does not rewrite NBT
            // each tick.
            if (tag.m_128451_(NBT_BLOODLESS_TICKS) != 0)
                tag.m_128405_(NBT_BLOODLESS_TICKS, 0);
            if (tag.m_128471_(NBT_DESICCATED))
                DesiccationSystem.setDesiccated(player, false);
            // A ratio from 0.2 to 0.5 inclusive gets no effect either way.
            if (ratio > 0.5) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 40, 0, false, false, false));
            } else if (ratio < 0.2) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false, false));
                if (now % 60L == 0L)
                    player.m_5661_(Component.m_237113_("\u00a7c\ud83e\ude78 Blood running low \u2014 find prey. \u2727"), true);
            }
        }

        // --- Auto-repeat feeding while key held ---
        UUID id = player.m_20148_();
        if (feedKeyHeld.getOrDefault(id, false)) {
            // The first bite comes after 10 held ticks, then one every 10 ticks, which is 2 bites
            // per second.
            int ftick = feedTickTimer.getOrDefault(id, 0) + 1;
            feedTickTimer.put(id, ftick);
            if (ftick % 10 == 0) tryFeed(player, vars, false);
        } else {
            feedTickTimer.put(id, 0);
        }

        // --- Sync capabilities to client every 4 ticks (~5× / second) ---
        if (now % 4L == 0L) {
            vars.syncPlayerVariables(player);
            BloodHudPacket.sendTo(player, vars.blood, vars.max_blood, vars.blood <= 0.0, vars.vampire_level, true);
            sendPanel(player, vars, now);
        }
    }

    /**
     * Per-tick loop for a player in LIMBO (while their transformation is pending).
     * Keeps the limbo state applied, keeps hunger full, and lets a held feed key
     * bite a target; a successful bite completes the transformation.
     */
    private static void tickLimboPlayer(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
        // Keep the limbo state applied every tick.
        VampireDeathHandler.tickLimbo(player);

        // Keep the hunger bar full while in limbo.
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0f);
        player.m_36324_().m_150378_(0.0f);

        // Hold-to-feed, as for an alive vampire; in limbo a successful bite
        // completes the transformation.
        UUID id = player.m_20148_();
        if (feedKeyHeld.getOrDefault(id, false)) {
            int ftick = feedTickTimer.getOrDefault(id, 0) + 1;
            feedTickTimer.put(id, ftick);
            if (ftick % 10 == 0) tryFeed(player, vars, true);
        } else {
            feedTickTimer.put(id, 0);
        }

        // Sync so the limbo HUD stays fresh.
        if (now % 4L == 0L) {
            vars.syncPlayerVariables(player);
            // Limbo shows a fixed 0/100 HUD whatever the stored blood is.
            BloodHudPacket.sendTo(player, 0, 100, true, 0, true);
            // Minimal panel frame so no stale bite/feed panel lingers into limbo.
            BloodPanelPacket.sendTo(player, 0, 100, true, 0, true, false, 0, 0, "", true);
        }
    }

    // ===== Feed Method =====

    /**
     * Attempt to feed on the nearest entity in front of the player.
     * Dispatches to sneakFeed() when the player is sneaking and targeting a mob.
     *
     * transformingFeed = true while the player is in LIMBO. In that case the
     * full-blood guard is skipped and a successful bite completes the transformation.
     */
    private static void tryFeed(ServerPlayer player, VampireModVariables.PlayerVariables vars, boolean transformingFeed) {
        // At full blood the alive vampire does not even look for a target. The limbo feed always
        // proceeds.
        if (!transformingFeed && vars.blood >= vars.max_blood) return;
        double range = 4.0;
        // A range of 4 blocks.
        LivingEntity target = getNearestTarget(player, range);
        if (target == null) return;
        // Augustine: feed ONLY on vampires (human blood is refused). Gate it before any
        // branch so it can't be bypassed via sneak-feed on a non-player mob.
        if (VampirePassiveSystem.hasAugustineVirus(player)) {
            // This check runs before the sneak branch, so it applies to sips as well as bites.
            boolean validVirusTarget = target instanceof VampireEntityEntity
                    || (target instanceof ServerPlayer vp && isVampire(vp));
            if (!validVirusTarget) return;
        }

        // Sneak-feed variant: sneak + non-player target AND not converting -> sustainable sip.
        // (A converting player always does the explosive bite, never the sip.)
        if (!transformingFeed && player.m_6047_() && !(target instanceof Player) && !(target instanceof ArmorStand)) {
            sneakFeed(player, vars, target);
            return;
        }

        // Standard explosive bite. The bite-damage accessory adds bonus damage to the bite.
        // Converting feeds take base only.
        float biteDamage = FEED_VICTIM_DAMAGE + (transformingFeed ? 0.0f : VampireAccessories.getBonusBiteDamage(player));
        // Damage comes before the blood gain, and the gain is a flat BLOOD_PER_FEED whatever the
        // victim's size.
        if (target instanceof ArmorStand || !target.m_6469_(player.m_269291_().m_269425_(), biteDamage)) return;
        if (player.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123784_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.2, 0.3, 0.2, 0.05);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 0.4f, 1.8f);
        if (!transformingFeed)
            BloodFeedPulsePacket.sendToTrackersAndSelf(player);
        if (transformingFeed) {
            // Converting: this bite completes the transformation.
            completeTransformation(player, vars);
        } else {
            vars.blood = Math.min(vars.blood + BLOOD_PER_FEED, vars.max_blood);
            // Panel: the victim's pool, with the drained part taken from its missing health.
            double maxH = Math.max(1.0, target.m_21233_());
            double pool = maxH * BLOOD_POOL_PER_HEALTH;
            double frac = target.m_6084_() ? (1.0 - target.m_21223_() / maxH) : 1.0;
            long nowTick = player.m_284548_().m_46467_();
            FEED_VIEWS.put(player.m_20148_(), new FeedView(pool * Math.max(0, Math.min(1, frac)), pool, target.m_5446_().getString(), nowTick, false));
            // Push blood + the panel straight to the client now instead of waiting for the periodic sync.
            vars.syncPlayerVariables(player);
            sendPanel(player, vars, nowTick);
        }
    }

    /**
     * SNEAK-FEED — the sustainable alternative to the explosive bite: slowly sip a
     * victim's blood pool. Each pulse takes at most SNEAK_DRAIN_PER_PULSE, never more
     * than the room left in your own blood or the blood left in the victim's pool.
     * The victim's health follows its remaining pool; once the pool is empty it dies.
     */
    private static void sneakFeed(ServerPlayer player, VampireModVariables.PlayerVariables vars, LivingEntity victim) {
        // The victim's total drained blood is stored on it and compared against a fixed
        // pool (max_hp x BLOOD_POOL_PER_HEALTH, at least 20). Never sip past full blood.
        CompoundTag data = victim.getPersistentData();
        // For example, 10 max health gives a pool of 50. Anything under 4 max health is raised to
        // the floor of 20.
        double pool = Math.max(20, victim.m_21233_() * BLOOD_POOL_PER_HEALTH);
        double drained = data.m_128459_(NBT_BLOOD_DRAINED);
        double room = vars.max_blood - vars.blood;
        // For example, with 4 room left and 30 remaining in the pool, the sip takes 4. A full
        // vampire or an empty pool takes nothing, and the panel is not refreshed.
        double take = Math.min(SNEAK_DRAIN_PER_PULSE, Math.min(room, pool - drained));
        if (take <= 0) return;

        drained += take;
        // The total is stored on the victim, so it is shared by every vampire that sips from it.
        // This class only ever raises it.
        data.m_128347_(NBT_BLOOD_DRAINED, drained);
        vars.blood = Math.min(vars.blood + take, vars.max_blood);
        // Stop the victim's targeting and navigation and slow it heavily.
        if (victim instanceof Mob m) { m.m_6710_(null); m.m_21573_().m_26573_(); }
        // The effect lasts 15 ticks and is renewed every 10-tick pulse, so it holds for the whole
        // sip.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 9, false, false, false));

        long now = player.m_284548_().m_46467_();
        FEED_VIEWS.put(player.m_20148_(), new FeedView(drained, pool, victim.m_5446_().getString(), now, true));

        // The sip: a few blood particles on the victim + a soft, quiet sound.
        // Deliberately lower-key than the bite.
        if (player.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123784_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 4, 0.15, 0.25, 0.15, 0.02);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 0.12f, 1.9f);
        BloodFeedPulsePacket.sendToTrackersAndSelf(player);

        // Reflect the drained pool in the victim's real health: an empty pool kills,
        // otherwise health is lowered (never raised) to match the remaining pool, at least 1.
        if (drained >= pool - 1e-6) {
            victim.m_6074_();   // the vampire has counted out every last drop
        } else {
            // For example, with 20 max health and 60 of a 100 pool drained, health drops to 8. It
            // is never set below 1 and never raised.
            float newHealth = (float) Math.max(1.0, victim.m_21233_() * (1.0 - drained / pool));
            if (newHealth < victim.m_21223_()) victim.m_21153_(newHealth);
        }

        // Push the blood HUD + victim panel to the client right now instead of waiting
        // for the periodic sync, so the small sips read smoothly.
        vars.syncPlayerVariables(player);
        sendPanel(player, vars, now);
    }

    /**
     * Pushes the feeding panel to the client: the player's blood plus, while a recent feed
     * is still within FEED_VIEW_TIMEOUT_TICKS, the last FeedView (drained vs pool and the
     * victim's name). A stale view is dropped.
     */
    private static void sendPanel(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
        // Persist the last feed view even while the player isn't looking at a target — the
        // bar only goes away once the feed is stale.
        UUID id = player.m_20148_();
        FeedView v = FEED_VIEWS.get(id);
        // The 12-tick timeout is longer than the 10-tick feed interval, so the panel stays up
        // between pulses while the key is held.
        boolean active = v != null && (now - v.lastTick) <= FEED_VIEW_TIMEOUT_TICKS;
        if (v != null && !active) FEED_VIEWS.remove(id);
        BloodPanelPacket.sendTo(player,
                vars.blood, vars.max_blood, vars.blood <= 0.0, vars.vampire_level, true,
                active, active ? v.drained : 0.0, active ? v.pool : 0.0, active ? v.name : "", active ? v.sneaky : true);
    }

    /**
     * Finishes the LIMBO -> VAMPIRE conversion: drop limbo/original flags, set half blood,
     * level 0, base max blood and half health, strip debuffs, grant the vampire
     * advancement(s), announce.
     */
    private static void completeTransformation(ServerPlayer player, VampireModVariables.PlayerVariables vars) {
        // Read before the flag is cleared below.
        boolean isOriginal = vars.is_original_vampire;
        vars.in_limbo = false;
        vars.is_original_vampire = false;
        // The tank starts at 50 of 100. The next tick recomputes max_blood, adding any accessory
        // bonus.
        vars.blood = MAX_BLOOD_PER_LEVEL[0] * 0.5;
        vars.max_blood = MAX_BLOOD_PER_LEVEL[0];
        vars.vampire_level = 0.0;
        vars.syncPlayerVariables(player);
        // Half of max health.
        player.m_21153_(player.m_21233_() * 0.5f);
        player.m_21195_(MobEffects.f_19613_);
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19610_);
        player.m_21195_(MobEffects.f_19604_);
        player.m_21195_(MobEffects.f_19599_);

        // Always grant the base vampire advancement (gates passives)
        grantAdvancement(player, VAMPIRE_BASE_ADV);

        if (isOriginal) {
            grantAdvancement(player, ORIGINAL_VAMPIRE_ADV);
            // Vampire of Vampires — strongest tier
            player.m_213846_(Component.m_237113_("\u00a75\u00a7l\u269c The ancient blood awakens. \u00a7d\u00a7lYou are an Original Vampire."));
            player.m_5661_(Component.m_237113_("\u00a75\u00a7l\u269c Transformation complete \u2014 you are an Original. \u2726"), true);
        } else {
            player.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 THE TRANSFORMATION IS COMPLETE. \u2726"));
            player.m_213846_(Component.m_237113_("\u00a78You are no longer among the living. \u00a74The hunger is yours now."));
            player.m_5661_(Component.m_237113_("\u00a74\u00a7l\ud83e\ude78 You are a Vampire. \u2727"), true);
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    /** Grants an advancement by ID. Safe to call repeatedly \u2014 advancements are idempotent. */
    private static void grantAdvancement(ServerPlayer player, ResourceLocation id) {
        // An unknown id grants nothing and reports nothing.
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        if (adv == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        // Awarding every criterion completes the advancement whatever its requirements are.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }

    // ===== Target Detection =====

    private static LivingEntity getNearestTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        // A dot product above 0.9 means within about 25.8 degrees of the look direction. The most
        // centred entity wins, not the nearest one.
        double bestDot = 0.9; // ~25 deg cone
        // Candidates come from the player's box grown by range on every side, so the reach is a
        // box, not a sphere.
        for (Entity e : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(range))) {
            if (!(e instanceof LivingEntity living) || e == player) continue;
            double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
            if (dot > bestDot) {
                bestDot = dot;
                best = living;
            }
        }
        return best;
    }

    // ===== Public Helpers =====

    public static void setFeedKeyHeld(UUID id, boolean held) {
        feedKeyHeld.put(id, held);
        // Releasing the key resets the timer, so the next press waits the full 10 ticks before the
        // first bite.
        if (!held) feedTickTimer.put(id, 0);
    }

    public static void addBlood(ServerPlayer player, double amount) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        // The value is clamped only at the top. The per-tick clamp handles anything below 0.
        vars.blood = Math.min(vars.blood + amount, vars.max_blood);
        vars.syncPlayerVariables(player);
    }

    public static void drainBlood(ServerPlayer player, double amount) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        vars.blood = Math.max(0.0, vars.blood - amount);
        vars.syncPlayerVariables(player);
    }

    /**
     * Uses max_blood as last computed by the tick handler.
     */
    public static void fillBloodToMax(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        vars.blood = vars.max_blood;
        vars.syncPlayerVariables(player);
    }

    public static double getMaxBloodForLevel(int level) {
        // Out-of-range levels are clamped instead of throwing.
        return MAX_BLOOD_PER_LEVEL[Math.max(0, Math.min(10, level))];
    }

    public static boolean isBloodless(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player without the capability counts as bloodless.
        return vars == null || vars.blood <= 0.0;
    }

    /** True if the player has the base vampire advancement. */
    public static boolean isVampire(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(VAMPIRE_BASE_ADV);
        // If the advancement is not registered, no one is a vampire.
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** True if the player has a specific advancement completed. */
    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** True if the player has the Original Vampire advancement. */
    private static boolean isOriginalVampire(ServerPlayer player) {
        return hasAdvancement(player, ORIGINAL_VAMPIRE_ADV);
    }

    /** True if the player has the Tribrid advancement. */
    private static boolean isTribridVampire(ServerPlayer player) {
        return hasAdvancement(player, TRIBRID_ADV);
    }

    /** Returns the combat blood-drain multiplier for this player's vampire tier. */
    private static double getHitDrainMultiplier(ServerPlayer player) {
        // Tribrid is checked first, so a player holding both advancements gets 0.4.
        if (isTribridVampire(player)) return TRIBRID_HIT_DRAIN_MULTIPLIER;
        if (isOriginalVampire(player)) return ORIGINAL_HIT_DRAIN_MULTIPLIER;
        return 1.0;
    }

    // ===== Vervain Block Damage =====

    /**
     * Returns true if any block the player's bounding box currently overlaps is the vervain block.
     * Only scans the AABB volume (1-2 blocks tall for a standing player) so it's cheap enough
     * to run every tick.
     */
    private static boolean isTouchingVervain(ServerPlayer player) {
        // Looked up on every call. If the block is not registered, the player is never touching
        // it.
        Block vervainBlock = ForgeRegistries.BLOCKS.getValue(VERVAIN_ID);
        if (vervainBlock == null) return false;
        net.minecraft.world.phys.AABB box = player.m_20191_();
        net.minecraft.world.level.Level level = player.m_9236_();
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        // Bounds are floored and the maxima are inclusive. A box whose bottom sits exactly on a
        // block boundary scans the block its feet are in, not the block below it.
        int minX = net.minecraft.util.Mth.m_14107_(box.f_82288_);
        int maxX = net.minecraft.util.Mth.m_14107_(box.f_82291_);
        int minY = net.minecraft.util.Mth.m_14107_(box.f_82289_);
        int maxY = net.minecraft.util.Mth.m_14107_(box.f_82292_);
        int minZ = net.minecraft.util.Mth.m_14107_(box.f_82290_);
        int maxZ = net.minecraft.util.Mth.m_14107_(box.f_82293_);
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60713_(vervainBlock)) return true;
                }
        return false;
    }

    /**
     * Applied every tick a vampire is touching vervain.
     * - Drains VERVAIN_BLOOD_DRAIN_PER_SECOND blood per second (once per 20 ticks).
     * - Spawns particles on the vampire every 5 ticks.
     * - Plays a sizzle sound + action-bar warning every 30 ticks (~1.5 s).
     */
    private static void sizzleFromVervain(ServerPlayer player,
            VampireModVariables.PlayerVariables vars, long now) {
        // Blood drain: once per second.
        if (now % 20L == 0L)
            vars.blood = Math.max(0.0, vars.blood - VERVAIN_BLOOD_DRAIN_PER_SECOND);

        // Particles every 5 ticks.
        if (now % 5L == 0L && player.m_9236_() instanceof ServerLevel sl) {
            Vec3 pos = player.m_20182_();
            sl.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_,
                    3, 0.25, 0.1, 0.25, 0.01);
            sl.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_,
                    2, 0.25, 0.1, 0.25, 0.01);
        }

        // Sizzle sound + action-bar warning every 30 ticks (~1.5 s).
        if (now % 30L == 0L) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5f, 1.6f);
            player.m_5661_(Component.m_237113_("\u00a72\ud83c\udf3f Vervain sears your skin... \u2727"), true);
        }
    }
}
