/*
 * Runs a chat-cast spell book for players who hold either of two advancements while
 * MagicCycleSystem reports magic type 2. A recognized chat line is swallowed and passed to
 * castSpell, which checks lineage, cycle and the spellCooldown table, spends magic from the player
 * capability, then hands the key through dispatch to one cast method. Each cast method stamps its
 * cooldown, raises the caster's corruption and reads it back as a power bonus. A per-tick handler
 * turns stored corruption into periodic penalties, siphoning and slow decay. Corruption and
 * cooldowns live in static maps keyed by player UUID, and nothing here writes them anywhere else.
 */
package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dark Magic Lineage — Witch Spells.
 *
 * Each spell costs magic and has its own cooldown.
 * Spells are cast by typing their name in chat while on the Dark cycle.
 *
 * Corruption mechanic: every spell cast adds corruption points.
 * At high corruption, spells hit harder but consequences escalate.
 * Absolvo cleanses corruption.
 *
 * Spell list:
 *   travus_cor, obscura_anima, nekos_daemons, infernum,
 *   tenebris_laqueus, sanguis_consumo, mors_lenta, damnatio,
 *   excaeco_omnes, umbra_servus, cor_tenebris, absolvo
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class DarkMagicSpellSystem {

    /**
     * Corruption per player, from 0 to MAX_CORRUPTION; a missing entry reads as 0 everywhere. In
     * this class it rises only through addCorruption and falls through siphoning, decay and
     * Absolvo.
     */
    private static final Map<UUID, Integer> corruption = new HashMap<>();
    private static final Map<UUID, Long> lastCleansetick = new HashMap<>();
    /**
     * Per player, maps a spell key to the wall-clock millisecond of its last stamped cast;
     * onCooldown writes it and cooldownPending only reads it.
     */
    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    /**
     * Cap applied in addCorruption; the tick handler's heretic critical threshold equals it.
     */
    private static final int MAX_CORRUPTION = 12;

    // ── Chat casting ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Non-witches and players off cycle 2 return here, so their message posts normally;
        // castSpell checks both again and sends messages for them.
        if (!isWitch(player)) return;
        if (MagicCycleSystem.getMagicType(player) != 2) return;

        // The whole line must be a spell name: casing and outer spaces are ignored, but extra
        // words or doubled inner spaces give no match.
        String msg = event.getRawText().toLowerCase().trim();
        String key = resolveSpell(msg);
        if (key == null) return;
        // Cancelled as soon as a name resolves, so a recognized spell word never shows in chat,
        // even when castSpell then refuses it for cooldown or magic.
        event.setCanceled(true);
        castSpell(player, key);
    }

    /**
     * Public entry point, so the witch and cycle checks are repeated here even though onChat
     * already made them. Returns true once magic is spent, even if the spell itself later stops
     * for lack of a target.
     */
    public static boolean castSpell(ServerPlayer player, String key) {
        // A null key costs nothing. An unknown non-null key passes the cooldown check because
        // nothing ever stamps it, pays the default 25 from spellCost, and then matches no case in
        // dispatch.
        if (key == null) return false;
        if (!isWitch(player)) {
            player.m_213846_(Component.m_237113_("\u00a74You have no witch lineage. \u2727"));
            return false;
        }
        if (MagicCycleSystem.getMagicType(player) != 2) {
            player.m_213846_(Component.m_237113_("\u00a78You must be on the \u00a74Dark \u00a78cycle to cast this. \u2727"));
            return false;
        }
        // The cooldown is checked before magic is taken, so a cast refused by its cooldown costs
        // nothing.
        if (cooldownPending(player, key)) return false;
        // Magic is taken before dispatch, so a cast that later finds no target has still paid.
        if (!consumeMagic(player, spellCost(key))) return false;
        // These two calls run only for paid casts and before the spell body, so they happen even
        // when the spell then finds no target or refuses one.
        SpiritSystem.triggerSpiritAnger(player);

        // Dark Magic lock on cycle switching
        MagicCycleSystem.applyDarkLock(player);

        dispatch(player, key);
        return true;
    }

    /**
     * Sends each of the twelve keys resolveSpell can return to its cast method; any other key does
     * nothing.
     */
    private static void dispatch(ServerPlayer player, String key) {
        switch (key) {
            case "travus_cor"       -> castTravusCor(player);
            case "obscura_anima"    -> castObscuraAnima(player);
            case "nekos_daemons"    -> castNekosDaemons(player);
            case "infernum"         -> castInfernum(player);
            case "tenebris_laqueus" -> castTenebrisLaqueus(player);
            case "sanguis_consumo"  -> castSanguisConsumo(player);
            case "mors_lenta"       -> castMorsLenta(player);
            case "damnatio"         -> castDamnatio(player);
            case "excaeco_omnes"    -> castExcaecoOmnes(player);
            case "umbra_servus"     -> castUmbraServus(player);
            case "cor_tenebris"     -> castCorTenebris(player);
            case "absolvo"          -> castAbsolvo(player);
        }
    }

    // ── Corruption tick — apply effects from active corruption ────────────────
    // Siphoner ability: drop corruption by looking down
    // Heretic siphons twice as fast

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, in the end phase, and only for server-side players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!isWitch(player)) return;

        UUID id = player.m_20148_();
        int corrupt = corruption.getOrDefault(id, 0);
        // Zero corruption ends the tick here, so a clean witch gets no particles, penalties or
        // decay.
        if (corrupt <= 0) return;

        // All periodic work keys off this level time: modulo 20 gives once a second, modulo 60
        // every third second, and 3000 or 6000 the decay step.
        long now = player.m_284548_().m_46467_();

        // Siphoner: look down to drop corruption every second
        boolean isSiphoner = hasAdv(player, "vampire:siphoner");
        boolean lookingDown = player.m_146909_() > 60f;
        // Siphoning comes first, and its return skips that second's penalties and decay. Penalties
        // and decay also only run on multiples of 20, so a siphoner who keeps looking down never
        // gets either. Example: a heretic siphoner at 5 drops to 3, 1, then 0 over three seconds.
        if (isSiphoner && lookingDown && now % 20L == 0L) {
            int cleansed = HereticSystem.isHeretic(player) ? 2 : 1;
            corruption.put(id, Math.max(0, corrupt - cleansed));
            if (player.m_9236_() instanceof ServerLevel sl) {
                Vec3 pos = player.m_20182_();
                sl.m_8767_(ParticleTypes.f_123762_,
                        pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_,
                        5, 0.2, 0.2, 0.2, 0.02);
            }
            // Uses the local value instead of rereading the map; the Math.max in the put above
            // stores 0 when this difference goes negative.
            if (corrupt - cleansed <= 0) {
                player.m_213846_(Component.m_237113_("\u00a77\u2726 Dark corruption siphoned away. \u00a78You are cleansed. \u2727"));
            } else if (now % 60L == 0L) {
                player.m_5661_(Component.m_237113_("\u00a78Siphoning dark energy... \u00a7d"
                        + (corrupt - cleansed) + " \u00a78corruption remaining."), true);
            }
            return;
        }

        // Heretic: corruption goes further before consequences
        boolean isHeretic = HereticSystem.isHeretic(player);
        boolean isUnusual = HereticSystem.isUnusualHeretic(player);

        // Penalty effects last 30 or 40 ticks and are reapplied every 20, so they stay on without
        // gaps while corruption holds.
        if (now % 20L == 0L) {
            if (corrupt >= 1 && player.m_9236_() instanceof ServerLevel sl) {
                Vec3 pos = player.m_20182_();
                // The particle count equals the corruption value, so the cloud thickens as
                // corruption grows.
                spawnDarkMagicParticles(sl, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                        corrupt, 0.4, 0.5, 0.4, 0.02);
            }

            // Corruption consequences
            int weakThreshold = isHeretic ? 6 : (isUnusual ? 4 : 3);
            int nauseaThreshold = isHeretic ? 8 : (isUnusual ? 6 : 5);
            int damageThreshold = isHeretic ? 10 : (isUnusual ? 8 : 7);
            // A heretic's critical threshold is 12, equal to MAX_CORRUPTION, so only a heretic at
            // the cap reaches that tier.
            int critThreshold = isHeretic ? 12 : (isUnusual ? 11 : 10);

            if (corrupt >= weakThreshold) {
                // The visibility argument is !isHeretic, so heretics get these effects with that
                // flag off; the same pattern repeats in the effects below.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 0, false, !isHeretic, false));
            }
            if (corrupt >= nauseaThreshold) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 40, 0, false, !isHeretic, false));
            }
            if (corrupt >= damageThreshold) {
                player.m_6469_(player.m_269291_().m_269425_(), 0.5f);
                if (!isHeretic) {
                    // Only non-heretics get the warning
                    player.m_5661_(Component.m_237113_(
                            "\u00a74\u26a0 Heavy corruption \u2014 \u00a7c" + corrupt
                            + " \u00a74\u2014 cast Absolvo or siphon yourself clean."), true);
                }
            }
            // At the critical threshold: extra damage and wither for everyone
            if (corrupt >= critThreshold) {
                player.m_6469_(player.m_269291_().m_269425_(), 1f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0, false, !isHeretic, false));
                if (!isHeretic) {
                    player.m_213846_(Component.m_237113_(
                            "\u00a74\u00a7l\u26a0 CRITICAL CORRUPTION \u2014 the dark magic is destroying you!"));
                }
            }
        }

        // Very slow natural decay (6000 ticks = ~5 min) — heretic decays faster
        long decayInterval = isHeretic ? 3000L : 6000L;
        // Both intervals are multiples of 20, so decay lands on a second that has also run
        // penalties, and it subtracts one from the value read at the start of the tick.
        if (now % decayInterval == 0L && corrupt > 0) {
            corruption.put(id, corrupt - 1);
        }
    }

    // ── TRAVUS COR ───────────────────────────────────────────────────────────

    private static void castTravusCor(ServerPlayer player) {
        // The cooldown stamp and the corruption come before the target search, so a cast with no
        // target still costs magic, starts the cooldown and adds corruption; the single-target
        // spells below follow the same order.
        if (onCooldown(player, "travus_cor", 15)) return;
        addCorruption(player, 3);

        LivingEntity target = getTarget(player, 14);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        // The bonus is read after addCorruption, so it includes this cast. Example with a
        // multiplier of 1: corruption 4 rises to 7, giving 18 + 7 × 3 = 39 damage, shown as 39.
        float damage = 18f + getCorruptionBonus(player) * 3f;
        target.m_6469_(player.m_269291_().m_269425_(), damage);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1)); // Wither II
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2)); // Weakness III

        ServerLevel level = player.m_284548_();
        spawnDarkMagicParticles(level, (double) target.m_20185_(), (double) target.m_20186_() + 1.0, (double) target.m_20189_(), 30, 0.4, 0.5, 0.4, 0.06);
        level.m_8767_(ParticleTypes.f_123755_, (double) target.m_20185_(), (double) target.m_20186_() + 1.0, (double) target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 0.3f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Travus Cor \u2014 \u00a7cdark magic rips at \u00a7e" + target.m_7755_().getString() + "\u00a7c's heart! \u00a74" + (int)damage + " \u00a7cdamage! \u2727"));
    }

    // ── OBSCURA ANIMA ─────────────────────────────────────────────────────────

    private static void castObscuraAnima(ServerPlayer player) {
        if (onCooldown(player, "obscura_anima", 20)) return;
        addCorruption(player, 2);

        LivingEntity target = getTarget(player, 12);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        // Example: at 5 corruption after this cast, dur is 600 + 100 = 700 ticks, and the two
        // halved effects last 350.
        int dur = 600 + getCorruptionBonus(player) * 20;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur / 2, 0)); // Blindness briefly
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur / 2, 0)); // Nausea briefly
        target.m_6469_(player.m_269291_().m_269425_(), 4f);

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123762_, (double) target.m_20185_(), (double) target.m_20186_() + 1.0, (double) target.m_20189_(), 30, 0.4, 0.6, 0.4, 0.03);
        spawnDarkMagicParticles(level, (double) target.m_20185_(), (double) target.m_20186_() + 0.5, (double) target.m_20189_(), 15, 0.2, 0.3, 0.2, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0f, 0.4f);

        player.m_213846_(Component.m_237113_("\u00a74\u2726 Obscura Anima \u2014 \u00a7cdark magic darkens \u00a7e" + target.m_7755_().getString() + "\u00a7c's soul. All abilities suppressed. \u2727"));
    }

    // ── NEKOS DAEMONS ─────────────────────────────────────────────────────────

    private static void castNekosDaemons(ServerPlayer player) {
        if (onCooldown(player, "nekos_daemons", 30)) return;
        addCorruption(player, 2);

        // Self-buff: demon strength shared — more powerful but exposes weakness
        int dur = 200 + getCorruptionBonus(player) * 10;
        // The effects go on the caster only, so no target is needed; they last 200 ticks plus 10
        // per corruption point counted after this cast's gain.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 3, false, true, true)); // Str IV
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 2, false, true, true)); // Speed III
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, -2, false, true, true)); // Negative resistance (downside)

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        spawnDarkMagicParticles(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.5, 0.8, 0.5, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 0.8f, 0.5f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Nekos Daemons \u2014 \u00a7ca demon binds to you. \u00a7eStrength IV + Speed III \u00a7c\u2014 but pain is shared. \u2727"));
        player.m_213846_(Component.m_237113_(
                "\u00a78Damage resistance is reduced. The demon takes its cut."));
    }

    // ── INFERNUM ─────────────────────────────────────────────────────────────

    private static void castInfernum(ServerPlayer player) {
        if (onCooldown(player, "infernum", 12)) return;
        addCorruption(player, 2);

        // The radius grows by one block per corruption point. The ring is drawn at 0.6 of it,
        // while the hit search inflates the caster's bounding box by the full radius on every
        // side.
        double radius = 10 + getCorruptionBonus(player);
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();

        // Soul fire ring
        for (int i = 0; i < 36; i++) {
            double a = i * (Math.PI * 2 / 36);
            double r = radius * 0.6;
            level.m_8767_(ParticleTypes.f_123745_,
                    pos.f_82479_ + Math.cos(a) * r, pos.f_82480_ + 0.3, pos.f_82481_ + Math.sin(a) * r,
                    1, 0, 0.1, 0, 0.01);
        }
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 1.0, 0.5, 1.0, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5f, 0.4f);

        int count = 0;
        // The filter leaves out only the caster, so other players and every living entity in the
        // box are hit; count tallies them for the message.
        for (LivingEntity t : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), e -> e != player)) {
            t.m_20254_(6); // 6 seconds fire
            // Each entity takes 8 plus the current corruption value, read again for each entity.
            t.m_6469_(player.m_269291_().m_269425_(), 8f + getCorruptionBonus(player));
            level.m_8767_(ParticleTypes.f_123745_, (double) t.m_20185_(), (double) t.m_20186_() + 0.5, (double) t.m_20189_(), 8, 0.2, 0.4, 0.2, 0.02);
            count++;
        }

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Infernum \u2014 \u00a7csoul fire erupts! \u00a7e" + count + " \u00a7centities burn with dark flame! \u2727"));
    }

    // ── TENEBRIS LAQUEUS ──────────────────────────────────────────────────────

    private static void castTenebrisLaqueus(ServerPlayer player) {
        if (onCooldown(player, "tenebris_laqueus", 18)) return;
        addCorruption(player, 2);

        LivingEntity target = getTarget(player, 14);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        int dur = 500 + getCorruptionBonus(player) * 20;
        // Clears current motion once; the effects below then hold the target for dur ticks, which
        // is 500 plus 20 per corruption point.
        target.m_20334_(0.0, 0.0, 0.0);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 127)); // Slowness max
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128)); // Jump boost amplifier 128
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 3));    // Weakness
        target.m_6469_(player.m_269291_().m_269425_(), 5f);

        ServerLevel level = player.m_284548_();
        spawnDarkMagicParticles(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 25, 0.3, 0.4, 0.3, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11746_, SoundSource.PLAYERS, 1.5f, 0.6f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Tenebris Laqueus \u2014 \u00a7cdark chains hold \u00a7e" + target.m_7755_().getString() + "\u00a7c! Inescapable. \u2727"));
    }

    // ── SANGUIS CONSUMO ───────────────────────────────────────────────────────

    private static void castSanguisConsumo(ServerPlayer player) {
        if (onCooldown(player, "sanguis_consumo", 10)) return;
        addCorruption(player, 2);

        LivingEntity target = getTarget(player, 12);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        float damage = 12f + getCorruptionBonus(player) * 1.5f;
        // The heal is computed from the damage value, not from what the target actually lost.
        // Example with a multiplier of 1: from 0 corruption the cast makes 2, so damage is 15 and
        // the heal 7.5.
        float heal = damage * 0.5f;

        target.m_6469_(player.m_269291_().m_269425_(), damage);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));

        // Drain life
        player.m_5634_(heal);

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123784_, (double) target.m_20185_(), (double) target.m_20186_() + 1.0, (double) target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.04);
        spawnDarkMagicParticles(level, (double) player.m_20185_(), (double) player.m_20186_() + 1.0, (double) player.m_20189_(), 10, 0.2, 0.3, 0.2, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 1.0f, 0.8f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Sanguis Consumo \u2014 \u00a7cdark energy consumes \u00a7e" + target.m_7755_().getString()
                + "\u00a7c's blood! \u00a7a+" + String.format("%.1f", heal) + "\u2665 \u00a7crestored. \u2727"));
        // The same heretic split as in the tick handler: this line goes only to non-heretics.
        if (!HereticSystem.isHeretic(player))
            player.m_213846_(Component.m_237113_("\u00a78\u00a7o(The corruption in your blood deepens...)"));
    }

    // ── MORS LENTA ────────────────────────────────────────────────────────────

    private static void castMorsLenta(ServerPlayer player) {
        if (onCooldown(player, "mors_lenta", 15)) return;
        addCorruption(player, 2);

        LivingEntity target = getTarget(player, 12);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        // Integer division raises the amplifier every three points: corruption 6 or 8 gives 2, and
        // 9 gives 3.
        int bonus = getCorruptionBonus(player);
        // Stacking wither + weakness + slowness
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 0 + bonus / 3)); // Wither scales
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 1));
        target.m_6469_(player.m_269291_().m_269425_(), 3f);

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123762_, (double) target.m_20185_(), (double) target.m_20186_() + 1.0, (double) target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12554_, SoundSource.PLAYERS, 1.0f, 0.8f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Mors Lenta \u2014 \u00a7cslow death takes root in \u00a7e" + target.m_7755_().getString() + "\u00a7c. The wither will not stop. \u2727"));
    }

    // ── DAMNATIO ─────────────────────────────────────────────────────────────
    // Single-target curse — high single hit + debilitating effects

    private static void castDamnatio(ServerPlayer player) {
        if (onCooldown(player, "damnatio", 20)) return;
        addCorruption(player, 2);

        LivingEntity target = getTarget(player, 14);
        if (target == null) { player.m_213846_(Component.m_237113_("\u00a78No target in sight. \u2727")); return; }

        // Glowing + Weakness + heavy damage
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 600, 0)); // Glowing
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1)); // Weakness II
        // Example: at 6 corruption after the cast, 14 + 12 = 26 damage, which the message shows
        // truncated to an int.
        float curseDamage = 14f + getCorruptionBonus(player) * 2f;
        target.m_6469_(player.m_269291_().m_269425_(), curseDamage);

        ServerLevel level = player.m_284548_();
        // 24 points spaced π/12 apart close one full circle of radius 0.6 around the target, with
        // one particle at each point.
        for (int i = 0; i < 24; i++) {
            double a = i * (Math.PI / 12);
            spawnDarkMagicParticles(level, (double) target.m_20185_() + Math.cos(a) * 0.6, (double) target.m_20186_() + 1.0, (double) target.m_20189_() + Math.sin(a) * 0.6, 1, 0.0, 0.05, 0.0, 0.01);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0f, 0.3f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Damnatio \u2014 \u00a7c\u00a7e" + target.m_7755_().getString() + " \u00a7cis marked by damnation! \u00a74" + (int)curseDamage + " \u00a7cdark damage inflicted. \u2727"));
    }

    // ── EXCAECO OMNES ────────────────────────────────────────────────────────
    // AOE blindness — darkens area completely

    private static void castExcaecoOmnes(ServerPlayer player) {
        if (onCooldown(player, "excaeco_omnes", 25)) return;
        addCorruption(player, 2);

        // The radius gains half a block per point, from 16 at 0 to 22 at the cap of 12. The
        // duration gains 15 ticks per point.
        double radius = 16.0 + getCorruptionBonus(player) * 0.5;
        int dur = 400 + getCorruptionBonus(player) * 15;

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();

        // Dark magic zone visual
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 80, 2.0, 0.5, 2.0, 0.05);
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50, 1.5, 0.4, 1.5, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 0.2f);

        int count = 0;
        // Every living entity in range except the caster is affected, and players among them also
        // get the third effect and their own message.
        for (LivingEntity t : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), e -> e != player)) {
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 1));  // Blindness II
            t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur, 0));  // Nausea I
            // Players get Darkness effect too (stronger visual)
            if (t instanceof ServerPlayer sp) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_216964_, dur, 0));
                sp.m_213846_(Component.m_237113_("\u00a74Darkness consumes the world around you. \u2727"));
            }
            count++;
        }

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Excaeco Omnes \u2014 \u00a7cdark magic swallows the light! \u00a7e" + count + " \u00a7centities blinded! \u2727"));
    }

    // ── UMBRA SERVUS ─────────────────────────────────────────────────────────
    // Transforms a mob being looked at into a darkened, empowered creature

    private static void castUmbraServus(ServerPlayer player) {
        if (onCooldown(player, "umbra_servus", 35)) return;
        addCorruption(player, 3);

        LivingEntity target = getTarget(player, 10);
        // A player target is refused only after cost, corruption and cooldown have already been
        // taken.
        if (target == null || target instanceof ServerPlayer) {
            player.m_213846_(Component.m_237113_("\u00a78No valid mob target in sight. \u2727")); return;
        }

        // Boost the mob: stronger, glowing with dark energy, resist player attacks briefly
        int dur = 400 + getCorruptionBonus(player) * 20;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, dur, 0)); // Glowing
        target.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 2)); // Strength III
        target.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 1)); // Speed II
        target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 1)); // Resistance II

        ServerLevel level = player.m_284548_();
        spawnDarkMagicParticles(level, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 25, 0.4, 0.5, 0.4, 0.04);
        level.m_8767_(ParticleTypes.f_123762_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 15, 0.3, 0.4, 0.3, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0f, 0.5f);

        player.m_213846_(Component.m_237113_(
                "\u00a74\u2726 Umbra Servus \u2014 \u00a7c\u00a7e" + target.m_7755_().getString() + " \u00a7cserves the shadow! \u00a78Buffed and glowing. \u2727"));
    }

    // ── COR TENEBRIS ─────────────────────────────────────────────────────────
    // Ultimate AOE burst — dark magic heart explosion

    private static void castCorTenebris(ServerPlayer player) {
        if (onCooldown(player, "cor_tenebris", 45)) return;
        // The largest base gain of any spell. The closing message always states +5, while
        // addCorruption may scale the real gain or cut it at the cap.
        addCorruption(player, 5);

        int bonus = getCorruptionBonus(player);
        // Example at the cap of 12: radius 26, damage 46 and effect duration 480 ticks, with the
        // last effect at 240.
        double rad = 14 + bonus;
        float dmg  = 22f + bonus * 2f;
        int   dur  = 300 + bonus * 15;

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();

        // Shockwave rings
        for (int ring = 1; ring <= 5; ring++) {
            // Five rings from 2.5 to 12.5 blocks, 30 points each. They are visual only and do not
            // follow rad.
            double r = ring * 2.5;
            for (int i = 0; i < 30; i++) {
                double a = i * (Math.PI * 2 / 30);
                spawnDarkMagicParticles(level, pos.f_82479_ + Math.cos(a) * r, pos.f_82480_ + 0.5, pos.f_82481_ + Math.sin(a) * r, 1, 0.0, 0.08, 0.0, 0.02);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 5, 0.5, 0.2, 0.5, 0.1);
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 60, 2.0, 0.5, 2.0, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.4f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.5f, 0.2f);

        int count = 0;
        for (LivingEntity t : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(rad), e -> e != player)) {
            t.m_6469_(player.m_269291_().m_269425_(), dmg);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19615_, dur, 1));  // Wither II
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 3));  // Weakness IV
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur / 2, 0)); // Blindness
            // The push runs along the unit vector from the caster's position to the target, times
            // 2 sideways, with a fixed 0.6 upward.
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 2, 0.6, dir.f_82481_ * 2);
            t.f_19864_ = true;
            count++;
        }

        player.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726\u2726 COR TENEBRIS \u2726\u2726"));
        player.m_213846_(Component.m_237113_("\u00a7cThe heart of darkness detonates! \u00a7e" + count + " \u00a7centities obliterated! \u00a74+5 corruption. \u2727"));
    }

    // ── ABSOLVO ───────────────────────────────────────────────────────────────
    // Cleanses accumulated corruption — but drains the witch

    private static void castAbsolvo(ServerPlayer player) {
        // Absolvo adds no corruption, but its cost of 40 magic is already spent when the empty
        // check stops it.
        if (onCooldown(player, "absolvo", 60)) return;

        // onCooldown has already stamped the 60-second timer, so a cast stopped by the empty check
        // below also starts the cooldown.
        UUID id = player.m_20148_();
        int corrupt = corruption.getOrDefault(id, 0);

        if (corrupt <= 0) {
            player.m_213846_(Component.m_237113_("\u00a78No corruption to absolve. \u2727")); return;
        }

        // Absolvo burns away corruption — consequences: slams nearby entities, weakens witch
        double rad = 6 + corrupt;
        // Everything scales with the corruption being burned. Example at 12: radius 18, push 3.2,
        // and each entity in range takes 18.
        float force = 0.8f + corrupt * 0.2f;

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();

        // Release effect
        spawnDarkMagicParticles(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50 + corrupt * 5, 1.5, 0.5, 1.5, 0.08);
        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.3, 0.1, 0.3, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 0.6f);

        // Entities are pushed and hurt before the map is cleared, so all three values use the full
        // amount.
        for (LivingEntity t : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(rad), e -> e != player)) {
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * force, 0.5, dir.f_82481_ * force);
            t.f_19864_ = true;
            t.m_6469_(player.m_269291_().m_269425_(), corrupt * 1.5f);
        }

        // Wipe corruption
        corruption.put(id, 0);
        // Remove witch's debuffs
        player.m_21195_(MobEffects.f_19615_);
        player.m_21195_(MobEffects.f_19613_);
        player.m_21195_(MobEffects.f_19604_);
        int collapseDur = HereticSystem.isHeretic(player) ? 80 : 200; // heretic recovers faster
        // Added after the removals above, so the collapse debuffs stay on. They last 200 ticks, or
        // 80 for heretics, and the third lasts half that.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, collapseDur, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, collapseDur, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, collapseDur / 2, 0, false, true, false)); // hunger

        player.m_213846_(Component.m_237113_("\u00a74\u2726 Absolvo \u2014 \u00a77corruption released as dark force!"));
        player.m_213846_(Component.m_237113_("\u00a78" + corrupt + " corruption burned away. \u00a77Your body buckles under the release. \u2727"));
    }

    // ── Corruption system ─────────────────────────────────────────────────────

    public static int getCorruption(ServerPlayer player) {
        // Read-only view for other classes; a player with no entry reads as 0.
        return corruption.getOrDefault(player.m_20148_(), 0);
    }

    /**
     * Example: base 2 with a multiplier of 1.5 rounds to 3; with 0.2, round(0.4) is 0 and the
     * floor lifts it to 1, so each call adds at least one point before the cap of 12.
     */
    public static void addCorruption(ServerPlayer player, int baseAmount) {
        UUID id = player.m_20148_();
        // Corruption gain scaled by the heretic multiplier
        float mult = HereticSystem.getCorruptionMultiplier(player);
        int actual = Math.max(1, Math.round(baseAmount * mult));
        int current = corruption.getOrDefault(id, 0);
        int newVal = Math.min(current + actual, MAX_CORRUPTION);
        corruption.put(id, newVal);

        // Warns only when a gain crosses from below 7 to 7 or more. A jump from 5 to 9 still
        // warns, and gains that stay above 7 do not repeat it. 7 is the damage threshold of a
        // witch who is neither heretic nor unusual.
        if (newVal >= 7 && current < 7 && !HereticSystem.isHeretic(player)) {
            player.m_213846_(Component.m_237113_("\u00a74\u26a0 Heavy corruption reached. \u00a7cYour body is being consumed by dark magic. \u2727"));
            player.m_213846_(Component.m_237113_("\u00a78Cast \u00a74Absolvo \u00a78or \u00a77look down and siphon yourself \u00a78(Siphoner only) to cleanse."));
        }
        // Heretics get no warning
    }

    /**
     * Returns the same value as getCorruption; the spells call it after their own addCorruption.
     */
    private static int getCorruptionBonus(ServerPlayer player) {
        return corruption.getOrDefault(player.m_20148_(), 0);
    }

    // ── Mana (magic bar) ──────────────────────────────────────────────────────

    private static boolean consumeMagic(ServerPlayer player, double amount) {
        // A missing capability refuses the cast without any message.
        VampireModVariables.PlayerVariables vars = (VampireModVariables.PlayerVariables)
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return false;
        // Equal magic is enough: a bar at exactly the cost drops to 0.
        if (vars.magic_bar < amount) {
            player.m_213846_(Component.m_237113_("\u00a7cNot enough magic. \u2727"));
            return false;
        }
        vars.magic_bar -= amount;
        vars.syncPlayerVariables(player);
        // Values are truncated to whole numbers for display. The corruption shown is the value
        // before this spell's gain, because dispatch runs after this call.
        player.m_213846_(Component.m_237113_("\u00a74\u2726 Dark magic used: \u00a7c" + (int) amount + " \u00a74| Remaining: \u00a7c" + (int) vars.magic_bar
                + " \u00a74| Corruption: \u00a78" + corruption.getOrDefault(player.m_20148_(), 0) + " \u2727"));
        return true;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static double spellCost(String key) {
        // Every key resolveSpell can produce has a case here, so the default 25 applies only to
        // other keys passed straight to castSpell.
        return switch (key) {
            case "cor_tenebris"                             -> 70;
            case "travus_cor"                               -> 55;
            case "absolvo", "obscura_anima",
                 "nekos_daemons", "excaeco_omnes",
                 "umbra_servus"                             -> 40;
            case "infernum", "tenebris_laqueus",
                 "sanguis_consumo", "mors_lenta",
                 "damnatio"                                 -> 30;
            default                                         -> 25;
        };
    }

    /**
     * Each multi-word spell takes its full name or one short word. The short word is the first
     * word for every spell except sanguis_consumo, which takes consumo; the three one-word spells
     * take only their name.
     */
    private static String resolveSpell(String msg) {
        return switch (msg) {
            case "travus cor", "travus"             -> "travus_cor";
            case "obscura anima", "obscura"         -> "obscura_anima";
            case "nekos daemons", "nekos"           -> "nekos_daemons";
            case "infernum"                         -> "infernum";
            case "tenebris laqueus", "tenebris"     -> "tenebris_laqueus";
            case "sanguis consumo", "consumo"       -> "sanguis_consumo";
            case "mors lenta", "mors"               -> "mors_lenta";
            case "damnatio"                         -> "damnatio";
            case "excaeco omnes", "excaeco"         -> "excaeco_omnes";
            case "umbra servus", "umbra"            -> "umbra_servus";
            case "cor tenebris", "cor"              -> "cor_tenebris";
            case "absolvo"                          -> "absolvo";
            default                                 -> null;
        };
    }

    /**
     * These seconds must match what each cast method passes to onCooldown, because castSpell
     * charges magic on this table's verdict before the cast runs its own check. The default of 0
     * never blocks.
     */
    private static int spellCooldown(String key) {
        return switch (key) {
            case "sanguis_consumo"            -> 10;
            case "infernum"                   -> 12;
            case "travus_cor", "mors_lenta"   -> 15;
            case "tenebris_laqueus"           -> 18;
            case "obscura_anima", "damnatio"  -> 20;
            case "excaeco_omnes"              -> 25;
            case "nekos_daemons"              -> 30;
            case "umbra_servus"               -> 35;
            case "cor_tenebris"               -> 45;
            case "absolvo"                    -> 60;
            default                           -> 0;
        };
    }

    /**
     * A read-only check: no map or no stamp means ready. Whole seconds are truncated, so a
     * 15-second spell cast 14.9 s ago shows 1s remaining, and one cast 15.0 s ago passes.
     */
    private static boolean cooldownPending(ServerPlayer player, String key) {
        Map<String, Long> map = cooldowns.get(player.m_20148_());
        if (map == null || !map.containsKey(key)) return false;
        long elapsed = (System.currentTimeMillis() - map.get(key)) / 1000;
        int seconds = spellCooldown(key);
        if (elapsed >= seconds) return false;
        player.m_213846_(Component.m_237113_("\u00a78Cooling down \u2014 \u00a7c" + (seconds - elapsed) + "s \u00a78remaining. \u2727"));
        return true;
    }

    /**
     * Checks and stamps in one step: a pass records now for the spell, and a refusal leaves the
     * old stamp. It is reached only after cooldownPending passed with the same seconds, so here
     * the stamp is what matters.
     */
    private static boolean onCooldown(ServerPlayer player, String spell, int seconds) {
        // Creates the player's map the first time any spell is stamped.
        cooldowns.putIfAbsent(player.m_20148_(), new HashMap<>());
        Map<String, Long> map = cooldowns.get(player.m_20148_());
        long now = System.currentTimeMillis();
        if (map.containsKey(spell) && (now - map.get(spell)) / 1000 < seconds) {
            long rem = seconds - (now - map.get(spell)) / 1000;
            player.m_213846_(Component.m_237113_("\u00a78Cooling down \u2014 \u00a7c" + rem + "s \u00a78remaining. \u2727"));
            return true;
        }
        map.put(spell, now);
        return false;
    }

    /**
     * Picks the living entity whose eye position lies closest to the caster's look direction, with
     * a dot product above 0.93, about 21.6 degrees off the axis. The range only sizes the search
     * box around the caster; distance never ranks candidates.
     */
    private static LivingEntity getTarget(ServerPlayer player, double range) {
        Vec3 eye  = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestDot = 0.93;
        for (Entity e : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(range))) {
            if (e instanceof LivingEntity living && e != player) {
                double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
                if (dot > bestDot) { bestDot = dot; best = living; }
            }
        }
        return best;
    }

    /**
     * Either advancement counts; the siphoner one also unlocks siphoning in the tick handler.
     */
    private static boolean isWitch(ServerPlayer player) {
        return hasAdv(player, "vampire:bloodline_knowledge") || hasAdv(player, "vampire:siphoner");
    }

    private static boolean hasAdv(ServerPlayer player, String id) {
        // An id with no loaded advancement returns false instead of failing.
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    private static void spawnDarkMagicParticles(ServerLevel level, double x, double y, double z,
                                                 int count, double dx, double dy, double dz, double speed) {
        // Looked up by name on every call. Only a SimpleParticleType is sent, so a registered type
        // of any other kind also takes the fallback path.
        ParticleType<?> customType = ForgeRegistries.PARTICLE_TYPES.getValue(
                new ResourceLocation("vampire", "darkmagic_particle"));
        if (customType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, dx, dy, dz, speed);
        } else {
            // Fallback when the custom particle type is not registered
            level.m_8767_(ParticleTypes.f_123799_, x, y, z, count, dx, dy, dz, speed);
        }
    }
}
