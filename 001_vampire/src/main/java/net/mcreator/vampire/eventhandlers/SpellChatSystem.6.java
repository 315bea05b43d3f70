package net.mcreator.vampire.eventhandlers;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * Spell casters for the "vampire" mod. Each one checks its cooldown, then takes its magic cost,
 * then records the cast before any effect runs. A cast that fails either check does nothing and
 * sends no message.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

    private static void castPhasmatosPush(ServerPlayer player) {
        // Cooldown is checked before consumeMagic so magic is not spent while the spell cannot
        // fire. setLastCast only runs once both checks pass.
        if (onCooldown(player, "phasmatos_push", 15)) return;
        if (!consumeMagic(player, 38)) return;
        setLastCast(player.m_20148_(), "phasmatos_push");
        markMotusWard(player);
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 3, 0, 0, 0, 0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1f, 1.2f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(12))) {
            // The search box is built around the caster, so the caster is always in the result and
            // has to be skipped.
            if (t == player) continue;
            // Direction runs from the caster to the target and is normalised, so distance has no
            // effect on push strength. A target 3 blocks east gets x = 2.8, y = 0.7, z = 0; one 10
            // blocks east gets the same.
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 2.8, 0.7, dir.f_82481_ * 2.8);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§b➡➡ §3Phasmatos Motus §b— a telekinetic surge launches §e"
            + count + " §bentities! ✧"));
    }

    /**
     * Same shape as the push, but it pulls inward over a wider box (14 against 12) and slows each
     * target.
     */
    private static void castPhasmatosPull(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_pull", 18)) return;
        if (!consumeMagic(player, 42)) return;
        setLastCast(player.m_20148_(), "phasmatos_pull");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123789_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 1, 1, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11857_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(14))) {
            if (t == player) continue;
            // The subtraction is reversed here (caster minus target), so the horizontal push
            // points toward the caster. Lift is a fixed 0.5.
            Vec3 dir = pos.m_82546_(t.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 2.2, 0.5, dir.f_82481_ * 2.2);
            // Duration is in ticks: 100 ticks is 5 seconds at 20 ticks per second. Amplifier 4 is
            // the effect's fifth level.
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4));
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§3⬅⬅ §bPhasmatos Pullum §3— gravity well! §e"
            + count + " §3entities dragged inward! ✧"));
    }

    private static void castPhasmatosShockwave(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_shockwave", 25)) return;
        if (!consumeMagic(player, 55)) return;
        setLastCast(player.m_20148_(), "phasmatos_shockwave");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playShockwaveCast(player);
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 5, 0.5, 0, 0.5, 0.1);
        level.m_8767_(ParticleTypes.f_123796_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 50, 2, 0.3, 2, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.8f, 0.6f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(16))) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            // Lower horizontal force (2.0) but a much larger fixed lift (1.8) than the push. This
            // is what sends targets upward rather than outward.
            t.m_5997_(dir.f_82479_ * 2.0, 1.8, dir.f_82481_ * 2.0);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§6\uD83D\uDCA8\uD83D\uDCA8 §ePhasmatos Aeris §6— a tempest hurls §e"
            + count + " §6entities into the sky! ✧"));
    }

    /**
     * Self-buffs last 400 ticks (20 s) at amplifier 3. Allies get 200 ticks (10 s) at amplifier 1.
     */
    private static void castPhasmatosShield(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_shield", 40)) return;
        if (!consumeMagic(player, 60)) return;
        setLastCast(player.m_20148_(), "phasmatos_shield");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playShieldCast(player);
        level.m_8767_(ParticleTypes.f_123810_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, 1, 1, 1, 0.04);
        level.m_8767_(ParticleTypes.f_123809_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 0.8, 0.8, 0.8, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_,
            SoundSource.PLAYERS, 1.5f, 0.6f);
        // Grant full protection to self
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 400, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        // Shield nearby players too
        int allies = 0;
        // The predicate excludes the caster, so the caster never also gets the weaker ally
        // effects.
        for (ServerPlayer ally : level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(8), p -> p != player)) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 1));
            ally.m_213846_(Component.m_237113_("§a🛡 The Iron Ward shelters you too! ✧"));
            allies++;
        }
        player.m_213846_(Component.m_237113_(
            "§a🛡🛡 §2Phasmatos Manet §a— Iron Ward! Maximum protection granted! ✧"));
        // The ally line is only sent when at least one other player was in range.
        if (allies > 0) player.m_213846_(Component.m_237113_(
            "§7§8§e" + allies + " §7nearby allies are also shielded. ✧"));
    }

    /**
     * Zeroes each target's motion before applying a 300-tick (15 s) effect at amplifier 10. The
     * effect is added after the velocity reset.
     */
    private static void castPhasmatosBind(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_bind", 20)) return;
        if (!consumeMagic(player, 45)) return;
        setLastCast(player.m_20148_(), "phasmatos_bind");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123809_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.2, 0.5, 1.2, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(10))) {
            if (t == player) continue;
            t.m_20334_(0, 0, 0);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 10));
            level.m_8767_(ParticleTypes.f_123809_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15, 0.3, 0.5, 0.3, 0.04);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§d⛓⛓ §5Phasmatos Exspiravit §d— §e" + count
            + " §dentities are bound in magical chains! ✧"));
    }

    // ── ROOT: Phasmatos Root ─────────────────────────────────────────────────
    // immobilize + vine wrap on single target
    private static void castPhasmatosRoot(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_root", 20)) return;
        if (!consumeMagic(player, 40)) return;
        setLastCast(player.m_20148_(), "phasmatos_root");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        // Vine particles around the caster
        level.m_8767_(ParticleTypes.f_175833_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 0.8, 0.5, 0.8, 0.02);
        level.m_8767_(ParticleTypes.f_123749_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.5, 0.2, 0.5, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
            SoundSource.PLAYERS, 1f, 0.7f);
        // With no target, the cost and cooldown are already spent and no message is sent.
        LivingEntity t = getTarget(player, 14);
        if (t != null) {
            t.m_20334_(0, 0, 0);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 10));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 3));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 400, 128));
            // Grand vine wrap on top
            startVineWrap(player, t, 400, true);
            player.m_213846_(Component.m_237113_(
                "§2\uD83C\uDF3F\uD83C\uDF3F §aPhasmatos Root §2— a vine prison envelops "
                + t.m_7755_().getString() + "§2! ✧"));
        }
    }

    // ── CORRUPT: Phasmatos Tenebris ──────────────────────────────────────────
    // weaken + plague curse on target and nearby entities
    private static void castPhasmatosCorrupt(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_corrupt", 30)) return;
        if (!consumeMagic(player, 60)) return;
        setLastCast(player.m_20148_(), "phasmatos_corrupt");
        ServerLevel level = player.m_284548_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Infest primary target
        LivingEntity primary = getTarget(player, 14);
        // Magic and cooldown are already committed here, so a miss still costs the full cast.
        if (primary == null) {
            player.m_213846_(Component.m_237113_("§4No target found for the plague. ✧"));
            return;
        }
        infestWithPlague(primary, player, level);
        int spread = 0;
        // The spread box is centred on the primary target, not the caster. It can reach entities
        // outside the caster's 14-block range.
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                primary.m_20191_().m_82400_(8))) {
            // Skipping the primary keeps it from being infested twice. Skipping the caster keeps
            // the spell from hitting its own user.
            if (t == primary || t == player) continue;
            infestWithPlague(t, player, level);
            spread++;
        }
        player.m_213846_(Component.m_237113_(
            "§4☠☠ §cPhasmatos Tenebris §4— plague erupts from "
            + primary.m_7755_().getString() + "§4, spreading to §e"
            + spread + " §4nearby! ✧"));
    }

    /**
     * Applies three effects, then 4 damage credited to the caster's damage source, then particles.
     * The effects are added before the hit.
     */
    private static void infestWithPlague(LivingEntity target, ServerPlayer caster, ServerLevel level) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1));
        target.m_6469_(caster.m_269291_().m_269425_(), 4f);
        spawnDarkMagicParticles(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 10);
    }

    // ── DRAIN: Phasmatos Sanguinem ───────────────────────────────────────────
    // steal health from all nearby, heal caster
    private static void castPhasmatosDrain(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_drain", 22)) return;
        if (!consumeMagic(player, 50)) return;
        setLastCast(player.m_20148_(), "phasmatos_drain");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Blood siphon particles
        level.m_8767_(ParticleTypes.f_123784_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1.0, 0.8, 1.0, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.6f, 0.4f);
        // Healing is a flat 4 per target, whatever damage the 8-point hit actually dealt. For
        // example, 3 targets give totalHeal = 12.0, even if some were immune or already near
        // death.
        float totalHeal = 0f;
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(10))) {
            if (t == player) continue;
            t.m_6469_(player.m_269291_().m_269425_(), 8f);
            totalHeal += 4f;
            level.m_8767_(ParticleTypes.f_123784_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.3, 0.5, 0.3, 0.04);
            count++;
        }
        // With no targets the caster gets no heal or regen. The message below still reports 0
        // entities and 0.0 healing.
        if (count > 0) {
            player.m_5634_(totalHeal);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        }
        player.m_213846_(Component.m_237113_(
            "§d\uD83E\uDE78\uD83E\uDE78 §5Phasmatos Sanguinem §d— life siphon! Drained §e"
            + count + " §dentities for §a" + totalHeal + "♥§d total healing! ✧"));
    }

    // ── BLAST: Phasmatos Mortem ──────────────────────────────────────────────
    // massive damage burst in wide radius
    private static void castPhasmatosBlast(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_blast", 35)) return;
        if (!consumeMagic(player, 70)) return;
        setLastCast(player.m_20148_(), "phasmatos_blast");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Shockwave
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 1, 0.5, 1, 0.3);
        spawnDarkMagicParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60);
        level.m_8767_(ParticleTypes.f_123762_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 80, 2, 1, 2, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.5f, 0.5f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 1.2f, 0.3f);

        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(14))) {
            if (t == player) continue;
            // Damage is applied before the knockback, so each target is hit at its current spot
            // and then pushed away from the caster.
            t.m_6469_(player.m_269291_().m_269425_(), 20f);
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.5, 0.6, dir.f_82481_ * 1.5);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§c\uD83D\uDCAB\uD83D\uDCAB §4Phasmatos Mortem §c— Death Nova! §e"
            + count + " §centities struck for §c20 damage§c! ✧"));
    }

    // ── HEAL: Phasmatos Heal ─────────────────────────────────────────────────
    // heal self and nearby allies + brief regen
    private static void castPhasmatosHeal(ServerPlayer player) {
        // Self-heal is 20 points plus 300-tick (15 s) effects. Each other player in 10 blocks gets
        // 12 points and a 200-tick (10 s) effect.
        if (onCooldown(player, "phasmatos_heal", 30)) return;
        if (!consumeMagic(player, 55)) return;
        setLastCast(player.m_20148_(), "phasmatos_heal");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playHealCast(player);
        level.m_8767_(ParticleTypes.f_123750_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 1.2, 0.8, 1.2, 0.04);
        level.m_8767_(ParticleTypes.f_123810_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 0.8, 1, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
            SoundSource.PLAYERS, 1f, 1.2f);
        // Heal self
        player.m_5634_(20f);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 300, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 300, 1));
        // Heal + regen nearby allies
        int allies = 0;
        // The caster is filtered out, so it is not healed a second time as its own ally.
        for (ServerPlayer ally : level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(10), p -> p != player)) {
            ally.m_5634_(12f);
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
            level.m_8767_(ParticleTypes.f_123750_,
                ally.m_20185_(), ally.m_20186_() + 1, ally.m_20189_(), 8, 0.4, 0.4, 0.4, 0.02);
            ally.m_213846_(Component.m_237113_("§a✨ A mending aura washes over you! ✧"));
            allies++;
        }
        player.m_213846_(Component.m_237113_(
            "§a✨✨ §2Phasmatos Heal §a— Mending Aura! You and §e" + allies
            + " §anearby allies are restored! ✧"));
    }

    private static void castPhasmatosBlink(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_blink", 18)) return;
        if (!consumeMagic(player, 60)) return;
        setLastCast(player.m_20148_(), "phasmatos_blink");
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Particles at departure
        spawnDarkMagicParticles(level, origin.f_82479_, origin.f_82480_ + 1, origin.f_82481_, 25);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        // Teleport 40 blocks along the look direction
        Vec3 look = player.m_20154_().m_82541_();
        // The offset starts from m_146892_ and goes 40 blocks along the normalised look vector.
        // Looking straight down from y = 70 gives a raw y near 30.
        Vec3 dest = player.m_146892_().m_82549_(look.m_82490_(40));
        // Clamp Y to not go below world
        dest = new Vec3(dest.f_82479_,
            Math.max(dest.f_82480_, level.m_141937_() + 1),
            dest.f_82481_);
        // Only Y is bounded, to one above m_141937_. X and Z are used exactly as computed.
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // Particles at arrival
        spawnDarkMagicParticles(level, dest.f_82479_, dest.f_82480_, dest.f_82481_, 30);
        level.m_8767_(ParticleTypes.f_123789_,
            dest.f_82479_, dest.f_82480_, dest.f_82481_, 20, 0.4, 0.4, 0.4, 0.05);
        // The sound is played at the caster's position after the teleport, so it sounds at the
        // arrival point.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 1.2f, 0.7f);
        player.m_213846_(Component.m_237113_(
            "§5\uD83D\uDF02\uD83D\uDF02 §dPhasmatos Transire §5— Far Blink! Across the veil in an instant! ✧"));
    }

    /**
     * Two effects per target over a 12-block box: 400 ticks (20 s) at amplifier 4, and 200 ticks
     * (10 s) at amplifier 3.
     */
    private static void castPhasmatosWeaken(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_weaken", 20)) return;
        if (!consumeMagic(player, 42)) return;
        setLastCast(player.m_20148_(), "phasmatos_weaken");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123762_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 0.5, 1, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.7f, 0.4f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(12))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 4));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 3));
            level.m_8767_(ParticleTypes.f_123762_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.2, 0.4, 0.2, 0.02);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§8⬇⬇ §7Phasmatos Weaken §8— §e" + count
            + " §8entities sapped of all strength! ✧"));
    }
}
