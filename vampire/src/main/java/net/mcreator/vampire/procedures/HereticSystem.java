/*
 * Sorts a player into supernatural classes by which mod advancements they have completed, then
 * derives magic permissions, multipliers, periodic messages and one-time login announcements from
 * that class. Every check goes through hasAdv, which looks each advancement up afresh, so the
 * class predicates are not exclusive and one player can satisfy several at once. Callers settle
 * the overlap by testing predicates in a fixed order and taking the first match, and that order
 * differs between methods, so moving one check changes results. The two static handlers are
 * registered on the Forge event bus for the vampire mod id, and the tick handler also forces a
 * capability value to zero for one class.
 */
package net.mcreator.vampire.procedures;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class HereticSystem {

    // ─────────────────────────────────────────────
    // CLASSIFICATION
    // ─────────────────────────────────────────────

    public static boolean isTribrid(ServerPlayer p) {
        // The vampire side counts if either vampire_base or original_vampire is done, so a player
        // can be a tribrid without vampire_base; such a player is still seen by onLogin and
        // getClassificationName.
        boolean hasOriginal = hasAdv(p, "vampire:vampire_base")
                || hasAdv(p, "vampire:original_vampire");
        boolean hasWolf = hasAdv(p, "vampire:lycanthropy");
        boolean hasWitch = hasAdv(p, "vampire:bloodline_knowledge");
        // Tribrid hinges on natures_reject rather than the hybrid advancement the hybrid tests
        // use, so a vampire werewolf witch holding only hybrid is not a tribrid.
        boolean hasHybrid = hasAdv(p, "vampire:natures_reject");
        return hasOriginal && hasWolf && hasWitch && hasHybrid;
    }

    // Original vampire + werewolf + hybrid, but not a tribrid.
    public static boolean isOriginalHybrid(ServerPlayer p) {
        // Any player matching this also satisfies isOriginalVampire, which is why every caller
        // that tests both tests this one first.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:original_vampire")
                && hasAdv(p, "vampire:lycanthropy")
                && hasAdv(p, "vampire:hybrid")
                && !isTribrid(p);
    }

    // Original vampire
    public static boolean isOriginalVampire(ServerPlayer p) {
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:original_vampire");
    }

    // Vampire + wolf + hybrid — not an original vampire, not a tribrid
    public static boolean isHybrid(ServerPlayer p) {
        // Requiring original_vampire to be absent keeps isHybrid and isOriginalHybrid disjoint.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:lycanthropy")
                && hasAdv(p, "vampire:hybrid")
                && !hasAdv(p, "vampire:original_vampire")
                && !isTribrid(p);
    }

    // OG False Tribrid — original vampire with siphoner, wolf nature and hybrid form, not a tribrid.
    public static boolean isOGFalseTribrid(ServerPlayer p) {
        // Every player matching this also matches isOriginalHybrid and isHeretic.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:original_vampire")
                && hasAdv(p, "vampire:siphoner")
                && hasAdv(p, "vampire:lycanthropy")
                && hasAdv(p, "vampire:hybrid")
                && !isTribrid(p);
    }

    // Normal False Tribrid — non-original vampire with siphoner, wolf nature and hybrid form.
    public static boolean isFalseTribrid(ServerPlayer p) {
        // Every match here also matches isHybrid and isHeretic, so ordered callers treat it as
        // whichever of those they test first.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:siphoner")
                && hasAdv(p, "vampire:lycanthropy")
                && hasAdv(p, "vampire:hybrid")
                && !hasAdv(p, "vampire:original_vampire")
                && !isTribrid(p);
    }

    // Werewitch — werewolf with witch bloodline or siphoning, never vampire
    public static boolean isWerewitch(ServerPlayer p) {
        // Only vampire_base rules a player out here; original_vampire alone does not.
        return !hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:lycanthropy")
                && (hasAdv(p, "vampire:bloodline_knowledge") || hasAdv(p, "vampire:siphoner"));
    }

    // Heretic — siphoner + vampire, not a tribrid
    public static boolean isHeretic(ServerPlayer p) {
        // Any non-tribrid vampire with siphoner matches, including hybrids, original vampires and
        // false tribrids, so where this test sits in each caller decides who is treated as
        // Heretic.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:siphoner")
                && !isTribrid(p);
    }

    // Unusual Heretic — witch bloodline kept as a vampire via natures_reject
    public static boolean isUnusualHeretic(ServerPlayer p) {
        // A player with siphoner as well also matches isHeretic; both multiplier methods test
        // isHeretic first, so such a player gets 0.5 rather than 0.75.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:bloodline_knowledge")
                && hasAdv(p, "vampire:natures_reject")
                && !hasAdv(p, "vampire:original_vampire")
                && !isTribrid(p);
    }

    // Vampire Bloodline Witch — vampire with witch bloodline
    // Bloodline survived but magic bar is suppressed. No siphoner ability.
    public static boolean isVampireBloodlineWitch(ServerPlayer p) {
        // Excluding natures_reject means no player is both this and a tribrid, since isTribrid
        // needs natures_reject.
        return hasAdv(p, "vampire:vampire_base")
                && hasAdv(p, "vampire:bloodline_knowledge")
                && !hasAdv(p, "vampire:natures_reject")  // excludes unusual heretic
                && !hasAdv(p, "vampire:siphoner")
                && !hasAdv(p, "vampire:original_vampire");
    }

    // Pure vampire — no original, wolf, siphoner or witch bloodline nature
    public static boolean isPureVampire(ServerPlayer p) {
        // Neither hybrid nor natures_reject is checked, so a vampire holding only those extra
        // advancements still counts as pure.
        return hasAdv(p, "vampire:vampire_base")
                && !hasAdv(p, "vampire:original_vampire")
                && !hasAdv(p, "vampire:lycanthropy")
                && !hasAdv(p, "vampire:siphoner")
                && !hasAdv(p, "vampire:bloodline_knowledge");
    }

    // ─────────────────────────────────────────────
    // ANCESTRAL MAGIC
    // ─────────────────────────────────────────────

    public static boolean canUseAncestral(ServerPlayer p) {
        // Tribrid
        if (isTribrid(p)) return true;
        // Unusual Heretic — witch bloodline survived vampirism
        if (isUnusualHeretic(p)) return true;
        // Heretic
        if (isHeretic(p)) return false;
        // Vampire Bloodline Witch — witch nature severed by vampirism
        if (isVampireBloodlineWitch(p)) return false;
        // Any other vampire
        if (hasAdv(p, "vampire:vampire_base")) return false;
        // Normal witch and siphoner
        return true;
    }

    // ─────────────────────────────────────────────
    // TRADITIONAL MAGIC
    // ─────────────────────────────────────────────

    public static boolean canUseTraditional(ServerPlayer p) {
        // VBW — no magic whatsoever
        if (isVampireBloodlineWitch(p)) return false;
        // Vampires need some form of magic access
        if (hasAdv(p, "vampire:vampire_base") && !hasAnyMagicAccess(p)) return false;
        // Reached by every non-vampire, whatever it holds, and by vampires for which
        // hasAnyMagicAccess is true.
        return true;
    }

    // ─────────────────────────────────────────────
    // DARK MAGIC
    // ─────────────────────────────────────────────

    public static boolean canUseDark(ServerPlayer p) {
        // VBW — magic bar is suppressed
        if (isVampireBloodlineWitch(p)) return false;
        // Pure vampire — no magic bar, dark magic needs MP
        if (isPureVampire(p)) return false;
        // Hybrid — only with a witch bloodline or siphoning
        if (isHybrid(p)
                && !hasAdv(p, "vampire:bloodline_knowledge")
                && !hasAdv(p, "vampire:siphoner")) return false;
        // For a player without vampire_base this is true only with bloodline_knowledge or
        // siphoner, so a mortal or plain werewolf gets false here while canUseTraditional gives it
        // true.
        return hasAnyMagicAccess(p);
    }

    /**
     * Vampires get access only as tribrid, heretic, unusual heretic, or Original Hybrid with
     * bloodline_knowledge; non-vampires need either witch advancement.
     */
    private static boolean hasAnyMagicAccess(ServerPlayer p) {
        // Example: an Original Hybrid with neither bloodline_knowledge nor siphoner fails every
        // clause, so canUseTraditional and canUseDark both return false for it.
        return isTribrid(p)
                || isHeretic(p)
                || isUnusualHeretic(p)
                || (isOriginalHybrid(p) && hasAdv(p, "vampire:bloodline_knowledge"))
                || (!hasAdv(p, "vampire:vampire_base")
                && (hasAdv(p, "vampire:bloodline_knowledge")
                || hasAdv(p, "vampire:siphoner")));
    }

    // ─────────────────────────────────────────────
    // CORRUPTION MULTIPLIERS
    // ─────────────────────────────────────────────

    public static float getCorruptionMultiplier(ServerPlayer p) {
        // The first matching class wins; every other class, Original Hybrid included, gets 1.0.
        if (isTribrid(p)) return 0.3f;
        if (isHeretic(p)) return 0.5f;
        if (isUnusualHeretic(p)) return 0.75f;
        return 1.0f;
    }

    public static float getDarkDrainMultiplier(ServerPlayer p) {
        if (isTribrid(p)) return 0.2f;
        // Original Hybrid is tested before heretic, so an Original Hybrid with siphoner gets 0.4
        // here but 0.5 from getCorruptionMultiplier.
        if (isOriginalHybrid(p)) return 0.4f;
        if (isHeretic(p)) return 0.5f;
        if (isUnusualHeretic(p)) return 0.75f;
        return 1.0f;
    }

    // ─────────────────────────────────────────────
    // PASSIVE EFFECTS
    // Two messages per class:
    //   - One on login (announcement)
    //   - One ambient message that fires periodically
    //     at a class-specific offset of the game time
    // ─────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Forge fires this event in both START and END phases; keeping only END runs the body once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Only ServerPlayer instances continue, since every helper here takes a ServerPlayer.
        if (!(event.player instanceof ServerPlayer p)) return;
        // A tribrid reached through original_vampire without vampire_base also stops here, so it
        // never gets the ambient message.
        if (!hasAdv(p, "vampire:vampire_base")) return;

        // Each branch below compares tick against its own remainder, and the early returns mean
        // only the first matching class is considered.
        long tick = p.m_284548_().m_46467_();

        // Vampire Bloodline Witch — magic bar permanently drained
        if (isVampireBloodlineWitch(p)) {
            // orElse(null) turns an absent capability into null, which the next test skips.
            VampireModVariables.PlayerVariables v =
                    p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                            .orElse(null);
            // Writing and syncing only when the bar is non-zero avoids a sync on every tick; once
            // zeroed, later ticks do nothing until something raises the bar again.
            if (v != null && v.magic_bar != 0.0) {
                v.magic_bar = 0.0;
                v.syncPlayerVariables(p);
            }
            // 0x11 is 17, so with a 6000 period both lines go out at tick 17, 6017, 12017 and so
            // on, twice as often as the 12000 period the other classes use.
            if (tick % 6000L == 0x11L) {
                p.m_213846_(Component.m_237113_(
                        "§4Your vampire nature suppresses your witch bloodline. §8You cannot hold magic."));
                p.m_213846_(Component.m_237113_(
                        "§8You are neither truly witch nor truly vampire. §4The magic dies in you."));
            }
            // A bloodline witch with lycanthropy and hybrid also matches isHybrid; this return
            // keeps the Hybrid message from it.
            return;
        }

        // Tribrid — action bar message
        if (isTribrid(p)) {
            // Fires at remainder 7, e.g. tick 12007; the later branches use 13, 19, 31, 53 and 61,
            // so no two classes share a tick.
            if (tick % 12000L == 0x7L)
                p.m_5661_(Component.m_237113_(
                        "§d§oWitch, wolf, vampire — all three stir within you. ✧"), true);
            return;
        }

        // Original Hybrid — action bar message
        if (isOriginalHybrid(p)) {
            // Tested before isOriginalVampire, which every Original Hybrid also satisfies.
            if (tick % 12000L == 0xDL)
                p.m_5661_(Component.m_237113_(
                        "§6§oThe apex predator. Both sides answer to you. ✧"), true);
            return;
        }

        // Hybrid
        if (isHybrid(p)) {
            // Hybrids with siphoner also match isHeretic; testing hybrid first gives them this
            // message instead.
            if (tick % 12000L == 0x13L)
                p.m_5661_(Component.m_237113_(
                        "§e§oFang and claw — the wolf does not sleep inside you. ✧"), true);
            return;
        }

        // Heretic
        if (isHeretic(p)) {
            // Original vampires with siphoner stop here and never reach the Original Vampire
            // branch, though getClassificationName names them Original Vampire.
            if (tick % 12000L == 0x1FL)
                p.m_5661_(Component.m_237113_(
                        "§8§oThe dark and the drained — you walk both paths. ✧"), true);
            return;
        }

        // Unusual Heretic
        if (isUnusualHeretic(p)) {
            // Only unusual heretics without siphoner get here, since any with siphoner matched
            // isHeretic above.
            if (tick % 12000L == 0x35L)
                p.m_5661_(Component.m_237113_(
                        "§5§oResidual blood stirs — your nature defies definition. ✧"), true);
            return;
        }

        // Original Vampire
        if (isOriginalVampire(p)) {
            // Reached only by original vampires that matched no branch above; being last, it needs
            // no return.
            if (tick % 12000L == 0x3DL)
                p.m_5661_(Component.m_237113_(
                        "§f§oThe first. The oldest. ✧"), true);
        }
    }

    // ─────────────────────────────────────────────
    // LOGIN ANNOUNCEMENTS
    // ─────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // There is no vampire_base test here, so the tribrid block also covers a tribrid reached
        // through original_vampire alone.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Each class appends its own suffix, e.g. key plus "_tribrid" gives
        // vampire:classNotified_tribrid, so each class has a separate once-only flag.
        String key = "vampire:classNotified";

        // Show once per class type — persistent data flag
        if (isTribrid(p) && !p.getPersistentData().m_128471_(key + "_tribrid")) {
            // The flag is written before the lines are sent, and each block returns only after
            // printing, so a player whose flag is set falls through to later tests and at most one
            // announcement prints per login.
            p.getPersistentData().m_128379_(key + "_tribrid", true);
            p.m_213846_(Component.m_237113_("§d✦ §5You are a §dTribrid§5. ✧"));
            p.m_213846_(Component.m_237113_("§7Witch. Werewolf. Vampire. Three natures bound in one body."));
            p.m_213846_(Component.m_237113_("§8Born of the impossible — your existence defied nature itself."));
            p.m_213846_(Component.m_237113_("§7Your magic is alive. Your wolf stirs. Your vampire strength holds."));
            p.m_213846_(Component.m_237113_("§5All three cycles of magic are open to you. Spirits still answer."));
            p.m_213846_(Component.m_237113_("§8Corruption and dark drain are greatly reduced. You are close to unkillable."));
            p.m_213846_(Component.m_237113_("§7Your vampire side carries Original strength — no matter how you were turned."));
            return;
        }

        if (isOriginalHybrid(p) && !p.getPersistentData().m_128471_(key + "_originalhybrid")) {
            p.getPersistentData().m_128379_(key + "_originalhybrid", true);
            p.m_213846_(Component.m_237113_("§6✦ §eYou are the §6Original Hybrid§e. ✧"));
            p.m_213846_(Component.m_237113_("§7Original vampire strength. Werewolf nature unlocked."));
            p.m_213846_(Component.m_237113_("§8Your wolf gene was suppressed — now it is free."));
            p.m_213846_(Component.m_237113_("§7You can shift at will without the moon. Your bite is lethal to vampires."));
            p.m_213846_(Component.m_237113_("§6You are the apex predator. No Original can be killed by normal means."));
            p.m_213846_(Component.m_237113_("§8Your dark drain is significantly reduced. You are the first of your kind."));
            return;
        }


        // Tribrids holding original_vampire also satisfy isOriginalVampire; the !isTribrid term
        // keeps these lines from them.
        if (isOriginalVampire(p) && !isHybrid(p) && !isTribrid(p) && !p.getPersistentData().m_128471_(key + "_original")) {
            p.getPersistentData().m_128379_(key + "_original", true);
            p.m_213846_(Component.m_237113_("§f✦ §7You are an §fOriginal Vampire§7. ✧"));
            p.m_213846_(Component.m_237113_("§8Created by dark magic — the first of the vampire bloodlines."));
            p.m_213846_(Component.m_237113_("§7No normal stake can kill you. A dagger can neutralise you temporarily."));
            p.m_213846_(Component.m_237113_("§8Only White Oak can end you permanently."));
            p.m_213846_(Component.m_237113_("§7Every vampire you have ever sired is linked to your life."));
            p.m_213846_(Component.m_237113_("§8You carry your bloodline. If you fall, they all fall."));
            return;
        }

        if (isHybrid(p) && !p.getPersistentData().m_128471_(key + "_hybrid")) {
            p.getPersistentData().m_128379_(key + "_hybrid", true);
            p.m_213846_(Component.m_237113_("§e✦ §6You are a §eHybrid§6. ✧"));
            p.m_213846_(Component.m_237113_("§7Werewolf and vampire fused — the wolf does not sleep inside you."));
            p.m_213846_(Component.m_237113_("§8You can shift at will. You are not bound to the full moon."));
            p.m_213846_(Component.m_237113_("§7Your bite carries wolf venom — lethal to regular vampires."));
            p.m_213846_(Component.m_237113_("§8You are stronger than any standard vampire. The curse is broken."));
            return;
        }

        // Reached by any vampire with siphoner whose earlier blocks did not print, including
        // hybrids and original vampires already flagged under their own suffix.
        if (isHeretic(p) && !p.getPersistentData().m_128471_(key + "_heretic")) {
            p.getPersistentData().m_128379_(key + "_heretic", true);
            p.m_213846_(Component.m_237113_("§4✦ §cYou are a §4Heretic§c. ✧"));
            p.m_213846_(Component.m_237113_("§8Siphoner and vampire — two natures the Gemini Coven called abomination."));
            p.m_213846_(Component.m_237113_("§7You were born without magic of your own. Now you siphon from your vampirism."));
            p.m_213846_(Component.m_237113_("§8An infinite internal source. You will never run dry."));
            p.m_213846_(Component.m_237113_("§7The spirits will not answer you. But the dark will."));
            p.m_213846_(Component.m_237113_("§4Corruption affects you less. Your body is adapted to channelling stolen magic."));
            return;
        }

        if (isUnusualHeretic(p) && !p.getPersistentData().m_128471_(key + "_unusual")) {
            p.getPersistentData().m_128379_(key + "_unusual", true);
            p.m_213846_(Component.m_237113_("§5✦ §dYou are an §5Unusual Heretic§d. ✧"));
            p.m_213846_(Component.m_237113_("§8Vampire and witch — a combination nature normally forbids."));
            p.m_213846_(Component.m_237113_("§7Your unusual birth left residual blood that vampirism could not extinguish."));
            p.m_213846_(Component.m_237113_("§8The spirits still recognise you. All magic cycles remain open."));
            p.m_213846_(Component.m_237113_("§5Your genetic makeup is rare. The tribrid path may yet be yours."));
            return;
        }

        // Since VBW needs natures_reject and siphoner absent, this block never overlaps the two
        // heretic blocks above.
        if (isVampireBloodlineWitch(p) && !p.getPersistentData().m_128471_(key + "_vbw")) {
            p.getPersistentData().m_128379_(key + "_vbw", true);
            p.m_213846_(Component.m_237113_("§4✦ §cYour vampire nature suppresses your witch bloodline. ✧"));
            p.m_213846_(Component.m_237113_("§8When a witch transitions, the ancestors sever the connection."));
            p.m_213846_(Component.m_237113_("§7The dead do not share power with the undead."));
            p.m_213846_(Component.m_237113_("§8Your magic bar will remain empty. You cannot cast. You are vampire only."));
            p.m_213846_(Component.m_237113_("§7Unless you are a §cnatures_reject§7 or a §csiphoner§7, there is no path back."));
            return;
        }

        // No return is needed as nothing follows; a vampire with lycanthropy but no hybrid matches
        // no block and gets no announcement.
        if (isPureVampire(p) && !p.getPersistentData().m_128471_(key + "_vampire")) {
            p.getPersistentData().m_128379_(key + "_vampire", true);
            p.m_213846_(Component.m_237113_("§c✦ §4You are a §cVampire§4. ✧"));
            p.m_213846_(Component.m_237113_("§8Turned — not born. Tied to the bloodline of whoever made you."));
            p.m_213846_(Component.m_237113_("§7Strength, speed, compulsion. Blood sustains you."));
            p.m_213846_(Component.m_237113_("§8Vervain burns and blocks compulsion. Sunlight will kill you without protection."));
            p.m_213846_(Component.m_237113_("§7A stake to the heart ends you. As does decapitation."));
            p.m_213846_(Component.m_237113_("§8Your humanity is a switch. You can turn it off — but it costs you."));
        }
    }

    // ─────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────

    public static String getClassificationName(ServerPlayer p) {
        // First match wins, e.g. an Original Hybrid with siphoner also satisfies isOriginalVampire
        // and isHeretic but is named Original Hybrid.
        if (isTribrid(p)) return "Tribrid";
        if (isOriginalHybrid(p)) return "Original Hybrid";
        if (isOriginalVampire(p)) return "Original Vampire";
        if (isHybrid(p)) return "Hybrid";
        if (isHeretic(p)) return "Heretic";
        if (isUnusualHeretic(p)) return "Unusual Heretic";
        if (isVampireBloodlineWitch(p)) return "Vampire (Bloodline Witch, suppressed)";
        if (isPureVampire(p)) return "Vampire";
        // Non-vampire labels come from the first advancement found in the order siphoner,
        // bloodline_knowledge, lycanthropy, so a werewolf with bloodline_knowledge is named Witch.
        if (!hasAdv(p, "vampire:vampire_base")) {
            if (hasAdv(p, "vampire:siphoner")) return "Siphoner";
            if (hasAdv(p, "vampire:bloodline_knowledge")) return "Witch";
            if (hasAdv(p, "vampire:lycanthropy")) return "Werewolf";
        }
        // Reached by non-vampires with none of the three and by vampires matching no class, such
        // as one with lycanthropy but no hybrid.
        return "Mortal";
    }

    public static boolean hasAdv(ServerPlayer p, String id) {
        // With p.f_8924_ null the method answers false instead of throwing, so every predicate
        // treats that player as holding nothing.
        if (p.f_8924_ == null) return false;
        Advancement adv =
                p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        // An id with no loaded advancement yields null and counts as not done, so a misspelled id
        // silently makes its test false.
        if (adv == null) return false;
        return p.m_8960_().m_135996_(adv).m_8193_();
    }
}
