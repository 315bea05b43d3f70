package net.mcreator.vampire.eventhandlers;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.item.HeartItem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

    // ─── Silence map: player UUID → tick when silence expires ──────────────
    private static final Map<UUID, Long>   silencedUntilTick  = new HashMap<>();
    // Saved magic amounts at time of silence
    private static final Map<UUID, Double> silenceSavedMagic  = new HashMap<>();

    // ─── Fire Ring tracking ──────────────────────────────────────────────────
    // Active fire rings: ownerUUID → ring entry
    private static class FireRingEntry {
        /**
         * targetUUID is null when the ring was placed around the caster.
         */
        final Vec3 center; final double radius; final long expiryTick; final UUID targetUUID;
        FireRingEntry(Vec3 c, double r, long e, UUID t) { center=c; radius=r; expiryTick=e; targetUUID=t; }
    }
    private static final Map<UUID, FireRingEntry> activeFireRings = new HashMap<>();

    // ─── Focus state ──────────────────────────────────────────────────────────
    // Tracks when a player's focus started (tick) — absent if focus is off
    private static final Map<UUID, Long>    focusActiveTick    = new HashMap<>();
    // Index of the last focus warning sent
    private static final Map<UUID, Integer> focusLastWarnIndex  = new HashMap<>();
    // Tick at which a melee weakness effect was last applied during focus
    private static final Map<UUID, Long>    focusLastWeakTick  = new HashMap<>();

    /**
     * One channel per caster, timed in game ticks from start to end.
     */
    private static class HeartRipChannel {
        final UUID targetUUID;
        final long startTick;
        final long endTick;
        HeartRipChannel(UUID t, long s, long e) { targetUUID=t; startTick=s; endTick=e; }
    }
    private static final Map<UUID, HeartRipChannel> activeHeartRips = new HashMap<>();

    // ─── Heart Rip (Extrahere Cor) channel tick ───────────────────────────────
    private static void tickHeartRipChannel(ServerPlayer caster, long now) {
        UUID casterId = caster.m_20148_();
        HeartRipChannel ch = activeHeartRips.get(casterId);
        if (ch == null) return;

        // Drop a channel that is more than 40 ticks past its end
        if (now - ch.endTick > 40L) { activeHeartRips.remove(casterId); return; }

        // If caster died during channel — cancelled
        if (!caster.m_6084_()) {
            activeHeartRips.remove(casterId);
            return;
        }

        ServerLevel level = caster.m_284548_();
        Entity found = level.m_8791_(ch.targetUUID);
        // A missing or non-living entity counts as a lost target and takes the refund path below.
        LivingEntity target = (found instanceof LivingEntity le) ? le : null;

        // If target died or left range (24 blocks), cancel
        if (target == null || !target.m_6084_() || target.m_20280_(caster) > 24 * 24) {
            activeHeartRips.remove(casterId);
            refundHeartRipMagic(caster);
            caster.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — your target slips beyond your grasp. §8(Magic refunded.) ✧"));
            return;
        }

        // Must still be a witch to maintain the channel
        if (!isWitch(caster) || isSilenced(caster) || isInsideAnyTotem(caster)) {
            activeHeartRips.remove(casterId);
            // No magic refund, and the target is released
            caster.m_213846_(Component.m_237113_(
                "§c❤ Extrahere Cor — your concentration shatters and the grip is lost. ✧"));
            // Notify target that the grip has loosened
            if (target instanceof ServerPlayer sp)
                sp.m_213846_(Component.m_237113_("§a✦ The grip on your heart loosens and fades. ✧"));
            return;
        }

        // ── Channel is ongoing ──
        long elapsed = now - ch.startTick;
        // Clamped so that ticks at or past endTick read as 1.0.
        double progress = Math.min(1.0, (double) elapsed / (ch.endTick - ch.startTick));

        // Particle beam visual
        Vec3 from = target.m_20182_().m_82520_(0, target.m_20206_() * 0.7, 0);
        Vec3 to   = caster.m_146892_().m_82492_(0, 0.4, 0);
        // Draws every 4 ticks. The point count grows from 4 to 12 with progress, and the loop is
        // inclusive, so progress 0.5 gives 8 points and 9 particles, ending on both the target and
        // the caster.
        if (elapsed % 4 == 0) {
            int points = 4 + (int)(progress * 8);
            for (int i = 0; i <= points; i++) {
                Vec3 p = from.m_165921_(to, (double) i / points);
                level.m_8767_(ParticleTypes.f_123784_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0);
            }
        }

        // Sound tension
        if (elapsed % 20 == 0) {
            // Pitch rises from 0.6 at the start to 1.2 at completion.
            float pitch = (float)(0.6 + progress * 0.6);
            level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_215762_, SoundSource.PLAYERS, 1.2f, pitch);
            // Rounded up, so 25 ticks left shows as 2s.
            int secsLeft = (int) Math.ceil((ch.endTick - now) / 20.0);
            // Action bar to target warning them they're being killed
            if (target instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237113_(
                    "§4❤ Your heart is being torn — cast §eemotus §4to break free! §8(" + secsLeft + "s)"), true);
            // Action bar to caster
            caster.m_5661_(Component.m_237113_(
                "§4❤ Tearing out " + target.m_7755_().getString() + "'s heart... §8(" + secsLeft + "s)"), true);
        }

        // Channel complete — rip the heart!
        if (now >= ch.endTick) {
            activeHeartRips.remove(casterId);
            finishHeartRip(caster, target);
        }
    }

    /**
     * Completes a channel. The immunity check comes first, then the heart is built, the vampire is
     * incinerated, the kill is attempted, and the heart is handed over only if the victim actually
     * died.
     */
    private static void finishHeartRip(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 from = target.m_20182_().m_82520_(0, target.m_20206_() * 0.7, 0);
        Vec3 to   = player.m_146892_().m_82492_(0, 0.4, 0);
        String victimName = target.m_7755_().getString();

        // ── Immunity — original or tribrid vampires cannot have their hearts extracted ──
        boolean vampirePlayer = (target instanceof ServerPlayer spImm)
            && VampirePassiveSystem.isVampire(spImm);
        // The cast is safe because vampirePlayer is only true for a ServerPlayer. The check runs
        // before the heart is created or any incineration, so immune targets lose nothing and the
        // caster gets a full refund.
        if (vampirePlayer && VampirePassiveSystem.isOriginalOrTribrid((ServerPlayer) target)) {
            refundHeartRipMagic(player);
            level.m_8767_(ParticleTypes.f_123808_, from.f_82479_, from.f_82480_, from.f_82481_, 20, 0.3, 0.3, 0.3, 0.1);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.4f, 0.5f);
            ((ServerPlayer) target).m_213846_(Component.m_237113_(
                "§5✦ " + player.m_7755_().getString() + " tried to tear out your heart — your ancient blood refuses. ✧"));
            player.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — " + victimName + "'s heart is too ancient to be torn. §8(Magic refunded.) ✧"));
            return;
        }

        // Create the heart item before killing
        ItemStack heart = HeartItem.createFor(target, player);

        // ── Vampire curse — incinerate before killing ──
        if (vampirePlayer) {
            VampirePassiveSystem.incinerateByHeartRip((ServerPlayer) target);
        }

        // Kill the victim
        if (!target.m_21224_()) target.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);

        // Guard: if the victim survived, refund the spell and bail
        if (!target.m_21224_()) {
            refundHeartRipMagic(player);
            player.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — " + victimName + "'s heart will not be torn. §8(Magic refunded.) ✧"));
            return;
        }

        // Spectacular particle burst
        for (int i = 0; i <= 12; i++) {
            Vec3 p = from.m_165921_(to, i / 12.0);
            level.m_8767_(ParticleTypes.f_123784_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0);
        }
        level.m_8767_(ParticleTypes.f_123798_, from.f_82479_, from.f_82480_, from.f_82481_, 15, 0.3, 0.3, 0.3, 0.1);
        spawnDarkMagicParticles(level, from.f_82479_, from.f_82480_, from.f_82481_, 20);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.6f, 0.6f);

        // Give heart to caster
        if (!heart.m_41619_()) {
            // If the inventory cannot take the heart, it is dropped at the caster instead.
            if (!player.m_150109_().m_36054_(heart)) {
                player.m_36176_(heart, false);
            }
        }

        if (target instanceof ServerPlayer sp)
            sp.m_213846_(Component.m_237113_("§4❤ Your heart was torn from your chest by " + player.m_7755_().getString() + "! ✧"));
        player.m_213846_(Component.m_237113_("§4❤ Extrahere Cor — you rip the heart from §c" + victimName + "§4's chest! ✧"));
    }

    // ─── Refund helper for Heart Rip ────
    private static void refundHeartRipMagic(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = player.getCapability(
            VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        // A max of zero or below falls back to 100.
        double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
        // Return 10,000 magic — full restore, capped at max
        vars.magic_bar = Math.min(vars.magic_bar + 10000.0, cap);
        vars.syncPlayerVariables(player);
    }

    // ═══════════════════════════════════════════════════════════════
    // FOCUS
    // ═══════════════════════════════════════════════════════════════

    /** Toggle focus on or off for a witch. */
    private static void toggleFocus(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!isWitch(player)) {
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. ✧"));
            return;
        }
        // This check comes before the on/off branch, so focus can be neither switched on nor
        // switched off while inside a totem.
        if (isInsideAnyTotem(player)) {
            player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem suppresses your focus — you cannot channel magic here. ✧"));
            return;
        }
        boolean focusCurrentlyOn = focusActiveTick.containsKey(id);
        if (focusCurrentlyOn) {
            // Turn off
            long ticksActive = player.m_284548_().m_46467_() - focusActiveTick.get(id);
            // Integer division truncates, so 39 ticks reports 1s.
            int secsActive = (int)(ticksActive / 20L);
            focusActiveTick.remove(id);
            focusLastWarnIndex.remove(id);
            focusLastWeakTick.remove(id);
            setChargeState(id, false);
            // Remove lingering weakness they may have gotten
            player.m_21195_(MobEffects.f_19613_);
            player.m_213846_(Component.m_237113_(
                "§7✦ Focus released. §8(Was active " + secsActive + "s — melee penalty cleared.) ✧"));
        } else {
            // Turn on
            focusActiveTick.put(id, player.m_284548_().m_46467_());
            // -1 means no warning has been sent yet in this focus session.
            focusLastWarnIndex.put(id, -1);
            setChargeState(id, true);
            // Counts as a spell cast
            setLastCast(id, "focus");
            player.m_213846_(Component.m_237113_(
                "§d🔮 Focus ON — §7magic regenerates rapidly. §8Melee damage will weaken over time. ✧"));
            player.m_213846_(Component.m_237113_(
                "§8Cast 'focus' again to turn it off."));
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // PHASMATOS SPELLS
    // ═══════════════════════════════════════════════════════════════

    /** Grand AoE ice. No target needed. ─── */
    private static void castPhasmatosFreeze(ServerPlayer player) {
        // The cooldown is checked before magic is taken, so a cast refused for cooldown costs
        // nothing. The last cast is recorded only once both checks pass.
        if (onCooldown(player, "phasmatos_freeze", 20)) return;
        if (!consumeMagic(player, 45)) return;
        setLastCast(player.m_20148_(), "phasmatos_freeze");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player); playFrostCast(player);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144203_, SoundSource.PLAYERS, 1.2f, 0.5f);
        // Massive snowfield, 32 blocks across
        for (int i = 0; i < 80; i++) {
            // Offsets span ±16 horizontally, giving a 32-block field, and 0 to 3 blocks up.
            double ox = (player.m_217043_().m_188500_() - 0.5) * 32.0;
            double oy = player.m_217043_().m_188500_() * 3.0;
            double oz = (player.m_217043_().m_188500_() - 0.5) * 32.0;
            level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0, 0, 0, 0.01);
        }
        int count = 0;
        // Blizzard visual radius:16
        startIceBurst(player, 16.0, true);
        // The inflated box is a cube, so entities in its corners up to about 22.6 blocks away
        // horizontally are also hit.
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(16.0))) {
            if (t == player) continue;
            // Cancels current motion before the slow effects apply.
            t.m_20334_(0, 0, 0);
            // Freeze effects
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2));
            t.m_6469_(player.m_269291_().m_269425_(), 4.0f);
            // Ice block visual for first 16
            if (++count <= 16) startIceWrap(player, t, 200, true);
        }
        player.m_213846_(Component.m_237113_(
            "§b❄❄ §3Phasmatos Glacies §b— a furious blizzard envelops §e" + count + " §bentities! ✧"));
    }

    /** AoE agony. ─── */
    private static void castPhasmatosPain(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_pain", 25)) return;
        if (!consumeMagic(player, 50)) return;
        setLastCast(player.m_20148_(), "phasmatos_pain");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.5f, 0.3f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(14.0))) {
            if (t == player) continue;
            // 10s effects
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 3));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            // 5s effect
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
            spawnMagicWispParticles(level, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§5✧✧ §dPhasmatos Tribum §5— mass agony strikes §e" + count + " §5entities! ✧"));
    }

    /** Fire ring around a target or the caster. ─── */
    private static void castPhasmatosIgnite(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_ignite", 45)) return;
        if (!consumeMagic(player, 55)) return;
        setLastCast(player.m_20148_(), "phasmatos_ignite");
        ServerLevel level = player.m_284548_();
        playWitchAura(player); playFireCast(player);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.3f, 0.5f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.0f, 0.7f);
        // Determine target or fall back to the player's position
        LivingEntity target = getTarget(player, 16.0);
        Vec3 ringCenter = target != null ? target.m_20182_() : player.m_20182_();
        // Null when there is no target, meaning the ring surrounds the caster.
        UUID targetUUID = target != null ? target.m_20148_() : null;
        // Long lasting ring — 15 seconds (300 ticks)
        long expiryTick = level.m_46467_() + 300L;
        // One ring per caster, so a new cast replaces any earlier ring. The centre is fixed at
        // cast time even if the target later moves.
        activeFireRings.put(player.m_20148_(), new FireRingEntry(ringCenter, 4.0, expiryTick, targetUUID));
        startFireRing(player, ringCenter, 4.0, 300L);
        // Fire ring visual (4-block radius)
        spawnFireRingParticles(level, ringCenter, 4.0);
        spawnFireRingParticles(level, ringCenter, 4.0);
        level.m_8767_(ParticleTypes.f_123756_, ringCenter.f_82479_, ringCenter.f_82480_ + 0.2, ringCenter.f_82481_,
            20, 2.0, 0.1, 2.0, 0.1);
        // Ignite entities currently in the ring
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                new AABB(ringCenter.f_82479_ - 4, ringCenter.f_82480_ - 1, ringCenter.f_82481_ - 4,
                         ringCenter.f_82479_ + 4, ringCenter.f_82480_ + 3, ringCenter.f_82481_ + 4))) {
            // The caster is excluded by UUID and is never set alight by their own ring.
            if (e instanceof ServerPlayer sp && sp.m_20148_().equals(player.m_20148_())) continue;
            double dx = e.m_20185_() - ringCenter.f_82479_, dz = e.m_20189_() - ringCenter.f_82481_;
            // The box extends 4 blocks horizontally, so its corners are up to about 5.66 away.
            // This 5-block check only trims those corners; entities between 4 and 5 blocks along
            // an axis are outside the box and never reach it.
            if (Math.sqrt(dx*dx+dz*dz) <= 5) e.m_20254_(3);
        }

        String targetDesc = target != null ? "§7centred on §e" + target.m_7755_().getString() : "§7around you";
        player.m_213846_(Component.m_237113_(
            "§c🔥🔥 §4Phasmatos Incendia §c— a ring of unbreakable fire erupts " + targetDesc + "§c! ✧"));
        player.m_213846_(Component.m_237113_(
            "§8The barrier will burn for §e15 seconds§8. No entity may pass through the flames."));
    }

    /** Mass AoE sleep. ─── */
    private static void castPhasmatosSleep(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_sleep", 30)) return;
        if (!consumeMagic(player, 48)) return;
        setLastCast(player.m_20148_(), "phasmatos_sleep");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.01);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 0.8, 0.4, 0.8, 0.01);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11950_, SoundSource.PLAYERS, 1.2f, 0.6f);
        // This sound is held by reference and must be resolved with get().
        level.m_5594_(null, player.m_20183_(), (SoundEvent) SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.8f, 0.5f);
        int count = 0;
        // Grand — affects all within 12 blocks
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 500, 6));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 400, 0));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 200, 0));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 3));
            level.m_8767_(ParticleTypes.f_123796_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.3, 0.3, 0.3, 0.01);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§e💤💤 §6Phasmatos Somnum §e— §e" + count + " §ecreatures fall into deep magical slumber! ✧"));
    }

    /** Grand AoE Silence — players in range are silenced for 40s. ─── */
    private static void castPhasmatosSilence(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_silence", 60)) return;
        if (!consumeMagic(player, 65)) return;
        setLastCast(player.m_20148_(), "phasmatos_silence");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        // 800 ticks is 40 seconds at 20 ticks per second.
        long expiryTick = level.m_46467_() + 800L; // 40 seconds
        // ── Visuals & Sound ──────────────────────────────────────────────────────
        level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, 1.5, 1.0, 1.5, 0.06);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 80, 2.0, 0.8, 2.0, 0.03);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 0.3f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.2f, 0.3f);
        // ── Effect all living entities (20-block radius) ────────────────────────
        List<LivingEntity> victims = level.m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82400_(20.0),
            e -> e != player
        );
        // Players and mobs are counted separately. Only players get the silence entry and have
        // their magic wiped.
        int playerVictims = 0, mobVictims = 0;
        for (LivingEntity victim : victims) {
            // Universal effects for 40 seconds
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 800, 2));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 800, 1));
            // Particle burst on affected entity
            level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), victim.m_20186_() + 1, victim.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.03);
            if (victim instanceof ServerPlayer sp) {
                UUID vid = sp.m_20148_();
                // Wipe magic bar to 0 and remember the previous amount
                VampireModVariables.PlayerVariables vv =
                    sp.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                // With no capability the saved amount is 0, so nothing comes back when the silence
                // ends.
                double sv = 0;
                if (vv != null) {
                    sv = vv.magic_bar;
                    vv.magic_bar = 0;
                    vv.syncPlayerVariables(sp);
                }
                // A repeat silence overwrites both entries. The saved amount then becomes whatever
                // the bar held at that moment, which is 0 if the player was already silenced.
                silencedUntilTick.put(vid, expiryTick);
                silenceSavedMagic.put(vid, sv);
                sp.m_213846_(Component.m_237113_(
                    "§c🔇🔇 Grand Silence! §7You cannot cast spells for §e40 seconds§7. ✧"));
                playerVictims++;
            } else {
                mobVictims++;
            }
        }
        player.m_213846_(Component.m_237113_(
            "§5🔇🔇 §dPhasmatos Silence §5— Grand Silence! ✧"));
        player.m_213846_(Component.m_237113_(
            "§d" + playerVictims + " §5players and §d" + mobVictims + " §5mobs silenced for §d40 seconds§5!"));
    }

}
