package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.mcreator.vampire.network.VampireModVariables;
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

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

    // ── Sticky flags ──────────────────────────────────────────────
    // silencedUntilTick: UUID of a silenced player → game tick when their silence ends
    private static final Map<UUID, Long> silencedUntilTick = new HashMap<>();
    // silenceSavedMagic: magic each silenced player had before it was drained
    private static final Map<UUID, Double> silenceSavedMagic = new HashMap<>();
    /**
     * Keyed by the caster's UUID, so each caster runs at most one channel, while several casters
     * may hold channels on the same target.
     */
    private static final Map<UUID, HeartRipChannel> activeHeartRips = new HashMap<>();
    /**
     * Player UUID to the game tick at which their Motus ward lapses; a ward that bounces a heart
     * rip is removed, so it works once.
     */
    private static final Map<UUID, Long> motusWardUntilTick = new HashMap<>();

    /**
     * One running heart rip: whom it targets and the tick window it spans, with endTick =
     * startTick + 100.
     */
    private static class HeartRipChannel {
        final UUID targetUUID;
        final long startTick;
        final long endTick;
        HeartRipChannel(UUID targetUUID, long startTick, long endTick) { this.targetUUID = targetUUID; this.startTick = startTick; this.endTick = endTick; }
    }

    // ============================================================
    //  SPELL CASTERS
    // ============================================================

    // ===== LOW-COST SPELLS =====

    private static void castSleep(ServerPlayer player) {
        // Every caster checks the cooldown before consuming magic, so a cast blocked by its
        // cooldown costs no magic.
        if (onCooldown(player, "sleep", 10)) return;
        if (!consumeMagic(player, 22)) return;
        setLastCast(player.m_20148_(), "sleep");
        playWitchAura(player);
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.01);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11950_, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Target lookup comes after magic is spent, so a miss still costs magic and starts the
        // cooldown.
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
            player.m_213846_(Component.m_237113_("§e💤 Phasmatos Somnum – magical slumber! ✧"));
        }
    }

    private static void castSilence(ServerPlayer player) {
        if (onCooldown(player, "silence", 30)) return;
        if (!consumeMagic(player, 35)) return;
        setLastCast(player.m_20148_(), "silence");

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        // 400 ticks at 20 ticks per second, matching the "20 seconds" in the messages below.
        long expiryTick = level.m_46467_() + 400L; // 20 seconds = 400 ticks

        // Visual: a wide burst of particles and wisps around the caster
        level.m_8767_(ParticleTypes.f_123745_,      pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 0.8, 0.8, 0.8, 0.04);
        level.m_8767_(ParticleTypes.f_123762_,     pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.02);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 0.9f, 0.5f);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11862_,      SoundSource.PLAYERS, 1.0f, 0.4f);

        // Find nearby players within a generous radius
        List<ServerPlayer> victims = level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(8.0), p -> p != player);

        int victimCount = 0;
        for (ServerPlayer victim : victims) {
            UUID vid = victim.m_20148_();

            // Drain their magic to zero, save what they had
            VampireModVariables.PlayerVariables victimVars = victim.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            // With no capability, nothing is drained and 0.0 is saved, but the victim is still
            // registered as silenced.
            double savedMagicValue = 0.0;
            if (victimVars != null) {
                savedMagicValue = victimVars.magic_bar;
                victimVars.magic_bar = 0.0;
                victimVars.syncPlayerVariables(victim);
            }

            // Register silence
            silencedUntilTick.put(vid, expiryTick);
            silenceSavedMagic.put(vid, savedMagicValue);

            victim.m_213846_(Component.m_237113_(
                    "§c🔇 You have been silenced! §7You cannot cast spells for §e20 seconds§7. ✧"));
            victim.m_213846_(Component.m_237113_(
                    "§8Your magic has been drained away by a powerful silencing spell."));

            // Particle ring on the victim themselves
            level.m_8767_(ParticleTypes.f_123762_,
                    victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(),
                    15, 0.3, 0.5, 0.3, 0.02);

            victimCount++;
        }

        if (victimCount == 0) {
            player.m_213846_(Component.m_237113_(
                    "§7🔇 Silence ripples outward... but no one is nearby. ✧"));
        } else {
            player.m_213846_(Component.m_237113_(
                    "§5🔇 Silence – §d" + victimCount + " player" + (victimCount == 1 ? "" : "s")
                            + " §5silenced for §d20 seconds§5! ✧"));
        }
    }

    private static void castPush(ServerPlayer player) {
        if (onCooldown(player, "push", 4)) return;
        if (!consumeMagic(player, 12)) return;
        setLastCast(player.m_20148_(), "push");
        // Armed right after magic is spent and before the target check, so the ward is set even
        // when the push hits nothing.
        markMotusWard(player);           // 🌀 arms the Motus ward against Heart Rip
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            Vec3 look = player.m_20154_().m_82541_();
            target.m_5997_(look.f_82479_ * 1.2, 0.4, look.f_82481_ * 1.2);
            player.m_213846_(Component.m_237113_("§b➡ Phasmatos Motus – telekinetic push! ✧"));
        }
    }

    private static void castPull(ServerPlayer player) {
        if (onCooldown(player, "pull", 5)) return;
        if (!consumeMagic(player, 14)) return;
        setLastCast(player.m_20148_(), "pull");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 12);
        if (target != null) {
            // Caster minus target gives a pull toward the caster; shockwave and repel reverse the
            // subtraction to push away.
            Vec3 dir = player.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            target.m_5997_(dir.f_82479_ * 1.1, 0.3, dir.f_82481_ * 1.1);
            player.m_213846_(Component.m_237113_("§3⬅ Phasmatos Pullum – telekinetic pull! ✧"));
        }
    }

    private static void castShield(ServerPlayer player) {
        if (onCooldown(player, "shield", 15)) return;
        if (!consumeMagic(player, 28)) return;
        setLastCast(player.m_20148_(), "shield");
        playWitchAura(player);
        playShieldCast(player);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 2));
        player.m_213846_(Component.m_237113_("§a🛡 Phasmatos Manet – a shimmering barrier! ✧"));
    }

    private static void castHeal(ServerPlayer player) {
        if (onCooldown(player, "heal", 10)) return;
        if (!consumeMagic(player, 20)) return;
        setLastCast(player.m_20148_(), "heal");
        playWitchAura(player);
        playHealCast(player);
        player.m_5634_(8f);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1));
        player.m_213846_(Component.m_237113_("§a✨ Healing energy flows through you. ✧"));
    }

    private static void castBind(ServerPlayer player) {
        if (onCooldown(player, "bind", 8)) return;
        if (!consumeMagic(player, 20)) return;
        setLastCast(player.m_20148_(), "bind");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            // Velocity is cleared first so the target does not drift on momentum under the
            // slowness.
            target.m_20334_(0, 0, 0);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            player.m_213846_(Component.m_237113_("§d⛓ Phasmatos Exspiravit – your magic binds the target! ✧"));
        }
    }

    private static void castShockwave(ServerPlayer player) {
        if (onCooldown(player, "shockwave", 12)) return;
        if (!consumeMagic(player, 30)) return;
        setLastCast(player.m_20148_(), "shockwave");
        playWitchAura(player);
        playShockwaveCast(player);
        // The box query includes the caster, hence the skip in the loop.
        List<LivingEntity> targets = player.m_284548_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(8));
        for (LivingEntity t : targets) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.5, 0.6, dir.f_82481_ * 1.5);
        }
        player.m_213846_(Component.m_237113_("§6💥 Phasmatos Aeris – a shockwave erupts! ✧"));
    }

    private static void castRepel(ServerPlayer player) {
        if (onCooldown(player, "repel", 6)) return;
        if (!consumeMagic(player, 15)) return;
        setLastCast(player.m_20148_(), "repel");
        playWitchAura(player);
        List<LivingEntity> targets = player.m_284548_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(6));
        for (LivingEntity t : targets) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.2, 0.4, dir.f_82481_ * 1.2);
        }
        player.m_213846_(Component.m_237113_("§f⚡ Repulsion field activated. ✧"));
    }

    private static void castWeaken(ServerPlayer player) {
        if (onCooldown(player, "weaken", 7)) return;
        if (!consumeMagic(player, 18)) return;
        setLastCast(player.m_20148_(), "weaken");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 3));
            player.m_213846_(Component.m_237113_("§8⬇ Your spell weakens the target. ✧"));
        }
    }

    private static void castBlind(ServerPlayer player) {
        if (onCooldown(player, "blind", 6)) return;
        if (!consumeMagic(player, 15)) return;
        setLastCast(player.m_20148_(), "blind");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
            player.m_213846_(Component.m_237113_("§7👁 Darkness clouds your target's vision. ✧"));
        }
    }

    private static void castSlow(ServerPlayer player) {
        if (onCooldown(player, "slow", 5)) return;
        if (!consumeMagic(player, 12)) return;
        setLastCast(player.m_20148_(), "slow");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 2));
            player.m_213846_(Component.m_237113_("§b🐌 Your spell slows the target. ✧"));
        }
    }

    private static void castRoot(ServerPlayer player) {
        if (onCooldown(player, "root", 8)) return;
        if (!consumeMagic(player, 20)) return;
        setLastCast(player.m_20148_(), "root");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_20334_(0, 0, 0);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            startVineWrap(player, target, 200, false);
            player.m_213846_(Component.m_237113_("§2🌿 Roots of magic hold your target still. ✧"));
        }
    }

    // ===== DARKER TIER 1 SPELLS =====

    private static void castBlast(ServerPlayer player) {
        if (onCooldown(player, "blast", 10)) return;
        if (!consumeMagic(player, 25)) return;
        setLastCast(player.m_20148_(), "blast");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 12);
        if (target != null) {
            // The damage source comes from the caster's damage sources, so the 10 damage is
            // attributed to the caster.
            target.m_6469_(player.m_269291_().m_269425_(), 10f);
            player.m_213846_(Component.m_237113_("§c💫 Ad Mortem – lethal magical force! ✧"));
        }
    }

    private static void castDrain(ServerPlayer player) {
        if (onCooldown(player, "drain", 8)) return;
        if (!consumeMagic(player, 18)) return;
        setLastCast(player.m_20148_(), "drain");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_6469_(player.m_269291_().m_269425_(), 6f);
            // The caster heals 3 whether or not the 6 damage actually lands.
            player.m_5634_(3f);
            player.m_213846_(Component.m_237113_("§d🩸 Ad Sanguinem – life drained! ✧"));
        }
    }

    private static void castCorrupt(ServerPlayer player) {
        if (onCooldown(player, "corrupt", 12)) return;
        if (!consumeMagic(player, 30)) return;
        setLastCast(player.m_20148_(), "corrupt");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2));
            player.m_213846_(Component.m_237113_("§4☠ Ad Tenebris – dark magic corrupts! ✧"));
            // Backlash only fires when a target was found, and only below witch level 3.
            if (getWitchLevel(player) < 3) {
                int backlashType = player.m_217043_().m_188503_(4);
                // The four cases match the argument 4 passed above; each cast picks one penalty.
                switch (backlashType) {
                    case 0 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
                    case 1 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
                    case 2 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                    case 3 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                }
                player.m_213846_(Component.m_237113_("§4⚠ Dark Magic Backlash! ✧"));
            }
        }
    }

    private static void castBlink(ServerPlayer player) {
        // The level gate runs before the cooldown and magic checks, so players below level 3 pay
        // nothing.
        if (getWitchLevel(player) < 3) {
            player.m_213846_(Component.m_237113_("§4Blink requires witch level 3. ✧"));
            return;
        }
        if (onCooldown(player, "blink", 8)) return;
        if (!consumeMagic(player, 35)) return;
        setLastCast(player.m_20148_(), "blink");

        ServerLevel level = player.m_284548_();
        playWitchAura(player);
        playDarkMagicCast(player);

        // Destination is 12 blocks along the look direction from the eye position, not the feet.
        Vec3 dest = player.m_146892_()
                .m_82549_(player.m_20154_().m_82541_().m_82490_(12));
        // The Y is floored at level.m_141937_() + 1, so looking down never places the player under
        // that limit.
        dest = new Vec3(dest.f_82479_, Math.max(dest.f_82480_, level.m_141937_() + 1), dest.f_82481_);
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);

        spawnDarkMagicParticles(level, dest.f_82479_, dest.f_82480_, dest.f_82481_, 20);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.6f);
        player.m_213846_(Component.m_237113_("§5\ud83d\udf02 Transire – you blink through space. ✧"));
    }

    // ===== HEART RIP =====
    private static void castHeartRip(ServerPlayer player) {
        // The level, channel and target checks all come before the cooldown and magic, so a
        // refusal here costs nothing.
        if (getWitchLevel(player) < 10) {
            player.m_213846_(Component.m_237113_("§4Extrahere Cor requires witch level 10. ✧"));
            return;
        }
        if (activeHeartRips.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§7You are already tearing at a heart. ✧"));
            return;
        }
        LivingEntity target = getTarget(player, 14);
        if (target == null) {
            player.m_213846_(Component.m_237113_("§7Your grasp closes on nothing — no heart in your sights. ✧"));
            return;
        }
        if (onCooldown(player, "heart_rip", 45)) return;
        // This cost is paid before the ward check below, so a bounced rip still costs the caster
        // the magic and the cooldown.
        if (!consumeMagic(player, 10000.0)) return;

        setLastCast(player.m_20148_(), "heart_rip");
        playWitchAura(player);
        playDarkMagicCast(player);

        // A warded player victim consumes the ward and throws the caster back; no channel is
        // started.
        if (target instanceof ServerPlayer wardedVictim && hasMotusWard(wardedVictim)) {
            motusWardUntilTick.remove(wardedVictim.m_20148_());
            applyMotusBacklash(player, wardedVictim);
            return;
        }

        long now = player.m_284548_().m_46467_();
        // The channel lasts 100 ticks, which is the 5 seconds shown in the messages.
        activeHeartRips.put(player.m_20148_(), new HeartRipChannel(target.m_20148_(), now, now + 100));
        // Kept in step with the 100-tick channel length above.
        int secs = 5;
        player.m_213846_(Component.m_237113_(
                "§4❤ Extrahere Cor — your grip closes around §c" + target.m_7755_().getString() + "§4's heart... §8(" + secs + "s) ✧"));
        if (target instanceof ServerPlayer victim) {
            victim.m_213846_(Component.m_237113_(
                    "§4§l❤ " + player.m_7755_().getString() + " is tearing at your heart! §r§cCast §emotus §cto break their grip! §8(" + secs + "s) ✧"));
        }
    }

    /**
     * 🌀 Heart Rip bounce: the victim keeps their heart,
     * the caster is flung away and slowed.
     */
    private static void applyMotusBacklash(ServerPlayer caster, ServerPlayer victim) {
        ServerLevel level = caster.m_284548_();
        // A chest point at 70% of the victim's height; for a height of 1.8 it is 1.26 above the
        // feet.
        Vec3 chest = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.7, 0);

        // Direction from victim to caster, so the caster is flung away from the victim; only X and
        // Z are scaled by 1.6, and the upward push is a flat 0.5.
        Vec3 away = caster.m_20182_().m_82546_(victim.m_20182_()).m_82541_();
        caster.m_5997_(away.f_82479_ * 1.6, 0.5, away.f_82481_ * 1.6);
        caster.f_19864_ = true;
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));

        level.m_8767_(ParticleTypes.f_123796_,
                chest.f_82479_, chest.f_82480_, chest.f_82481_, 25, 0.4, 0.4, 0.4, 0.08);
        level.m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 1.4f, 0.6f);

        victim.m_213846_(Component.m_237113_(
                "§b➡ Your Motus shatters " + caster.m_7755_().getString() + "'s grip on your heart! ✧"));
        caster.m_213846_(Component.m_237113_(
                "§c❤ Extrahere Cor — " + victim.m_7755_().getString() + "'s Motus tears your grasp away! ✧"));
    }

    /**
     * Cancels any heart rips targeting victim. Fires the bounce back at each caster.
     * @return true if any rips were cancelled, false if none (lets caller report it)
     */
    private static boolean cancelHeartRipsOn(ServerPlayer victim) {
        // Returns false before touching the map when no channels exist or the server lookup is
        // unavailable.
        if (activeHeartRips.isEmpty()) return false;
        if (victim.m_20194_() == null) return false;
        boolean cancelled = false;
        // An explicit iterator lets matching entries be removed while the map is walked; removing
        // through the map itself here would throw ConcurrentModificationException.
        var it = activeHeartRips.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // Several casters may target the same victim; every matching channel is cancelled, not
            // just the first.
            if (!entry.getValue().targetUUID.equals(victim.m_20148_())) continue;
            it.remove();
            cancelled = true;
            // The entry is already removed, so a caster no longer on the server loses the channel
            // but gets no backlash.
            ServerPlayer caster = victim.m_20194_().m_6846_()
                    .m_11259_(entry.getKey());
            if (caster != null) applyMotusBacklash(caster, victim);
        }
        return cancelled;
    }

}
