package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// ═══════════════════════════════════════════════════════════════════════════
//  WITCH SPIRIT SYSTEM
//
//  Witches ONLY. Requires witch lineage (bloodline_knowledge advancement or
//  siphoner) AND a ritual circle with lit candles to channel.
//
//  Mechanic:
//   - "channel spirits" chat command: requires ritual circle block + all 4
//     adjacent candles lit. The candles are extinguished on a successful
//     channel.
//   - Rolls getRollMin(witchLevel) plus 0-2 spirits; roll_min starts at 5
//     and grows by 2 per witch level.
//   - Spirit count is capped by a max based on witch level — no level can
//     exceed getMaxSpirits(witchLevel). There is always a hard ceiling.
//     Max scales: level 1 = 10, level 10 = 55.
//   - Re-invoking while spirits remain is allowed, but the cooldown scales
//     with witch_level via getChannelCooldownTicks(witchLevel). At level 1
//     it's the full MAX (6000 ticks / 5 min); at level 10 it shrinks to
//     the FLOOR (200 ticks / 10 s), along a curve with exponent 1.217.
//   - The names of the spirits that answered are listed in chat.
//   - Spirit count stored in the spirit_count player variable.
//
//  Power scaling:
//   - 0 spirits   = 0.5× power
//   - 1 spirit    = 1.0× power
//   - Max spirits = 2.5× power
//   - Linear interpolation between 1 and max
//
//  Spirit anger:
//   - When a witch casts a blood spell there's a 40% chance that one or two
//     spirits are angered and leave.
//   - If spirits reach 0, ancestral magic mode is demoted to traditional.
//
//  Consumption:
//   - Ancestral abilities spend spirits via consumeSpirits(player, count).
//   - Low spirits warning: chat message at 1 or 2 remaining; at 0 the magic
//     type is reset.
// ═══════════════════════════════════════════════════════════════════════════

@Mod.EventBusSubscriber(modid = "vampire")
public class SpiritSystem {

    private static final int ROLL_MIN_BASE = 5;
    private static final int ROLL_RANGE_WIDTH = 3;
    private static final int ROLL_INCREMENT_PER_LEVEL = 2;

    private static final int MAX_SPIRITS_BASE = 10;
    private static final int MAX_SPIRITS_INCREMENT_PER_LEVEL = 5;

    // Cooldown curve endpoints. MAX is at witch_level 1 (slowest), FLOOR at
    // witch_level 10 (fastest). Between them the remaining fraction is
    // `((10 - level) / 9)^COOLDOWN_CURVE_EXPONENT`.
    // Raising the exponent front-loads the reduction (early levels become
    // much faster).
    private static final long COOLDOWN_MAX_TICKS = 6000L; // 5 minutes
    private static final long COOLDOWN_MIN_TICKS = 200L;  // 10 seconds
    private static final int  COOLDOWN_MAX_WITCH_LEVEL = 10;
    private static final double COOLDOWN_CURVE_EXPONENT = 1.217;

    // Spirit names — unique per slot, cycles if exhausted
    private static final String[] SPIRIT_NAMES = {
        "Elara", "Morden", "Seraphine", "Calyx", "Voss", "Thessaly", "Oriyn",
        "Dusk", "Kaelith", "Norryn", "Vaelith", "Ashgrave", "Ondrine", "Skarrow",
        "Lysenne", "Thornwake", "Maerith", "Corvyn", "Isolde", "Ravenscroft",
        "Sylvaine", "Draugmoor", "Ferrin", "Nyxara", "Caldrin", "Wraithe",
        "Amberlyn", "Doomweaver", "Petra", "Vhalen", "Selwyn", "Grimhollow",
        "Aurelia", "Baskarin", "Cindrel", "Duskweaver", "Ellowyn", "Fenwick",
        "Greymantle", "Hollowmourn", "Ivriss", "Jarrowick", "Kestrelle", "Lorendel",
        "Malachar", "Nimueth", "Orinthal", "Pallowyn", "Quorren", "Ravensworth",
        "Silwyn", "Threnody", "Ulmarra", "Veskaris", "Wynthrope", "Xandriel",
        "Yorrick", "Zephyrine", "Ashenveil", "Brennick", "Cavaline", "Delmorra",
        "Emberith", "Frostwane", "Gwendrel", "Halloran", "Ithariel", "Jocasta",
        "Kaldemar", "Lucienne", "Marrowdusk", "Nightshade", "Osric", "Pemberwyn",
        "Quintessa", "Rowanmourn", "Sableth", "Torvane", "Umbriel", "Vantablack",
        "Wyldemoor", "Xylara", "Yseult", "Zorayne", "Aldric", "Belloq",
        "Corvina", "Duskrend", "Everharrow", "Fenris", "Grimwald", "Havenrose",
        "Ignatia", "Jethren", "Korrinth", "Lethallis", "Morwenna", "Nocturne",
        "Obsidian", "Pyralis"
    };

    // Candle positions relative to the circle centre
    private static final BlockPos[] CANDLE_OFFSETS = {
        new BlockPos(0, 0, 1), new BlockPos(0, 0, -1),
        new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)
    };

    // Lightning strike offsets
    private static final BlockPos[] CARDINAL_OFFSETS = {
        new BlockPos(0, 0, 1), new BlockPos(0, 0, -1),
        new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)
    };

    // Per-player cooldown tracking — UUID → last successful channel time (ticks)
    private static final Map<UUID, Long> lastChannelTick = new HashMap<>();

    // ── Chat command handler ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String msg = event.getRawText().toLowerCase().trim();
        // Only the exact phrase matches after lower-casing and trimming the ends, so extra spaces
        // between the two words or trailing punctuation do not trigger it.
        if (!msg.equals("channel spirits")) return;

        // Cancelling before any checks keeps the phrase out of public chat even when the channel
        // fails.
        event.setCanceled(true);

        // Witch-only check
        if (!isWitch(player)) {
            player.m_213846_(Component.m_237113_(
                "§4You have no witch lineage. ✧"));
            return;
        }

        ServerLevel level = player.m_284548_();

        // Find the ritual circle centre (standing on it, adjacent, or one block above/below)
        BlockPos center = findCircleCenter(level, player.m_20183_());
        if (center == null) {
            player.m_213846_(Component.m_237113_(
                "§8The spirits do not stir. §7Stand on a ritual circle block with a lit candle on each side. ✧"));
            return;
        }

        // Cooldown check — scaled by witch_level via getChannelCooldownTicks().
        // Read witch_level here so the cooldown adapts as the witch levels up.
        int witchLevel = getWitchLevel(player);
        long cooldownTicks = getChannelCooldownTicks(witchLevel);
        long now = level.m_46467_();
        // The last-channel times live in a static in-memory map, so they are lost when the server
        // process stops. After that, the first channel is never blocked by cooldown.
        Long lastChannel = lastChannelTick.get(player.m_20148_());
        if (lastChannel != null && (now - lastChannel) < cooldownTicks) {
            // Integer division truncates to whole seconds, so 39 ticks left shows 1s and 19 ticks
            // left shows 0s.
            long remaining = (cooldownTicks - (now - lastChannel)) / 20L;
            player.m_213846_(Component.m_237113_(
                "§8The spirits need time to gather. §7Wait §d" + remaining + "s§7 before calling again. ✧"));
            return;
        }

        // Compute max spirits based on witch level
        int maxSpirits = getMaxSpirits(witchLevel);

        // Check current spirit count
        int currentSpirits = getSpiritCount(player);
        // A full circle returns before the cooldown is recorded, so trying again costs nothing.
        if (currentSpirits >= maxSpirits) {
            player.m_213846_(Component.m_237113_(
                "§8The circle is full. §d" + maxSpirits + " spirits §8already answer your call. §7(Raise your witch level to expand the circle.) ✧"));
            return;
        }

        // Roll a number of spirits — roll scales with witch_level via
        // getRollMin; the cap (maxSpirits) stays authoritative below.
        int rollMin = getRollMin(witchLevel);
        // The random bound is exclusive, so this adds 0, 1 or 2 to rollMin.
        int roll = rollMin + player.m_217043_().m_188503_(ROLL_RANGE_WIDTH);

        // Cap: can't exceed max
        int canAdd = Math.min(roll, maxSpirits - currentSpirits);
        // canAdd is always at least 1 here, because currentSpirits is below maxSpirits and roll is
        // at least 5.
        int newTotal = currentSpirits + canAdd;
        setSpiritCount(player, newTotal);

        // Record successful cast for cooldown
        lastChannelTick.put(player.m_20148_(), now);

        // Visual + sound spectacle
        channelFx(level, center, canAdd);

        // Extinguish all candles (consumed)
        extinguishCandles(level, center);

        // ── Chat output per spirit ────────────────────────────────────────────
        // Build a readable list of the names that answered this time
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < canAdd; i++) {
            // Names are taken by slot number, continuing from the previous total. With 3 spirits
            // already present and 5 added, slots 3 to 7 answer. The array holds 100 names, and the
            // modulo wraps any slot beyond 99.
            String name = SPIRIT_NAMES[(newTotal - canAdd + i) % SPIRIT_NAMES.length];
            names.append("§d").append(name);
            if (i < canAdd - 1) names.append("§7, ");
        }

        player.m_213846_(Component.m_237113_(
            "§5✦ The veil thins... ✦"));
        player.m_213846_(Component.m_237113_(
            "§7" + canAdd + " spirit" + (canAdd == 1 ? "" : "s") + " answer: " + names + " §7✧"));
        player.m_213846_(Component.m_237113_(
            "§8Total spirits: §d" + newTotal + "§8/" + maxSpirits + " — §7cycle to §dAncestral §7to use their power."));

        if (newTotal >= maxSpirits) {
            player.m_213846_(Component.m_237113_(
                "§5§l✦ The circle is full. All " + maxSpirits + " spirits answer. Their power is immense. ✦"));
        }
    }

    // ── Spirit anger on blood spell cast ─────────────────────────────────────

    /**
     * Call this when a witch casts any blood-consuming ability.
     * 40% chance that one or two spirits are angered and leave the coven.
     */
    public static void triggerSpiritAnger(ServerPlayer player) {
        int spirits = getSpiritCount(player);
        if (spirits <= 0) return;

        // Each call has a 40% chance to trigger and then a 30% chance of a second loss. On average
        // that is 0.4 × 1.3 = 0.52 spirits lost per cast.
        if (player.m_217043_().m_188501_() < 0.40f) {
            // One spirit leaves, with a further 30% chance of a second one
            int leaving = 1 + (player.m_217043_().m_188501_() < 0.30f ? 1 : 0);
            // This clamp stops a witch with one spirit from dropping below zero when two would
            // leave.
            leaving = Math.min(leaving, spirits);
            int newCount = spirits - leaving;
            setSpiritCount(player, newCount);

            // The departing name is drawn at random from the whole list and is not tied to any
            // slot.
            String leavingName = SPIRIT_NAMES[player.m_217043_().m_188503_(SPIRIT_NAMES.length)];
            int maxSpirits = getMaxSpirits(getWitchLevel(player));

            player.m_213846_(Component.m_237113_(
                "§8✦ " + leavingName + " §7is angered by your dark magic and departs. §c" + leaving + " spirit" + (leaving == 1 ? "" : "s") + " left. ✧"));
            player.m_213846_(Component.m_237113_(
                "§8Remaining spirits: §d" + newCount + "§8/" + maxSpirits));

            if (newCount == 0) {
                player.m_213846_(Component.m_237113_(
                    "§8§l✦ All spirits have abandoned you. §7Channel again to restore ancestral power. ✧"));
                // Demotion here happens only when the magic type is 1. consumeSpirits sets it to 0
                // unconditionally.
                if (MagicCycleSystem.getMagicType(player) == 1) {
                    MagicCycleSystem.setMagicType(player, 0);
                    player.m_213846_(Component.m_237113_(
                        "§8Ancestral magic severed — §7returning to Traditional. ✧"));
                }
            }

            // Spectral anger effect
            Vec3 pos = player.m_20182_();
            if (player.m_9236_() instanceof ServerLevel lvl) {
                lvl.m_8767_(ParticleTypes.f_123746_,
                    pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_,
                    15, 0.5, 0.5, 0.5, 0.05);
                lvl.m_8767_(ParticleTypes.f_123762_,
                    pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    10, 0.3, 0.4, 0.3, 0.02);
                lvl.m_5594_(null, player.m_20183_(),
                    (net.minecraft.sounds.SoundEvent) net.minecraft.sounds.SoundEvents.f_12325_.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }
    }

    // ── Spirit consumption — called when casting ancestral abilities ──────────

    /**
     * Consume N spirits for an ancestral ability. Returns false if not enough spirits.
     * Spending the last spirit resets the magic type.
     */
    public static boolean consumeSpirits(ServerPlayer player, int amount) {
        int current = getSpiritCount(player);
        if (current < amount) {
            player.m_213846_(Component.m_237113_(
                "§8Not enough spirits. §7You need §d" + amount + "§7, have §d" + current + "§7. ✧"));
            return false;
        }
        setSpiritCount(player, current - amount);
        int remaining = current - amount;
        // The warning fires only for 1 or 2 remaining. Reaching 0 takes the branch below instead.
        if (remaining <= 2 && remaining > 0) {
            player.m_213846_(Component.m_237113_(
                "§8⚠ Only §d" + remaining + " §8spirit" + (remaining == 1 ? "" : "s") + " remain. Channel again soon. ✧"));
        } else if (remaining == 0) {
            player.m_213846_(Component.m_237113_(
                "§8§l✦ Your last spirit has been spent. §7Ancestral magic is unavailable until you channel again. ✧"));
            MagicCycleSystem.setMagicType(player, 0);
        }
        return true;
    }

    // ── Spirit power multiplier ───────────────────────────────────────────────

    /**
     * Returns the power multiplier based on current spirit count.
     * 0 spirits = 0.5× power
     * 1 spirit  = 1.0× power
     * Max       = 2.5× power
     * Linear interpolation between 1 and max.
     */
    public static double getSpiritPowerMultiplier(ServerPlayer player) {
        int spirits = getSpiritCount(player);
        if (spirits <= 0) return 0.5; // shouldn't be in ancestral mode with 0 but safety

        int witchLevel = getWitchLevel(player);
        int maxSpirits = getMaxSpirits(witchLevel);
        // This guards the division below. Because getWitchLevel returns at least 1, max is always
        // at least 10, so the guard is not reached in practice.
        if (maxSpirits <= 1) return 1.0;

        // For example, at level 1 (max 10), 5 spirits give 1 + 4 × 1.5 / 9 ≈ 1.667× and 10 spirits
        // give 2.5×.
        return 1.0 + (spirits - 1) * (1.5 / (maxSpirits - 1.0)); // 1.0 → 2.5
    }

    // ── Per-tick whisper flavour (every ~5 min while in ancestral mode) ───────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase runs this once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        int spirits = getSpiritCount(player);
        if (spirits <= 0) return;
        long now = player.m_284548_().m_46467_();
        // Per-player offset within the 6000-tick period
        if (MagicCycleSystem.getMagicType(player) == 1
                && now % 6000 == (player.m_20148_().hashCode() & 0x1FFF) % 6000) {
            String whisper = SPIRIT_WHISPERS[player.m_217043_().m_188503_(SPIRIT_WHISPERS.length)];
            player.m_213846_(Component.m_237113_(
                "§8§o[Spirit] §7§o" + whisper + " ✧"));
        }
    }

    private static final String[] SPIRIT_WHISPERS = {
        "We are here. We are always here.",
        "The darkness calls to you. Resist it.",
        "Your lineage runs deep. We remember.",
        "Cast well. We are watching.",
        "Do not invite the dark. We cannot follow you there.",
        "The old magic is patient. Do not rush it.",
        "We have walked beside your ancestors. Now we walk with you.",
        "Feed us no dark offerings.",
        "Our power is your power — do not waste it.",
        "A storm is coming. We will protect you if you protect us."
    };

    // ── Spirit count get/set ──────────────────────────────────────────────────

    public static int getSpiritCount(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = player
            .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player without the capability reads as having no spirits.
        if (vars == null) return 0;
        return (int) vars.spirit_count;
    }

    public static void setSpiritCount(ServerPlayer player, int count) {
        VampireModVariables.PlayerVariables vars = player
            .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without the capability, the write is silently dropped.
        if (vars == null) return;
        int maxSpirits = getMaxSpirits(getWitchLevel(player));
        // Every write is clamped to 0..max for the current witch level, and then synced to the
        // player.
        vars.spirit_count = Math.max(0, Math.min(count, maxSpirits));
        vars.syncPlayerVariables(player);
    }

    // ── Witch level helper ────────────────────────────────────────────────────

    private static int getWitchLevel(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = player
            .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        int level = vars == null ? 0 : (int) vars.witch_level;
        // A witch_level of 0 or a missing capability counts as level 1. This keeps max spirits at
        // 10 or more and the roll at 5 or more.
        return Math.max(level, 1); // minimum level 1 for witches
    }

    private static int getMaxSpirits(int witchLevel) {
        // For example, level 3 gives 10 + 2 × 5 = 20 and level 10 gives 55. Levels above 10 keep
        // growing, since nothing clamps them here.
        return MAX_SPIRITS_BASE + (witchLevel - 1) * MAX_SPIRITS_INCREMENT_PER_LEVEL;
    }

    /** Minimum rolled spirits on an invocation. Scales with witch_level so
     *  a level-10 witch can approach a max cap that has grown to 55.
     *  The per-roll range adds up to {@link #ROLL_RANGE_WIDTH} - 1 more.
     *
     *  Level 1 → 5 (up to 7)    · Level 5 → 13 (up to 15)
     *  Level 2 → 7 (up to 9)    · Level 7 → 17 (up to 19)
     *  Level 3 → 9 (up to 11)   · Level 9 → 21 (up to 23)
     *  Level 10 → 23 (up to 25)
     *  Low-level witches still gate at the maxSpirits cap.
     */
    private static int getRollMin(int witchLevel) {
        // At level 10 a roll gives 23 to 25, so filling 55 from zero takes three channels.
        return ROLL_MIN_BASE + (witchLevel - 1) * ROLL_INCREMENT_PER_LEVEL;
    }

    /** Witch-level-scaled cooldown between successful channel casts.
     *  Level 1 = COOLDOWN_MAX_TICKS (300s), shrinking via a per-level curve
     *  to COOLDOWN_MIN_TICKS (10s) at COOLDOWN_MAX_WITCH_LEVEL. */
    private static long getChannelCooldownTicks(int witchLevel) {
        // The level is clamped to 1..10, so any level above 10 gets the 200-tick floor.
        int level = Math.max(1, Math.min(witchLevel, COOLDOWN_MAX_WITCH_LEVEL));
        // (10 - level) / (10 - 1) = 1.0 at level 1, 0.0 at level 10.
        // Pow the exponent to get a curved per-level reduction.
        double progress = (double)(COOLDOWN_MAX_WITCH_LEVEL - level)
                / (double)(COOLDOWN_MAX_WITCH_LEVEL - 1);
        double frac = Math.pow(progress, COOLDOWN_CURVE_EXPONENT);
        // Worked example at level 5: progress = 5/9 ≈ 0.556, and 0.556^1.217 ≈ 0.489. Then 200 +
        // round(5800 × 0.489) ≈ 3036 ticks, about 152 s. At level 9 the result is about 600 ticks.
        return COOLDOWN_MIN_TICKS + Math.round((COOLDOWN_MAX_TICKS - COOLDOWN_MIN_TICKS) * frac);
    }

    // ── Witch check ───────────────────────────────────────────────────────────

    private static boolean isWitch(ServerPlayer player) {
        net.minecraft.advancements.Advancement adv =
            player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("vampire:bloodline_knowledge"));
        // Either advancement is enough. A missing advancement returns null and simply fails that
        // half of the check.
        if (adv != null && player.m_8960_().m_135996_(adv).m_8193_()) return true;
        net.minecraft.advancements.Advancement adv2 =
            player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("vampire:siphoner"));
        return adv2 != null && player.m_8960_().m_135996_(adv2).m_8193_();
    }

    // ── Ritual circle detection ───────────────────────────────────────────────

    private static BlockPos findCircleCenter(ServerLevel level, BlockPos pos) {
        // The search order is: the player's own block, then the eight horizontal neighbours, then
        // one above, then one below. The first valid centre wins.
        if (isCircleValid(level, pos)) return pos;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos t = pos.m_7918_(dx, 0, dz);
                if (isCircleValid(level, t)) return t;
            }
        if (isCircleValid(level, pos.m_7494_())) return pos.m_7494_();
        if (isCircleValid(level, pos.m_7495_())) return pos.m_7495_();
        return null;
    }

    private static boolean isCircleValid(ServerLevel level, BlockPos center) {
        // The ritual block may sit at the centre or directly under it, so standing on the circle
        // block counts.
        boolean floor = isRitualCircleBlock(level.m_8055_(center.m_7495_()))
            || isRitualCircleBlock(level.m_8055_(center));
        if (!floor) return false;
        // All four candles must be lit and on the same Y as the centre. A single unlit or missing
        // candle rejects the centre.
        for (BlockPos off : CANDLE_OFFSETS)
            if (!isLitCandle(level.m_8055_(center.m_121955_(off)))) return false;
        return true;
    }

    private static boolean isRitualCircleBlock(BlockState state) {
        return state.m_60734_() instanceof RitualCircleBlock;
    }

    private static boolean isLitCandle(BlockState state) {
        if (!(state.m_60734_() instanceof CandleBlock)) return false;
        // The first check keeps this from reading a property that the block state does not have.
        return state.m_61138_(CandleBlock.f_152791_) && (Boolean) state.m_61143_(CandleBlock.f_152791_);
    }

    // ── Channel VFX + SFX ─────────────────────────────────────────────────────

    private static void channelFx(ServerLevel level, BlockPos center, int spiritCount) {
        Vec3 c = Vec3.m_82512_(center);

        // 4 directional lightning
        for (BlockPos off : CARDINAL_OFFSETS) {
            // CARDINAL_OFFSETS holds the same four positions as CANDLE_OFFSETS, so the strikes
            // land on the candles. The two arrays are separate, and editing one does not move the
            // other.
            BlockPos strike = center.m_121955_(off);
            LightningBolt bolt = (LightningBolt) EntityType.f_20465_.m_20615_(level);
            // A failed entity creation is skipped, so the channel still completes with fewer
            // bolts.
            if (bolt != null) {
                bolt.m_20219_(Vec3.m_82539_(strike));
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }

        // Rising many spirit wisps — scale with how many came
        for (int i = 0; i < spiritCount * 10; i++) {
            double ox = (level.f_46441_.m_188500_() - 0.5) * 4.0;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 4.0;
            level.m_8767_(ParticleTypes.f_123746_,
                c.f_82479_ + ox, c.f_82480_, c.f_82481_ + oz,
                1, 0, 0.05, 0, 0.02);
        }

        // Central burst
        level.m_8767_(ParticleTypes.f_123809_,
            c.f_82479_, c.f_82480_ + 1.5, c.f_82481_,
            60, 1.5, 0.5, 1.5, 0.15);
        level.m_8767_(ParticleTypes.f_123789_,
            c.f_82479_, c.f_82480_ + 1.0, c.f_82481_,
            40, 1.0, 0.5, 1.0, 0.08);
        level.m_8767_(ParticleTypes.f_123799_,
            c.f_82479_, c.f_82480_ + 1.0, c.f_82481_,
            20, 0.8, 0.4, 0.8, 0.05);

        // Sounds
        level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 1.2f, 0.6f);
        level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.7f);
        level.m_5594_(null, center,
            (net.minecraft.sounds.SoundEvent) net.minecraft.sounds.SoundEvents.f_12325_.get(),
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 0.8f);
    }

    private static void extinguishCandles(ServerLevel level, BlockPos center) {
        for (BlockPos off : CANDLE_OFFSETS) {
            BlockPos cp = center.m_121955_(off);
            BlockState cs = level.m_8055_(cp);
            // Only lit candles are rewritten, using the same property that isLitCandle reads. This
            // makes a successful channel use up the circle until the candles are relit. Flag 3 is
            // the usual combination that updates neighbours and clients.
            if (isLitCandle(cs))
                level.m_7731_(cp, cs.m_61124_(CandleBlock.f_152791_, false), 3);
        }
    }
}
