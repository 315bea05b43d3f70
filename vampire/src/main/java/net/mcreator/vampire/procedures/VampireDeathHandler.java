/*
 * Runs a time-limited transformation for players who are not yet vampires. Player ticks and deaths
 * are handled here, and the player's per-player variables, reached through a capability, hold the
 * state. While the blood timestamp is at most one day old, the player gets periodic nausea. A
 * death in that window is cancelled and the player enters limbo. On that death, the natures_reject
 * advancement decides the "original" path, which tickLimbo reads. completeTransformation grants
 * vampire_base, after which isVampire makes both event handlers ignore the player. Every change to
 * the variables is followed by syncPlayerVariables.
 */
package net.mcreator.vampire.procedures;

import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.network.VampireModVariables.PlayerVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static handlers and constants, registered on the Forge event bus for the "vampire"
 * mod id, so there is no per-instance state.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireDeathHandler {

    /**
     * One full day-night cycle: 24000 ticks at 20 ticks per second is 20 minutes.
     */
    private static final long ONE_DAY_TICKS = 24000L;

    private static final ResourceLocation VAMPIRE_BLOOD_ID =
        new ResourceLocation("vampire", "vampire_blood");

    /**
     * Owning this advancement is the sole test in isVampire.
     */
    private static final ResourceLocation VAMPIRE_BASE_ADV =
        new ResourceLocation("vampire", "vampire_base");
    /**
     * Checked at the moment of death to choose the Original path.
     */
    private static final ResourceLocation NATURES_REJECT_ADV =
        new ResourceLocation("vampire", "natures_reject");
    /**
     * Granted only when a player on the Original path finishes the transformation.
     */
    private static final ResourceLocation ORIGINAL_VAMPIRE_ADV =
        new ResourceLocation("vampire", "original_vampire");

    // ── Main tick handler ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Finished vampires are skipped, so the nausea stops once vampire_base is granted.
        if (isVampire(player)) return;
        if (player.m_9236_().m_5776_()) return;

        PlayerVariables vars = getVars(player);
        // Players without the capability attached are ignored.
        if (vars == null) return;

        if (!isBloodActive(player, vars)) return;

        // ── Nausea — reapplied every 3 seconds ──────────────────────────────
        long now = player.m_284548_().m_46467_();
        // Fires on ticks divisible by 60, which is every 3 seconds. The effect lasts 80 ticks, so
        // each one overlaps the next by 20 and never lapses. For example, an effect applied at
        // tick 120 runs to 200 and is renewed at 180.
        if (now % 60 == 0) {
            // The three false arguments make the effect non-ambient, with no particles and no
            // icon.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false, false));
        }
    }

    // ── Lethal damage handler ────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (isVampire(player)) return;

        PlayerVariables vars = getVars(player);
        if (vars == null) return;
        // During limbo this handler leaves the death uncancelled.
        if (vars.in_limbo) return;

        if (!isBloodActive(player, vars)) {
            // Only a stale, nonzero timestamp triggers expiry. Because expireBlood zeroes it, the
            // message appears at most once per dose.
            if (vars.blood_consumed_time > 0) {
                expireBlood(player, vars);
                player.m_213846_(
                    Component.m_237113_("\u00a78\u00a7o...the vampire blood had already left your veins.")
                );
            }
            return;
        }

        // HIGHEST priority lets this cancel the death before normal-priority listeners, which by
        // default do not receive cancelled events.
        event.setCanceled(true);

        // Players holding the natures_reject advancement take the Original path.
        boolean isOriginalPath = hasAdvancement(player, NATURES_REJECT_ADV);

        vars.in_limbo = true;
        vars.blood = 0.0;
        vars.blood_consumed_time = 0.0;
        vars.blood_surge_used = false;
        vars.is_original_vampire = isOriginalPath;
        // A single sync after all five assignments sends the whole new state at once.
        vars.syncPlayerVariables(player);

        player.m_21153_(player.m_21233_());
        // Lasts 100 ticks, longer than tickLimbo's 40-tick refresh cycle, so the effects persist
        // until the first refresh.
        applyLimboEffects(player, 100);

        if (isOriginalPath) {
            player.m_213846_(
                Component.m_237113_("\u00a75\u00a7l... your blood composition is different.")
            );
            player.m_213846_(
                Component.m_237113_("\u00a7d\u00a7oYou possess the original blood within you already. Your transition is not that of a common vampire...")
            );
            player.m_213846_(
                Component.m_237113_("\u00a75\u00a7lYou have become something far greater. \u00a7d\u00a7lYou are an Original Vampire.")
            );
            player.m_5661_(
                Component.m_237113_("\u00a75\u00a7l\u269c You stand at the threshold of true darkness. \u00a7dFeed on a living creature to claim your birthright. \u2726"),
                true
            );
        } else {
            player.m_213846_(
                Component.m_237113_("\u00a78\u00a7l... you feel something inside you shatter. \u00a74You crave blood.")
            );
            player.m_5661_(
                Component.m_237113_("\u00a74\u00a7l\u2620 You are between life and death. \u00a7cFeed on a living creature to complete your transformation. \u2727"),
                true
            );
        }
    }

    // ── Limbo tick: keeps the player at full health and reapplies effects ───

    public static void tickLimbo(ServerPlayer player) {
        // Writes only when the current value is below the maximum, so nothing is rewritten on
        // ticks where it is already full.
        if (player.m_21223_() < player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }

        PlayerVariables vars = getVars(player);
        // A missing capability falls back to the common vampire path.
        boolean isOriginalPath = vars != null && vars.is_original_vampire;

        long now = player.m_284548_().m_46467_();
        // Every 40 ticks, 60-tick effects are applied, overlapping by 20. For example, an effect
        // from tick 40 ends at 100 but is renewed at 80.
        if (now % 40 == 0) {
            applyLimboEffects(player, 60);
            if (isOriginalPath) {
                player.m_5661_(
                    Component.m_237113_("\u00a75\u00a7l\u269c \u00a7dFeed on a living creature to claim your birthright. \u2726"),
                    true
                );
            } else {
                player.m_5661_(
                    Component.m_237113_("\u00a74\u00a7l\u2620 \u00a7cFeed on a living creature to complete your transformation. \u2727"),
                    true
                );
            }
        }
    }

    // ── Ends limbo and grants the vampire advancements ───────────────────────

    public static void completeTransformation(ServerPlayer player) {
        PlayerVariables vars = getVars(player);
        if (vars == null) return;

        boolean isOriginalPath = vars.is_original_vampire;

        vars.in_limbo = false;
        vars.is_original_vampire = false;
        vars.syncPlayerVariables(player);

        // Granted on both paths. Once it is held, isVampire returns true and both event handlers
        // stop acting on this player.
        grantAdvancement(player, VAMPIRE_BASE_ADV);
        if (isOriginalPath) {
            grantAdvancement(player, ORIGINAL_VAMPIRE_ADV);
            player.m_213846_(
                Component.m_237113_("\u00a75\u00a7l\u269c The ancient blood awakens. \u00a7d\u00a7lYou are an Original Vampire.")
            );
            player.m_5661_(Component.m_237113_("\u00a75\u00a7l\u269c Transformation complete \u2014 you are an Original. \u2726"), true);
        } else {
            player.m_213846_(
                Component.m_237113_("\u00a74\u00a7l\u2620 The darkness takes hold. \u00a7cYou are a vampire.")
            );
            player.m_5661_(Component.m_237113_("\u00a74\u00a7l\u2620 Transformation complete. \u2727"), true);
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    public static boolean isBloodActive(ServerPlayer player, PlayerVariables vars) {
        // A zero or negative timestamp means no blood was consumed, or it was cleared by expiry or
        // limbo.
        if (vars.blood_consumed_time <= 0) return false;
        long consumedAt = (long) vars.blood_consumed_time;
        long elapsed = player.m_284548_().m_46467_() - consumedAt;
        // The check is inclusive. Blood taken at tick 1000 stays active through tick 25000 and
        // expires at 25001. A timestamp later than the current time yields a negative elapsed
        // value and counts as active.
        return elapsed <= ONE_DAY_TICKS;
    }

    /**
     * Leaves blood and in_limbo untouched and only resets the timer and the surge flag.
     */
    private static void expireBlood(ServerPlayer player, PlayerVariables vars) {
        vars.blood_consumed_time = 0.0;
        vars.blood_surge_used = false;
        vars.syncPlayerVariables(player);
    }

    private static void applyLimboEffects(ServerPlayer player, int duration) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 2, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 2, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration, 0, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 2, false, false, false));
    }

    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
        Advancement adv =
            player.f_8924_.m_129889_().m_136041_(id);
        // An id with no loaded advancement counts as not held rather than failing.
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    private static void grantAdvancement(ServerPlayer player, ResourceLocation id) {
        Advancement adv =
            player.f_8924_.m_129889_().m_136041_(id);
        if (adv == null) return;
        AdvancementProgress progress =
            player.m_8960_().m_135996_(adv);
        // Awards every criterion that the progress object lists, so the advancement completes
        // whatever criteria it defines.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }

    private static boolean isVampire(ServerPlayer player) {
        return hasAdvancement(player, VAMPIRE_BASE_ADV);
    }

    /**
     * Scans only the stacks in f_35974_ and matches items by registry key against
     * VAMPIRE_BLOOD_ID.
     */
    private static boolean hasVampireBlood(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (VAMPIRE_BLOOD_ID.equals(id)) return true;
        }
        return false;
    }

    /**
     * Returns null, not an exception, when the capability is absent, which is why every caller
     * null-checks the result.
     */
    private static PlayerVariables getVars(ServerPlayer player) {
        return player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .orElse(null);
    }
}
