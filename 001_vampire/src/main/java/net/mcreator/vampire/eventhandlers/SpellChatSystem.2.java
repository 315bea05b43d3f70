package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.mcreator.vampire.network.GrimoirePacket;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the "vampire" mod id; every handler here is static, so all
 * state lives in static fields shared by every player on the server.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

    /**
     * Keyed by player UUID. onChat only checks whether a key is present and never reads the stored
     * tick, so an entry raises the combo limit until it is removed.
     */
    private static final Map<UUID, Long> focusActiveTick = new HashMap<>();

    // ─── Spell name map ───────────────────────────────────────────────────────
    static String spellDisplayName(String key) {
        // Unknown keys fall through to the key itself, so for a non-null key this never returns
        // null. The phasmatos entries carry §l/§r formatting codes that bold the Latin part.
        return switch (key) {
            case "freeze"           -> "Glacies (Freeze)";
            case "pain"             -> "Phasmatos Tribum (Pain)";
            case "ignite"           -> "Incendia (Fire)";
            case "sleep"            -> "Phasmatos Somnum (Sleep)";
            case "silence"          -> "Silence";
            case "push"             -> "Phasmatos Motus (Push)";
            case "pull"             -> "Phasmatos Pullum (Pull)";
            case "shockwave"        -> "Phasmatos Aeris (Shockwave)";
            case "shield"           -> "Phasmatos Manet (Shield)";
            case "bind"             -> "Phasmatos Exspiravit (Bind)";
            case "root"             -> "Root";
            case "corrupt"          -> "Ad Tenebris (Corrupt)";
            case "drain"            -> "Ad Sanguinem (Drain)";
            case "blast"            -> "Ad Mortem (Blast)";
            case "heal"             -> "Heal";
            case "repel"            -> "Repel";
            case "weaken"           -> "Weaken";
            case "blind"            -> "Blind";
            case "slow"             -> "Slow";
            case "focus"            -> "Focus";
            case "blink"            -> "Transire (Blink)";
            case "heart_rip"        -> "Extrahere Cor (Telekinetic Heart Rip)";
            case "siphon"           -> "Siphon (Drain Magic)";
            case "disperse"         -> "Disperse (Expel Excess)";
            case "misc_aperire"         -> "Aperire (Open Door)";
            case "misc_claudere"        -> "Claudere (Close Door)";
            case "misc_sera"            -> "Sera (Lock Door)";
            case "misc_sera_liberum"    -> "Sera Liberum (Unlock Door)";
            case "misc_accendere"       -> "Accendere (Light Candle)";
            case "misc_extinguere"      -> "Extinguere (Extinguish)";
            case "misc_lux"             -> "Lux (Summon Light)";
            case "misc_tenebrae"        -> "Tenebrae (Snuff Lights)";
            case "misc_ignis_vivus"     -> "Ignis Vivus (Living Fire)";
            case "misc_phasmatos_lux"   -> "Phasmatos Lux (Light Storm)";
            case "misc_pluvia"          -> "Pluvia (Call Rain)";
            case "misc_sol"             -> "Sol (Clear Weather)";
            case "misc_folia"           -> "Folia (Rustle Nature)";
            case "misc_terra_mota"      -> "Terra Mota (Tremor)";
            case "misc_ventus"          -> "Ventus (Wind Gust)";
            case "misc_movere"          -> "Movere (Shove)";
            case "misc_frangere"        -> "Frangere (Shatter Glass)";
            case "misc_frigus_terra"    -> "Frigus Terra (Freeze Water)";
            case "misc_aqua_viva"       -> "Aqua Viva (Melt Ice)";
            case "misc_crescere"        -> "Crescere (Grow Crops)";
            case "misc_putrescere"      -> "Putrescere (Wither Plants)";
            case "misc_velum"           -> "Velum (Invisibility)";
            case "misc_revelatio"       -> "Revelatio (Reveal Hidden)";
            case "misc_imago"           -> "Imago (Decoy)";
            case "misc_obscura"         -> "Obscura (Darkness)";
            case "misc_fragor"          -> "Fragor (Loud Bang)";
            case "misc_silentium_loci"  -> "Silentium Loci (Silence Area)";
            case "misc_echo"            -> "Echo";
            case "misc_sensum"          -> "Sensum (Sense Nearby)";
            case "misc_oculus"          -> "Oculus (Night Vision)";
            case "misc_locatio"         -> "Locatio (Locate Player)";
            case "misc_vulnera"         -> "Vulnera (Sense Wounds)";
            case "misc_signum"          -> "Signum (Ward)";
            case "misc_signum_remove"   -> "Signum Remove (Remove Ward)";
            case "misc_circle"          -> "Circle (Salt Circle)";
            case "misc_circle_remove"   -> "Circle Remove (Dispel Circle)";
            case "misc_phasmatos_vita"  -> "Phasmatos Vita (Stabilise)";
            case "misc_somnus"          -> "Somnus (Meditate)";
            case "misc_expergiscere"    -> "Expergiscere (Wake)";
            case "misc_memoria"         -> "Memoria (Remember Spell)";
            case "misc_sanguis_calor"   -> "Sanguis Calor (Warm Blood)";
            case "misc_lecutio"         -> "Lecutio (Lightning Beam)";
            case "misc_nexus"           -> "Nexus (Life Link)";
            case "misc_nexus_remove"    -> "Nexus Remove (Sever Link)";
            case "phasmatos_freeze"   -> "§lPhasmatos Glacies §r(Blizzard)";
            case "phasmatos_pain"     -> "§lPhasmatos Tribum §r(Mass Agony)";
            case "phasmatos_ignite"   -> "§lPhasmatos Incendia §r(Fire Ring)";
            case "phasmatos_sleep"    -> "§lPhasmatos Somnum §r(Deep Slumber)";
            case "phasmatos_silence"  -> "§lPhasmatos Silence §r(Grand Silence)";
            case "phasmatos_push"     -> "§lPhasmatos Motus §r(Mass Push)";
            case "phasmatos_pull"     -> "§lPhasmatos Pullum §r(Gravity Well)";
            case "phasmatos_shockwave"->"§lPhasmatos Aeris §r(Tempest)";
            case "phasmatos_shield"   -> "§lPhasmatos Manet §r(Iron Ward)";
            case "phasmatos_bind"     -> "§lPhasmatos Exspiravit §r(Mass Bind)";
            case "phasmatos_corrupt"  -> "§lPhasmatos Tenebris §r(Plague)";
            case "phasmatos_drain"    -> "§lPhasmatos Sanguinem §r(Life Siphon)";
            case "phasmatos_blast"    -> "§lPhasmatos Mortem §r(Death Nova)";
            case "phasmatos_heal"     -> "§lPhasmatos Heal §r(Mending Aura)";
            case "phasmatos_blink"    -> "§lPhasmatos Transire §r(Far Blink)";
            case "phasmatos_root"     -> "§lPhasmatos Root §r(Vine Prison)";
            case "phasmatos_weaken"   -> "§lPhasmatos Weaken §r(Sap Strength)";
            case "phasmatos_slow"     -> "§lPhasmatos Slow §r(Time Crawl)";
            case "phasmatos_blind"    -> "§lPhasmatos Blind §r(Mind Sever)";
            case "misc_extrahere_sagitta" -> "Extrahere Sagitta (Arrow Rip)";
            case "misc_saturare"          -> "Saturare (Fill Hunger)";
            case "misc_satietas"          -> "Satietas (Feast — Fill Nearby)";
            case "misc_purgatio"          -> "Purgatio (Cleanse Effects)";
            case "misc_calor_vitae"       -> "Calor Vitae (Vital Warmth)";
            case "misc_fulmen_saltus"     -> "Fulmen Saltus (Magical Leap)";
            case "misc_tempus_lentum"     -> "Tempus Lentum (Slow Time)";
            case "misc_sanguinis_haustus" -> "Sanguinis Haustus (Draw Blood)";
            default -> key;
        };
    }

    // ─── Combo parser ─────────────────────────────────────────────────────────
    // Splits the message into spell keys by taking, at each position, the first
    // alias in SORTED_ALIASES that matches a whole word sequence.
    // Returns empty list if any token is unrecognised.

    private static final Map<String, String> SPELL_ALIASES;
    /**
     * Its order decides which alias wins in parseSpells. The first alias in this list that matches
     * at a word boundary is taken, so a longer alias must come before any shorter alias that is
     * its prefix. Otherwise the shorter one matches first and the rest is parsed as a separate
     * token.
     */
    private static final List<String> SORTED_ALIASES;

    /**
     * Parses msg into a list of spell category keys.
     * Spells are separated by spaces; each alias must end at a space or the end of the message.
     * Returns empty list if any token is unrecognised.
     */
    private static List<String> parseSpells(String msg) {
        // Greedy, left-to-right and single-pass, with no backtracking. If alias "X" wins at a
        // position and the remainder fails to parse, the whole message yields an empty list even
        // if "X Y" as one alias would have fitted.
        List<String> keys = new ArrayList<>();
        String remaining = msg;
        while (!remaining.isEmpty()) {
            // Spaces between spells are skipped here. Trailing spaces never reach this loop
            // because onChat trims the message first.
            remaining = remaining.stripLeading();
            if (remaining.isEmpty()) break;
            boolean matched = false;
            for (String alias : SORTED_ALIASES) {
                if (!remaining.startsWith(alias)) continue;
                int aliasLen = alias.length();
                // Only a space or the end of the message counts as a boundary, so an alias
                // followed by punctuation (for example "freeze!") does not match.
                if (aliasLen == remaining.length() || remaining.charAt(aliasLen) == ' ') {
                    keys.add(SPELL_ALIASES.get(alias));
                    remaining = remaining.substring(aliasLen);
                    matched = true;
                    break;
                }
            }
            // All or nothing: one unknown word discards every spell already matched, so ordinary
            // chat containing a spell word is not treated as a cast.
            if (!matched) return new ArrayList<>(); // unknown token
        }
        return keys;
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Lowercased before parsing, so aliases and the tomb phrase must be lowercase to match.
        String msg = event.getRawText().toLowerCase().trim();
        if (msg.isEmpty()) return;

        // ── Tomb summon ────────────────────────────────────────────────────────
        if (msg.equals("sepulchrum apertum")) {
            // Cancelled before any check, so the phrase is never broadcast, even when the speaker
            // is not a witch or the cast fails.
            event.setCanceled(true);
            if (!isWitch(player)) {
                player.m_213846_(Component.m_237113_("§4You have no witch lineage. These words carry no power. ✧"));
                return;
            }
            if (isSilenced(player)) {
                player.m_213846_(Component.m_237113_("§c🔇 You have been silenced — you cannot speak the incantation! ✧"));
                return;
            }
            if (isInsideAnyTotem(player)) {
                player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem smothers your words — the sepulchre does not answer. ✧"));
                return;
            }
            VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // With no capability the player gets no message, but the chat line stays suppressed.
            if (vars == null) return;

            final double REQUIRED_MAGIC = 300.0;
            final double MAGIC_COST = 300.0;
            if (vars.magic_bar < REQUIRED_MAGIC) {
                player.m_213846_(Component.m_237113_("§cYour magic is insufficient for the sepulchre... §8(" + (int) vars.magic_bar + "/300 required) ✧"));
                return;
            }

            // Magic is spent only when at least one tomb actually opened; a failed attempt costs
            // nothing.
            boolean opened = TombChatHandler.openNearbyTombs(player);
            if (opened) {
                vars.magic_bar -= 300.0;
                // Synced right after the deduction so the client's bar matches the server value.
                vars.syncPlayerVariables(player);
                ServerLevel level = player.m_284548_();
                Vec3 pos = player.m_20182_();
                level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    30, 0.8, 0.5, 0.8, 0.04);
                level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    20, 0.5, 0.3, 0.5, 0.02);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                    SoundSource.PLAYERS, 1.0f, 0.4f);
                player.m_213846_(Component.m_237113_("§8The sepulchre groans open at your word... §d(-300 magic) ✧"));
                player.m_213846_(Component.m_237113_("§dRemaining: §5" + (int) vars.magic_bar + " ✧"));
            } else {
                player.m_213846_(Component.m_237113_("§7No sealed tomb is near enough to answer your call. ✧"));
            }
            return;
        }

        // ── Spell parsing ───────────────────────────────────────────────────────
        List<String> spellKeys = parseSpells(msg);
        // Messages that are not entirely spell words return here without cancelling, so they go
        // out as normal chat.
        if (spellKeys.isEmpty()) return;

        // Each rejection below cancels the event and returns, so a blocked incantation is never
        // broadcast.
        if (!isWitch(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. Your words carry no power. ✧"));
            return;
        }

        int witchLevel = getWitchLevel(player);

        if (isSilenced(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§c🔇 You have been silenced — you cannot cast spells! ✧"));
            return;
        }

        if (isInsideAnyTotem(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem smothers your magic — you cannot cast spells here. ✧"));
            return;
        }

        // Combo limit: 2 normally, 3 with witch level 3+ or focus active
        boolean focusActive = focusActiveTick.containsKey(player.m_20148_());
        // For example, witch level 2 without focus gives a limit of 2, so "a b c" is rejected. At
        // level 3, or with a focus entry present, the limit is 3.
        int maxCombo = (witchLevel >= 3 || focusActive) ? 3 : 2;
        if (spellKeys.size() > maxCombo) {
            event.setCanceled(true);
            String limit = witchLevel >= 3
                ? "§cYou can combine at most §43§c spells. ✧"
                : "§cToo many spells at once — combine at most §42§c. §8(Reach witch level 3 or cast 'focus' to triple-cast.) ✧";
            player.m_213846_(Component.m_237113_(limit));
            return;
        }

        // Cancelled only after every check has passed; the rejection branches above cancel on
        // their own.
        event.setCanceled(true); // suppress raw text from broadcasting

        // Show combo banner for multi-cast
        if (spellKeys.size() == 2) {
            player.m_213846_(Component.m_237113_(
                "§d✦ Combo: §5" + spellDisplayName(spellKeys.get(0)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(1)) + " §d✦"));
        } else if (spellKeys.size() == 3) {
            player.m_213846_(Component.m_237113_(
                "§d✦ Triple Combo: §5" + spellDisplayName(spellKeys.get(0)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(1)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(2)) + " §d✦"));
        }

        // Dispatch each spell in order
        for (String key : spellKeys) {
            dispatchSpell(player, key);
        }
    }

    /**
     * Central spell dispatcher — used by chat parser and wand/grimoire right-click.
     * Plays the animation (except for siphon) then calls the cast method.
     */
    static void dispatchSpell(ServerPlayer player, String key) {
        // Siphon only prints a usage hint here, so it gets no cast animation.
        if (!key.equals("siphon")) SpellAnimationSystem.playSpellAnimation(player);
        switch (key) {
            case "freeze"            -> castFreeze(player);
            case "pain"              -> castPain(player);
            case "ignite"            -> castIgnite(player);
            case "sleep"             -> castSleep(player);
            case "silence"           -> castSilence(player);
            case "push"              -> castPush(player);
            case "pull"              -> castPull(player);
            case "shockwave"         -> castShockwave(player);
            case "shield"            -> castShield(player);
            case "bind"              -> castBind(player);
            case "root"              -> castRoot(player);
            case "corrupt"           -> castCorrupt(player);
            case "drain"             -> castDrain(player);
            case "blast"             -> castBlast(player);
            case "heal"              -> castHeal(player);
            case "repel"             -> castRepel(player);
            case "weaken"            -> castWeaken(player);
            case "blind"             -> castBlind(player);
            case "slow"              -> castSlow(player);
            case "focus"             -> toggleFocus(player);
            case "blink"             -> castBlink(player);
            case "heart_rip"         -> castHeartRip(player);
            case "phasmatos_freeze"    -> castPhasmatosFreeze(player);
            case "phasmatos_pain"      -> castPhasmatosPain(player);
            case "phasmatos_ignite"    -> castPhasmatosIgnite(player);
            case "phasmatos_sleep"     -> castPhasmatosSleep(player);
            case "phasmatos_silence"   -> castPhasmatosSilence(player);
            case "phasmatos_push"      -> castPhasmatosPush(player);
            case "phasmatos_pull"      -> castPhasmatosPull(player);
            case "phasmatos_shockwave" -> castPhasmatosShockwave(player);
            case "phasmatos_shield"    -> castPhasmatosShield(player);
            case "phasmatos_bind"      -> castPhasmatosBind(player);
            case "phasmatos_root"      -> castPhasmatosRoot(player);
            case "phasmatos_corrupt"   -> castPhasmatosCorrupt(player);
            case "phasmatos_drain"     -> castPhasmatosDrain(player);
            case "phasmatos_blast"     -> castPhasmatosBlast(player);
            case "phasmatos_heal"      -> castPhasmatosHeal(player);
            case "phasmatos_blink"     -> castPhasmatosBlink(player);
            case "phasmatos_weaken"    -> castPhasmatosWeaken(player);
            case "phasmatos_slow"      -> castPhasmatosSlow(player);
            case "phasmatos_blind"     -> castPhasmatosBlind(player);
            case "siphon"            -> player.m_213846_(Component.m_237113_("§7Hold the §e` §7key to siphon magic from targets. ✧"));
            case "disperse"          -> SiphonerSystem.castDisperse(player);
            case "misc_nexus"        -> NexusSystem.castNexus(player);
            case "misc_nexus_remove" -> NexusSystem.severNexus(player, true);
            case "misc_lecutio"      -> MiscSpellSystem.tryDispatch(player, key);
            // Every key not listed above, including misc_* keys, goes to
            // MiscSpellSystem.tryDispatch.
            default                  -> MiscSpellSystem.tryDispatch(player, key);
        }
    }

    // =========================================================
    // DAMAGE HOOK (nexus life link)
    // =========================================================

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Every living-entity hurt event is forwarded to NexusSystem.
        NexusSystem.onDamage(event);
    }

    // =========================================================
    // RIGHT-CLICK WAND / GRIMOIRE
    // =========================================================

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // The event also fires on the client; only the server-side player acts.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The event fires for each hand, and off-hand clicks are ignored.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Sneaking clicks are left to onShiftRightClickItem. The opposite m_6144_ checks keep the
        // two handlers from both acting on the same click.
        if (player.m_6144_()) return; // shift-right-click: no spell
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        // Grimoire: cast the bound spell, or open the GUI if none is bound
        if (isGrimoire(stack)) {
            event.setCanceled(true);
            // The grimoire binding is looked up by player UUID, not read from the item stack.
            String bound = getBoundSpell(player.m_20148_());
            if (bound != null) {
                // Goes straight to dispatchSpell. The witch, silence, totem and combo checks that
                // onChat runs before dispatching are not run on this path.
                dispatchSpell(player, bound);
            } else {
                openGrimoireGui(player);
            }
            return;
        }

        // Wand: cast bound spell
        if (isWand(stack)) {
            event.setCanceled(true);
            // The wand binding is read from the stack itself, so each wand carries its own spell.
            String bound = getWandBoundSpell(stack);
            if (bound != null) {
                dispatchSpell(player, bound);
            } else {
                player.m_213846_(Component.m_237113_("§8[Wand] §7No spell is bound. Cast a spell, then §eShift+hold 5s §7with this wand to bind it."));
            }
        }
    }

    // ── Shift+right-click on grimoire → open GUI ───────────────────────────
    @SubscribeEvent
    public static void onShiftRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!player.m_6144_()) return; // only when shifting
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        // Only grimoires react to a sneaking click; other items fall through with the event left
        // uncancelled.
        if (isGrimoire(stack)) {
            event.setCanceled(true);
            openGrimoireGui(player);
        }
    }

    private static void openGrimoireGui(ServerPlayer player) {
        GrimoirePacket.sendTo(player);
    }
}
