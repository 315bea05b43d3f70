/*
 * Runs the server side of the siphon ability. Clients report key state through setSiphonHeld and
 * setSelfSiphonHeld, and those flags are stored in per-UUID maps. Each server tick, onPlayerTick
 * calls tick, which picks mass, single-target or self siphon, adds the gain to the magic bar and
 * awards mastery XP through addMastery. Mastery and the mass-siphon flag live in the player's
 * persistent data and are copied across clones. Every tick ends with tickSicknessCheck, which
 * punishes a bar above its cap until castDisperse spends the excess.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.client.SiphonerKeybind;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.WerewolfVenomSystem;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// ═══════════════════════════════════════════════════════════════════════════
// SIPHONER SYSTEM
// ═══════════════════════════════════════════════════════════════════════════
// The Siphoner draws raw magic from creatures while holding SIPHON. Players
// with magic in their bar are drained, venomed players have the werewolf
// venom purged. A Heretic (vampire + siphoner) with no target siphons his
// own vampiric blood instead; holding SELF-SIPHON does the same directly.
// Filling the bar past capacity causes 'magic sickness' until 'disperse'
// is cast. Twins get a 1000-magic overcap buffer before any sickness.
//
// ── SPEED MASTERY ─────────────────────────────────────────────────────────
// • Every successful siphon action (mob drain, player drain, venom purge,
//   self-siphon) grants Siphon Mastery XP.
// • Mastery is capped at 10 000; every 500 XP is one level, up to Lv. 20.
// • The speed multiplier grows linearly with mastery, up to +1.5× at max
//   (2.5× total before the witch-level bonus is added).
//
// ── MASS SIPHON ───────────────────────────────────────────────────────────
// • Unlocked at 5 000 Siphon Mastery XP.
// • When unlocked, looking DOWN (pitch >= 60°) while holding siphon
//   draws magic from ALL valid creatures within 10 blocks simultaneously.
// • Each target gives 50% of single-target yield.
// • A visual spiral animation plays while mass-siphoning.
// ═══════════════════════════════════════════════════════════════════════════
@Mod.EventBusSubscriber(modid = "vampire")
public class SiphonerSystem {

    // ── Base constants ────────────────────────────────────────────────────
    private static final double SIPHON_RANGE = 12.0;
    /**
     * Magic gained per tick from a non-player target before the speed multiplier; mass siphon
     * halves it to 2.0 per target.
     */
    private static final double DRAIN_MOB = 4.0;
    /**
     * The amount taken is capped by what the target has left, and the caller gains 1.5× of it, so
     * a full 7 taken becomes 10.5 before the multiplier.
     */
    private static final double DRAIN_PLAYER = 7.0; // magic taken per tick from a player with magic
    /**
     * When less than 5 blood remains, only what is left is taken, but the magic gain stays the
     * full amount.
     */
    private static final double SELF_BLOOD_DRAIN = 5.0; // blood taken from the siphoner's own body
    private static final double SELF_MAGIC_GAIN = 20.0; // magic gained per self-siphon tick
    /**
     * Used as the horizontal half-width of the block scan (vertical reach is only ±3), as the
     * inflation of the entity box, and as the distance at which knockback falloff bottoms out.
     */
    private static final int DISPERSE_RADIUS = 10;

    /**
     * Multiplied by the speed multiplier in both the single-target and self-siphon paths.
     */
    private static final double VENOM_PURGE_MAGIC_GAIN = 40.0; // magic gained when purging venom

    // {minimum excess overcap amount, sickness tier level, ticks between damage}
    private static final int[][] SICKNESS_TIERS = {
            { 1, 0, 60 }, { 11, 1, 40 }, { 26, 2, 30 }, { 51, 3, 20 }
    };

    // ── Mastery / Mass-Siphon constants ──────────────────────────────────
    private static final String NBT_SIPHON_MASTERY = "vampire:siphon_mastery";
    /**
     * Once written, this flag keeps mass siphon unlocked on its own, independent of the mastery
     * value; isMassSiphonUnlocked also accepts the threshold directly.
     */
    private static final String NBT_MASS_SIPHON_UNLOCKED = "vampire:mass_siphon_unlocked";

    // XP granted per action type
    private static final double MASTERY_PER_MOB_DRAIN = 0.5;
    /**
     * Mob drain awards XP on every tick a mob is targeted, so 0.5 per tick adds up to 10 XP per
     * second at 20 ticks per second.
     */
    private static final double MASTERY_PER_PLAYER_DRAIN = 1.0;
    private static final double MASTERY_PER_VENOM_PURGE = 5.0;
    /**
     * Awarded on every tick that blood is drained, not only when a venom purge succeeds.
     */
    private static final double MASTERY_PER_SELF_SIPHON = 0.15; // per tick (smaller since fires often)

    /**
     * addMastery clamps to this value and stops writing once it is reached.
     */
    private static final double MASTERY_MAX = 10_000.0;
    private static final int MASTERY_MAX_LEVEL = 20;
    // Each mastery level = 500 XP. 20 levels × 500 = 10 000 total.
    private static final double MASTERY_PER_LEVEL = MASTERY_MAX / MASTERY_MAX_LEVEL;

    /**
     * Halfway to the cap, which is the start of mastery level 10.
     */
    private static final double MASTERY_MASS_SIPHON_UNLOCK = 5_000.0;

    // Looking down by at least this many degrees (0 = horizontal, 90 = straight down)
    private static final int LOOK_DOWN_PITCH_THRESHOLD = 60; // degrees

    // Mass siphon
    private static final double MASS_SIPHON_RADIUS = 10.0;
    /**
     * Applied to both the player drain amount and the mastery XP earned per target.
     */
    private static final double MASS_SIPHON_EFFICIENCY = 0.5; // 50 % of single-target rate per entity

    // ── State ─────────────────────────────────────────────────────────────
    private static final Map<UUID, Boolean> siphonHeld = new HashMap<>();
    private static final Map<UUID, Boolean> selfSiphonHeld = new HashMap<>();
    /**
     * Holds the game time of the last sickness damage. The presence of a key marks the player as
     * sick, which lets tickSicknessCheck clear the effects once when the excess ends.
     */
    private static final Map<UUID, Long> lastSickTick = new HashMap<>();

    // ── Helpers ───────────────────────────────────────────────────────────
    private static boolean hasAdv(ServerPlayer p, String id) {
        // Looks the id up in the server's advancement list; an id that is not registered yields
        // false instead of failing.
        Advancement a = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (a == null)
            return false;
        // Checks this player's own progress record for the advancement.
        return p.m_8960_().m_135996_(a).m_8193_();
    }

    private static boolean isVampire(ServerPlayer p) {
        return hasAdv(p, "vampire:vampire_base");
    }

    private static boolean isOriginalVampire(ServerPlayer p) {
        return hasAdv(p, "vampire:original_vampire");
    }

    public static boolean isSiphoner(ServerPlayer p) {
        return hasAdv(p, "vampire:siphoner");
    }

    /**
     * Heretic is not an advancement of its own; it is derived from holding both the vampire and
     * siphoner advancements.
     */
    private static boolean isHeretic(ServerPlayer p) {
        return isVampire(p) && isSiphoner(p);
    }

    /**
     * Only affects the sickness threshold, which it raises by 1000 in tickSicknessCheck.
     */
    private static boolean isTwin(ServerPlayer p) {
        return hasAdv(p, "vampire:twin");
    }

    private static boolean hasWerewolfGene(ServerPlayer p) {
        return hasAdv(p, "vampire:werewolf_gene");
    }

    // ── Mastery helpers ───────────────────────────────────────────────────
    public static double getMastery(ServerPlayer player) {
        // Reads back the double written by addMastery and onPlayerClone.
        return player.getPersistentData().m_128459_(NBT_SIPHON_MASTERY);
    }

    public static int getMasteryLevel(ServerPlayer player) {
        return masteryLevel(getMastery(player));
    }

    private static int masteryLevel(double mastery) {
        // Truncates to whole levels, and min keeps the result at 20 or below. For example, 1499
        // gives 2, and 10000 gives 20.
        return (int) Math.min(MASTERY_MAX_LEVEL, mastery / MASTERY_PER_LEVEL);
    }

    public static boolean isMassSiphonUnlocked(ServerPlayer player) {
        // Either the stored flag or the raw threshold unlocks the ability, so a mastery of 5000 or
        // more counts even before addMastery sets the flag.
        return player.getPersistentData().m_128471_(NBT_MASS_SIPHON_UNLOCKED)
                || getMastery(player) >= MASTERY_MASS_SIPHON_UNLOCK;
    }

    /**
     * Speed multiplier applied to all siphon drain rates.
     * Base = 1.0, max mastery adds up to +1.5×  (2.5× total at peak before witch bonus).
     */
    private static double getSpeedMultiplier(ServerPlayer player) {
        // Worked example: mastery 5000 and witch level 4 give 1 + 0.5×1.5 + 0.4 = 2.15. The witch
        // term is not clamped, so level 10 adds exactly +1.0 and higher levels add more.
        double masteryFrac = getMastery(player) / MASTERY_MAX; // 0 – 1
        double witchFrac = getWitchLevel(player) / 10.0;
        // Mastery and witch bonuses stack additively.
        return 1.0 + masteryFrac * 1.5 + witchFrac * 1.0;
    }

    private static int getWitchLevel(ServerPlayer player) {
        VampireModVariables.PlayerVariables v = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // The cast truncates a fractional witch_level. A missing capability counts as level 0, so
        // only mastery contributes.
        return v == null ? 0 : (int) v.witch_level;
    }

    /** Returns true when the player is looking downward past the threshold. */
    private static boolean isLookingDown(ServerPlayer player) {
        // Minecraft pitch is positive when looking down, so values from 60 up to 90 pass the
        // check.
        return player.m_146909_() >= LOOK_DOWN_PITCH_THRESHOLD;
    }

    // ── Mastery gain ──────────────────────────────────────────────────────
    private static void addMastery(ServerPlayer player, double amount) {
        // Zero or negative amounts are ignored, and a player already at the cap gets no write and
        // no messages.
        if (amount <= 0)
            return;
        double before = getMastery(player);
        if (before >= MASTERY_MAX)
            return;

        double after = Math.min(MASTERY_MAX, before + amount);
        player.getPersistentData().m_128347_(NBT_SIPHON_MASTERY, after);

        // Levels are compared before and after, so a gain that crosses several boundaries sends
        // one message naming only the final level.
        int beforeLevel = masteryLevel(before);
        int afterLevel = masteryLevel(after);

        /* ── Level-up notification ── */
        if (afterLevel > beforeLevel) {
            // Called after the new mastery is stored, so the message shows the updated multiplier.
            player.m_213846_(Component.m_237113_(
                    "§5✦ Siphon Mastery Lv." + afterLevel + " §d— your draw on magic grows stronger. §8(x"
                            + String.format("%.2f", getSpeedMultiplier(player)) + " speed) ✧"));
        }

        /* ── Mass siphon unlock moment ── */
        boolean alreadyUnlocked = player.getPersistentData().m_128471_(NBT_MASS_SIPHON_UNLOCKED);
        // Checking the stored flag makes the unlock announcement fire once; the flag is carried
        // over in onPlayerClone.
        if (!alreadyUnlocked && after >= MASTERY_MASS_SIPHON_UNLOCK) {
            player.getPersistentData().m_128379_(NBT_MASS_SIPHON_UNLOCKED, true);
            player.m_213846_(Component.m_237113_("§d§l✦ MASS SIPHON UNLOCKED ✦"));
            player.m_213846_(Component.m_237113_(
                    "§7Look straight down while holding siphon §8to pull magic from every creature around you instead of a single target. ✧"));
        }
    }

    // ── Packet channel entry points ───────────────────────────────────────
    public static void setSiphonHeld(ServerPlayer player, boolean held) {
        // Requests from non-siphoners are dropped without touching the map or broadcasting.
        if (!isSiphoner(player))
            return;
        siphonHeld.put(player.m_20148_(), held);
        // Share the new siphon state with clients.
        SiphonerKeybind.broadcastSiphonState(player.m_20148_(), held);
    }

    public static void setSelfSiphonHeld(ServerPlayer player, boolean held) {
        if (!isSiphoner(player))
            return;
        // Stored separately from siphonHeld; tick only reads this flag when the siphon key is not
        // held.
        selfSiphonHeld.put(player.m_20148_(), held);
        SiphonerKeybind.broadcastSelfSiphonState(player.m_20148_(), held);
    }

    // ── Disperse ──────────────────────────────────────────────────────────
    public static void castDisperse(ServerPlayer player) {
        // This check is enforced here because the cast arrives directly, unlike the tick path,
        // which filters earlier.
        if (!isSiphoner(player)) {
            player.m_213846_(Component.m_237113_("§4Disperse is a Siphoner ability. ✧"));
            return;
        }
        VampireModVariables.PlayerVariables vars = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null)
            return;

        // A non-positive max falls back to 100, the same rule that tick uses.
        double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
        double current = vars.magic_bar;
        // There are two modes: with excess, disperse spends only the overcap; without it, disperse
        // needs at least 30 magic and costs 30.
        double excess = Math.max(0, current - cap);
        boolean hasExcess = excess > 0;

        if (!hasExcess && current < 30) {
            player.m_213846_(Component.m_237113_("§cNot enough magic to disperse. ✧"));
            return;
        }

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        // Worked example: an excess of 12 gives 1.2, an excess of 45 or more is capped at 3.0, and
        // the normal mode always uses 0.6.
        double waveStrength = hasExcess ? Math.min(excess / 10.0, 3.0) : 0.6;

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.7F, hasExcess ? 0.5F : 0.9F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                SoundSource.PLAYERS, 1.2F, 0.4F);

        if (hasExcess) {
            // Worked example: an excess of 45 allows 4 breaks, 80 or more allows 8, and under 10
            // allows none.
            int maxBreaks = (int) Math.min(excess / 10.0, 8);
            int broken = 0;
            // The labeled break leaves all three loops as soon as the limit is reached.
            outer: for (int dx = -DISPERSE_RADIUS; dx <= DISPERSE_RADIUS; dx++) {
                for (int dy = -3; dy <= 3; dy++) {
                    for (int dz = -DISPERSE_RADIUS; dz <= DISPERSE_RADIUS; dz++) {
                        if (broken >= maxBreaks)
                            break outer;
                        // Offsets run x, then y, then z from the low corner, so matching blocks
                        // nearest that corner are broken first, not those nearest the player.
                        BlockPos bp = player.m_20183_().m_7918_(dx, dy, dz);
                        BlockState bs = level.m_8055_(bp);
                        // Only these three block types are removed; every other block is left in
                        // place.
                        if (bs.m_60713_(Blocks.f_50058_) || bs.m_60713_(Blocks.f_50185_)
                                || bs.m_60713_(Blocks.f_50126_)) {
                            level.m_46961_(bp, false);
                            broken++;
                        }
                    }
                }
            }
        }

        // The player's bounding box is inflated by the radius, so box corners reach farther than
        // 10 blocks; the falloff floor of 0.2 still applies to those targets.
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(DISPERSE_RADIUS),
                e -> e != player);

        int affected = 0;
        for (LivingEntity target : nearby) {
            Vec3 dir = target.m_20182_().m_82546_(pos).m_82541_();
            double dist = target.m_20182_().m_82554_(pos);
            // Worked example: at distance 5 falloff is 0.5, so with waveStrength 3 the push is
            // 1.8; at distance 8 or more it stays at the 0.2 floor.
            double falloff = Math.max(0.2, 1.0 - dist / (double) DISPERSE_RADIUS);
            double push = waveStrength * falloff * 1.2;

            // Vertical lift depends only on falloff, not on waveStrength, so both modes lift
            // targets equally.
            target.m_5997_(dir.f_82479_ * push, 0.35 * falloff, dir.f_82481_ * push);
            target.f_19864_ = true;

            // Every target gets this effect for 80 ticks, plus one of six random effects chosen
            // below.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0));

            // A fresh roll of 0–5 is made from the player's random source for each target.
            switch (player.m_217043_().m_188503_(6)) {
                case 0 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
                case 1 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                case 2 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
                case 3 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                case 4 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
                case 5 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40, 0));
            }

            if (hasExcess) {
                // Worked example: falloff 0.5 and excess 40 give 2.0 damage. Values of 0.5 or less
                // are skipped, and damage is capped at 8.
                float dmg = (float) (2.0 * falloff * (excess / 20.0));
                if (dmg > 0.5f)
                    target.m_6469_(player.m_269291_().m_269425_(), Math.min(dmg, 8f));
            }
            affected++;
        }

        // The caster's sickness effects are stripped. Removing the timer entry means the first
        // damage fires immediately if overcap returns, because the missing time reads as 0.
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19599_);
        player.m_21195_(MobEffects.f_19613_);
        player.m_21195_(MobEffects.f_19604_);
        lastSickTick.remove(player.m_20148_());

        if (hasExcess) {
            // The bar is set to the cap, not zero, so only the overcap is spent.
            vars.magic_bar = cap;
            vars.syncPlayerVariables(player);
            player.m_213846_(Component.m_237113_(
                    "§d✦ DISPERSE — §5" + (int) excess + " excess magic §dfired outward! ✧"));
            player.m_213846_(
                    Component.m_237113_("§8Magic sickness cleared. §e" + affected + " §8entities affected."));
        } else {
            // Reaching this branch implies current is at least 30, so the floor at zero only
            // guards the subtraction.
            vars.magic_bar = Math.max(0, current - 30.0);
            vars.syncPlayerVariables(player);
            player.m_213846_(
                    Component.m_237113_("§7✦ Disperse — a ripple of raw magic spreads outward. ✧"));
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────
    public static void tick(ServerPlayer player, long now) {
        VampireModVariables.PlayerVariables vars = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null)
            return;

        // Falls back to 100 when the max is not positive, matching castDisperse.
        double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;

        if (siphonHeld.getOrDefault(player.m_20148_(), false)) {
            // Mass siphon takes priority when unlocked + looking down
            if (isMassSiphonUnlocked(player) && isLookingDown(player)) {
                tickMassSiphon(player, vars, cap, now);
            } else {
                tickSiphon(player, vars, cap, now);
            }
        } else if (selfSiphonHeld.getOrDefault(player.m_20148_(), false)) {
            tickSelfSiphon(player, vars, cap, now, player.m_284548_());
        }

        // Runs whether or not any key is held, because the bar stays overfilled until disperse.
        tickSicknessCheck(player, vars, cap, now);
    }

    // ── Normal single-target siphon ───────────────────────────────────────
    private static void tickSiphon(ServerPlayer player, VampireModVariables.PlayerVariables vars,
            double cap, long now) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findTarget(player, level);

        // ── Self-siphon fallback for Heretic ─────────────────────────────
        if (target == null && isHeretic(player)) {
            tickSelfSiphon(player, vars, cap, now, level);
            return;
        }

        if (target == null)
            return;

        double multiplier = getSpeedMultiplier(player);
        double gained = 0.0;

        // For players, a venom purge is attempted first and the magic drain follows; both can add
        // to the same tick's gain.
        if (target instanceof ServerPlayer tp) {
            // 1. Check for werewolf venom — purge it first
            if (WerewolfVenomSystem.isVenomed(tp)) {
                boolean purged = WerewolfVenomSystem.tryPurgeVenom(player, tp);
                if (purged) {
                    gained += VENOM_PURGE_MAGIC_GAIN;
                    addMastery(player, MASTERY_PER_VENOM_PURGE);
                    player.m_213846_(Component.m_237113_("§5✦ You draw the werewolf venom from "
                            + tp.m_7755_().getString() + " — §d+40 magic absorbed."));
                }
            }

            // 2. Drain magic from the target's bar if it has any
            VampireModVariables.PlayerVariables tvars = tp
                    .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // The minor damage branch runs only when the target has no magic and the venom check
            // reports nothing left to purge.
            if (tvars != null && tvars.magic_bar > 0) {
                double take = Math.min(DRAIN_PLAYER, tvars.magic_bar);
                tvars.magic_bar -= take;
                tvars.syncPlayerVariables(tp);
                // Worked example: taking 7 adds 10.5 before the multiplier.
                gained += take * 1.5; // drained magic is gained at 1.5×
                addMastery(player, MASTERY_PER_PLAYER_DRAIN);
            } else if (!WerewolfVenomSystem.isVenomed(tp)) {
                // Deal minor damage if no magic and no venom to purge
                target.m_6469_(player.m_269291_().m_269425_(), 0.5F);
                gained += 1.0;
            }
        } else {
            // 3. Mob — fixed drain per tick
            gained += DRAIN_MOB;
            addMastery(player, MASTERY_PER_MOB_DRAIN);

            // A 30-tick effect reapplied every 20 ticks overlaps itself, so it stays on while the
            // mob is targeted.
            if (now % 20L == 0L) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 0, false, false));
            }
        }

        // Apply speed multiplier from mastery + witch level
        gained *= multiplier;
        // No upper clamp is applied here; the overcap is what tickSicknessCheck and castDisperse
        // act on.
        vars.magic_bar += gained;
        vars.syncPlayerVariables(player);

        // The status line is refreshed every 10 ticks instead of every tick.
        if (now % 10L == 0L) {
            double current = vars.magic_bar;
            double excess = Math.max(0, current - cap);
            String bar = buildBar(current, cap);
            String speedTag = " §8(x" + String.format("%.1f", multiplier) + ")";
            if (excess > 0) {
                player.m_5661_(Component.m_237113_("§c⚡ " + bar + speedTag + " §c[+"
                        + (int) excess + " OVERCAP — cast §ldisperse§r§c]"), true);
            } else {
                player.m_5661_(Component.m_237113_("§4⚡ " + bar + speedTag), true);
            }
        }

        if (now % 20L == 0L) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                    SoundSource.PLAYERS, 0.25F, 2.0F);
        }
    }

    // ── Mass siphon ───────────────────────────────────────────────────────
    /**
     * Signature ability activated by looking straight down.
     * Draws from EVERY valid creature within MASS_SIPHON_RADIUS simultaneously.
     * Each target contributes MASS_SIPHON_EFFICIENCY × single-target yield.
     */
    private static void tickMassSiphon(ServerPlayer player,
            VampireModVariables.PlayerVariables vars,
            double cap, long now) {
        ServerLevel level = player.m_284548_();
        double multiplier = getSpeedMultiplier(player);

        // The same isValidTarget filter as single-target mode, but every match within the radius
        // is used rather than the best-aligned one.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(MASS_SIPHON_RADIUS),
                e -> e != player && isValidTarget(e, player));

        // Visual: expanding spiral ring every 5 ticks
        if (now % 5L == 0L) {
            Vec3 c = player.m_20182_();
            for (int i = 0; i < 16; i++) {
                // The ring turns 0.05 radians per tick. Because this block runs only when time is
                // a multiple of 5, the radius steps through 1.2, 1.5, 1.8 and 2.1, then resets.
                double angle = (i / 16.0) * 2 * Math.PI + (now * 0.05);
                double r = 1.2 + (now % 20) * 0.06;
                level.m_8767_(ParticleTypes.f_123746_,
                        c.f_82479_ + r * Math.cos(angle), c.f_82480_ + 0.15,
                        c.f_82481_ + r * Math.sin(angle), 1, 0, 0.05, 0, 0.01);
            }
            // Central core burst every 5 ticks
            level.m_8767_(ParticleTypes.f_123789_,
                    c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 6, 1.0, 0.2, 1.0, 0.02);
        }

        if (targets.isEmpty()) {
            if (now % 20L == 0L) {
                player.m_5661_(Component.m_237113_("§d🌀 Mass Siphon §7— no creatures within range."), true);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.3F, 0.6F);
            }
            return;
        }

        double totalGained = 0.0;
        for (LivingEntity target : targets) {
            double gained = 0.0;

            // Mass mode does no venom purge and no damage. A valid player with an empty bar adds
            // nothing, yet is still counted in the target total shown.
            if (target instanceof ServerPlayer tp) {
                VampireModVariables.PlayerVariables tvars = tp
                        .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                if (tvars != null && tvars.magic_bar > 0) {
                    // Takes at most 3.5, which yields 5.25 before the multiplier.
                    double take = Math.min(DRAIN_PLAYER * 0.5, tvars.magic_bar);
                    tvars.magic_bar -= take;
                    tvars.syncPlayerVariables(tp);
                    gained = take * 1.5;
                    // XP is awarded per target per tick, so ten mobs give 2.5 XP each tick.
                    addMastery(player, MASTERY_PER_PLAYER_DRAIN * MASS_SIPHON_EFFICIENCY);
                }
            } else {
                gained = DRAIN_MOB * MASS_SIPHON_EFFICIENCY;
                addMastery(player, MASTERY_PER_MOB_DRAIN * MASS_SIPHON_EFFICIENCY);
                if (now % 20L == 0L) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 0, false, false));
                }
            }
            totalGained += gained;

            // Particle burst at each target
            if (now % 5L == 0L) {
                Vec3 tp3 = target.m_20182_();
                level.m_8767_(ParticleTypes.f_123789_,
                        tp3.f_82479_, tp3.f_82480_ + 0.5, tp3.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
            }
        }

        // Applied once to the summed gain rather than per target, which gives the same total.
        totalGained *= multiplier;
        vars.magic_bar += totalGained;
        vars.syncPlayerVariables(player);

        if (now % 10L == 0L) {
            double current = vars.magic_bar;
            double excess = Math.max(0, current - cap);
            String bar = buildBar(current, cap);
            String label = "§d🌀 MASS SIPHON §7(" + targets.size() + " targets, x"
                    + String.format("%.1f", multiplier) + ") ";
            if (excess > 0) {
                player.m_5661_(Component.m_237113_(label + bar + " §c[+"
                        + (int) excess + " OVERCAP — cast §ldisperse§r§c]"), true);
            } else {
                player.m_5661_(Component.m_237113_(label + bar), true);
            }
        }

        if (now % 20L == 0L) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                    SoundSource.PLAYERS, 0.4F, 0.6F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 0.15F, 1.6F);
        }
    }

    // ── Self-siphon ───────────────────────────────────────────────────────
    private static void tickSelfSiphon(ServerPlayer player,
            VampireModVariables.PlayerVariables vars,
            double cap, long now, ServerLevel level) {
        double multiplier = getSpeedMultiplier(player);

        // 1. If venomed → purge it
        if (WerewolfVenomSystem.isVenomed(player)) {
            boolean purged = WerewolfVenomSystem.trySelfPurgeVenom(player);
            if (purged) {
                // The gain here is multiplied, while the message below prints the unmultiplied 40.
                vars.magic_bar += VENOM_PURGE_MAGIC_GAIN * multiplier;
                vars.syncPlayerVariables(player);
                addMastery(player, MASTERY_PER_VENOM_PURGE);
                player.m_213846_(Component.m_237113_(
                        "§5✦ You draw the werewolf venom from your own blood — §d+"
                                + (int) VENOM_PURGE_MAGIC_GAIN + " magic absorbed."));
                return;
            }
        }

        // 2. Drain vampiric blood for magic
        if (vars.blood <= 0) {
            if (now % 20L == 0L)
                player.m_5661_(Component.m_237113_(
                        "§4⚠ You are too drained to siphon your own blood."), true);
            return;
        }

        // Worked example: with 3 blood left, 3 is drained and blood reaches 0, but the full 20 ×
        // multiplier magic is still added.
        double drain = Math.min(SELF_BLOOD_DRAIN, vars.blood);
        vars.blood -= drain;
        vars.magic_bar += SELF_MAGIC_GAIN * multiplier;
        vars.syncPlayerVariables(player);
        addMastery(player, MASTERY_PER_SELF_SIPHON);

        if (now % 10L == 0L) {
            double current = vars.magic_bar;
            double excess = Math.max(0, current - cap);
            // Shows the per-tick gain truncated to an integer.
            String msg = "§d⚡ Siphoning your own vampiric blood… §5+"
                    + (int) (SELF_MAGIC_GAIN * multiplier) + " magic §8(x"
                    + String.format("%.1f", multiplier) + ")";
            if (excess > 0)
                msg += " §8[OVERCAP — cast disperse]";
            player.m_5661_(Component.m_237113_(msg), true);
        }

        if (now % 20L == 0L) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
        }
    }

    // ── Magic sickness ────────────────────────────────────────────────────
    private static void tickSicknessCheck(ServerPlayer player,
            VampireModVariables.PlayerVariables vars,
            double cap, long now) {
        // Twins get a 1000-magic overcap buffer
        double buffer = isTwin(player) ? 1000.0 : 0.0;
        // Worked example: with cap 100 and bar 1150, a Twin has an excess of 50, which is tier 2;
        // a non-Twin at 1050 has 950, which is tier 3.
        double excess = vars.magic_bar - cap - buffer;

        if (excess <= 0) {
            // Effects are removed only when the map marks the player as sick, so effects from
            // other sources are not stripped on every healthy tick.
            if (lastSickTick.containsKey(player.m_20148_())) {
                lastSickTick.remove(player.m_20148_());
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19599_);
                player.m_21195_(MobEffects.f_19613_);
                player.m_21195_(MobEffects.f_19604_);
            }
            return;
        }

        // These defaults cover fractional excess below 1, which matches no row.
        int tier = 0, interval = 60;
        for (int[] t : SICKNESS_TIERS) {
            if (excess >= t[0]) {
                tier = t[1];
                interval = t[2];
            }
        }

        // Apply/refresh status effects every 20 ticks (1 second)
        if (now % 20L == 0L) {
            // A 30-tick duration reapplied every 20 ticks overlaps, so the effects never lapse
            // while sick.
            int dur = 30; // 1.5 seconds — ensures persistent effect
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, tier, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, tier, false, true));
            // Tier 1 and above add a third effect at amplifier tier−1; tier 3 also adds a fourth
            // effect for 60 ticks.
            if (tier >= 1)
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, tier - 1, false, true));
            if (tier >= 3)
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, true));
        }

        // Time-gated damage — only fires once per 'interval' ticks.
        long last = lastSickTick.getOrDefault(player.m_20148_(), 0L);
        // A missing entry reads as 0, so damage fires on the first sick tick. After that it is
        // limited to one hit per interval; for example, tier 3 deals 2.0 every 20 ticks.
        if (now - last >= interval) {
            lastSickTick.put(player.m_20148_(), now);
            player.m_6469_(player.m_269291_().m_269425_(), (tier + 1) * 0.5F);
            player.m_5661_(Component.m_237113_(
                    "§c⚠ Magic Sickness Lv." + (tier + 1)
                            + " §7| " + (int) excess + " excess — cast disperse"), true);
        }
    }

    // ── Entity targeting ──────────────────────────────────────────────────
    private static LivingEntity findTarget(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        // This dot-product floor of 0.92 means only entities within roughly 23° of the look
        // direction qualify. Among those, the most closely aligned wins, and distance plays no
        // part in the ranking.
        double bestDot = 0.92;

        // Uses a box inflated by 12 around the player, so box corners reach farther than
        // SIPHON_RANGE.
        for (Entity e : level.m_45933_(player, player.m_20191_().m_82400_(SIPHON_RANGE))) {
            if (!(e instanceof LivingEntity living) || e == player)
                continue;
            if (!isValidTarget(living, player))
                continue;
            Vec3 to = living.m_146892_().m_82546_(eye).m_82541_();
            double dot = look.m_82526_(to);
            if (dot > bestDot) {
                bestDot = dot;
                best = living;
            }
        }
        return best;
    }

    private static boolean isValidTarget(LivingEntity e, ServerPlayer siphoner) {
        // The explicit type list and the Monster check both return true; any hostile mob passes
        // the general Monster check.
        if (e instanceof Zombie || e instanceof Skeleton || e instanceof Phantom ||
                e instanceof WitherBoss || e instanceof Drowned || e instanceof Husk ||
                e instanceof Stray || e instanceof EnderDragon)
            return true;
        if (e instanceof Monster)
            return true;
        if (!e.m_21220_().isEmpty())
            return true;

        // Players qualify by having magic, by being a siphoner or by being venomed. A siphoner
        // with an empty bar is therefore a valid target, and receives the minor damage in
        // single-target mode.
        if (e instanceof ServerPlayer tp) {
            VampireModVariables.PlayerVariables tv = tp
                    .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (tv != null && tv.magic_bar > 0)
                return true;
            if (isSiphoner(tp))
                return true;
            if (WerewolfVenomSystem.isVenomed(tp))
                return true;
        }
        return false;
    }

    // ── Tick event ────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only server players are handled, only in the END phase and only if they are siphoners,
        // so non-siphoners never get a sickness check.
        if (!(e.player instanceof ServerPlayer player))
            return;
        if (e.phase != TickEvent.Phase.END)
            return;
        if (!isSiphoner(player))
            return;
        // World game time serves as the clock, so every modulo gate and the sickness timer follow
        // world time.
        tick(player, player.m_284548_().m_46467_());
    }

    // ── Carry mastery over to the cloned player ───────────────────────────
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer))
            return;

        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = newPlayer.getPersistentData();

        // Each key is copied only when present, so a player who never siphoned starts fresh after
        // cloning.
        if (oldData.m_128441_(NBT_SIPHON_MASTERY))
            newData.m_128347_(NBT_SIPHON_MASTERY, oldData.m_128459_(NBT_SIPHON_MASTERY));
        if (oldData.m_128441_(NBT_MASS_SIPHON_UNLOCKED))
            newData.m_128379_(NBT_MASS_SIPHON_UNLOCKED, oldData.m_128471_(NBT_MASS_SIPHON_UNLOCKED));
    }

    // ── Bar display ───────────────────────────────────────────────────────
    private static String buildBar(double current, double cap) {
        // Worked example: current 75 and cap 100 give 7 filled cells. Overcap is clamped to 10,
        // and callers pass a cap that is always positive.
        int filled = (int) ((Math.min(current, cap) / cap) * 10);
        StringBuilder sb = new StringBuilder("§4[");
        for (int i = 0; i < 10; i++)
            sb.append(i < filled ? "§c█" : "§8░");
        // Both numbers are truncated to integers for display.
        sb.append("§4] §c").append((int) current).append("§7/").append((int) cap);
        return sb.toString();
    }
}
