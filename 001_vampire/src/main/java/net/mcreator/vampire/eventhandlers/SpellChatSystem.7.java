package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.network.VampireModVariables;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

    public static EntityType<VineWrapEntity> VINE_WRAP_TYPE;

    private static void castPhasmatosSlow(ServerPlayer player) {
        // The cooldown is checked before magic is spent. setLastCast runs only after consumeMagic
        // succeeds, so a refused cast doesn't start the cooldown.
        if (onCooldown(player, "phasmatos_slow", 18)) return;
        if (!consumeMagic(player, 40)) return;
        setLastCast(player.m_20148_(), "phasmatos_slow");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50, 1.2, 0.5, 1.2, 0.01);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 1.0, 0.3, 1.0, 0.01);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144203_, SoundSource.PLAYERS, 1.0F, 0.6F);
        int count = 0;
        // Every living entity in the player's box grown by 12 blocks is affected, except the
        // caster. Each effect lasts 300 ticks, or 15 seconds.
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 6));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 300, 128));
            level.m_8767_(ParticleTypes.f_175821_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 8, 0.2, 0.3, 0.2, 0.01);
            count++;
        }
        // The caster's own effect lasts as long as the ones placed on the targets.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 1));
        // count includes every affected entity, players and mobs alike, and it can be 0.
        player.m_213846_(Component.m_237113_("§b\uD83D\uDC0C\uD83D\uDC0C §3Phasmatos Slow §b— Time Crawl! §e" + count + " §bentities frozen in place while you move freely! \u2727"));
    }

    private static void castPhasmatosBlind(ServerPlayer player) {
        // Same order as the slow spell: cooldown, then magic, then the last-cast record.
        if (onCooldown(player, "phasmatos_blind", 18)) return;
        if (!consumeMagic(player, 38)) return;
        setLastCast(player.m_20148_(), "phasmatos_blind");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.04);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.5F);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 300, 1));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            // Only players receive this third effect. Mobs get only the first two.
            if (t instanceof ServerPlayer sp) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0));
            }
            level.m_8767_(ParticleTypes.f_123762_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 12, 0.2, 0.4, 0.2, 0.03);
            count++;
        }
        player.m_213846_(Component.m_237113_("§7\uD83D\uDC41\uD83D\uDC41 §8Phasmatos Blind §7— Mind Sever! §e" + count + " §7entities have their senses shattered! \u2727"));
    }

    /**
     * Returns the living entity closest to the look direction within the expanded box, or null.
     * bestDot starts at 0.95, so a candidate must score above 0.95 and beat every earlier one. For
     * unit vectors this is a cone of about 18 degrees.
     */
    private static LivingEntity getTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestDot = 0.95;
        for (Entity e : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(range))) {
            if (e instanceof LivingEntity living && e != player) {
                double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
                if (dot > bestDot) { bestDot = dot; best = living; }
            }
        }
        return best;
    }

    /**
     * Consumes shared witch magic for every spell cast. Only witches may cast:
     * a player without the witch lineage is locked out and their magic is
     * reset to 0.
     */
    static boolean consumeMagic(ServerPlayer player, double amount) {
        VampireModVariables.PlayerVariables vars = (VampireModVariables.PlayerVariables) player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player without the capability is refused with no chat message.
        if (vars == null) return false;
        // The lineage check runs first, so a non-witch has magic set to 0 and synced even when
        // silenced or inside a totem.
        if (!isWitch(player)) {
            vars.magic_bar = 0;
            vars.syncPlayerVariables(player);
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. \u2727"));
            return false;
        }
        if (isSilenced(player)) {
            player.m_213846_(Component.m_237113_("§c\uD83D\uDD07 You are silenced — you cannot cast spells! \u2727"));
            return false;
        }
        // The Moroccan Totem does not let a player inside cast magic
        if (isInsideAnyTotem(player)) {
            player.m_213846_(Component.m_237113_("§8\u2726 The Moroccan Totem smothers your magic. You cannot cast here. \u2727"));
            return false;
        }
        // Magic is deducted only after every check passes, so a refused cast costs nothing.
        if (vars.magic_bar < amount) {
            player.m_213846_(Component.m_237113_("§cNot enough magic. \u2727"));
            return false;
        }
        vars.magic_bar -= amount;
        vars.syncPlayerVariables(player);
        // The amount is a double, so 40 prints as "40.0". The remaining value is cast to int, so
        // 12.7 prints as 12.
        player.m_213846_(Component.m_237113_("§d\u2726 Magic Used: §5" + amount + " \u2727 §dRemaining: §5" + (int) vars.magic_bar + " \u2727"));
        return true;
    }

    private static void playWitchAura(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        spawnMagicWispParticles(lv, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void playFireCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    private static void playFrostCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.01);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    private static void playDarkMagicCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        spawnDarkMagicParticles(lv, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    private static void playShieldCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.6, 0.6, 0.6, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    private static void playHealCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123750_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 10, 0.4, 0.4, 0.4, 0.01);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.3F);
    }

    private static void playShockwaveCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        // A single particle with zero spread and speed marks the exact point, half a block above
        // the feet.
        lv.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        lv.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 20, 0.8, 0.2, 0.8, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    /** Uses custom darkmagic particle if registered, falls back to a vanilla particle */
    private static void spawnDarkMagicParticles(ServerLevel level, double x, double y, double z, int count) {
        ParticleType<?> customType =
                (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(
                        new ResourceLocation("vampire", "darkmagic_particle"));
        // The registry is read on every call. If the id is missing or the type is not a
        // SimpleParticleType, the vanilla particle is used.
        if (customType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, 0.3, 0.3, 0.3, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_123799_, x, y, z, count, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** Uses custom magic_wisp particle if registered, falls back to a vanilla particle */
    private static void spawnMagicWispParticles(ServerLevel level, double x, double y, double z, int count) {
        ParticleType<?> wispType =
                (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(
                        new ResourceLocation("vampire", "magic_wisp"));
        // Same fallback rule as the dark magic particles, with a wider spread of 0.4.
        if (wispType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, 0.4, 0.4, 0.4, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_123809_, x, y, z, count, 0.4, 0.4, 0.4, 0.02);
        }
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        // An id with no loaded advancement counts as not earned.
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Public access to hasAdvancement, with the same rules.
     */
    public static boolean hasAdvancementPublic(ServerPlayer player, String id) {
        return hasAdvancement(player, id);
    }

    /**
     * Returns the stored witch level; a witch without a stored level counts
     * as level 1.
     */
    static int getWitchLevel(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = (VampireModVariables.PlayerVariables) player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return 0;
        // The stored value is truncated to int, so 2.9 gives 2.
        int level = (int) vars.witch_level;
        // A non-witch who has a stored level gets that level back, not 0.
        if (level <= 0 && isWitch(player)) {
            return 1;
        }
        return level;
    }

    /**
     * Witch check based on advancements. Siphoners are always witches; a
     * bloodline witch loses witch status once they have any vampirism
     * advancement, unless they also have natures_reject.
     */
    static boolean isWitch(ServerPlayer player) {
        boolean hasBloodline = hasAdvancement(player, "vampire:bloodline_knowledge");
        boolean isSiphoner = hasAdvancement(player, "vampire:siphoner");
        // Needs bloodline_knowledge or siphoner. Siphoner returns at once, so the vampirism checks
        // apply only to bloodline-only players.
        if (!hasBloodline && !isSiphoner) return false;
        if (isSiphoner) return true;
        boolean anyVampirism = hasAdvancement(player, "vampire:vampire_base")
                || hasAdvancement(player, "vampire:original_vampire")
                || hasAdvancement(player, "vampire:vampire");
        boolean naturesReject = hasAdvancement(player, "vampire:natures_reject");
        // Vampirism blocks witch magic unless the player has natures_reject
        if (anyVampirism && !naturesReject) return false;
        return true;
    }

    // ─────────────────────────────────────────────────────────────
    //  SILENCE
    // ─────────────────────────────────────────────────────────────
    // UUID → tick until which the player is silenced
    private static final Map<UUID, Long> silencedUntilTick = new HashMap<>();

    /**
     * Silences the player until the given game tick.
     */
    public static void blockSilencePlayer(ServerPlayer player, long expiryTick) {
        // A new call overwrites any earlier expiry, even with a shorter one.
        silencedUntilTick.put(player.m_20148_(), expiryTick);
    }

    // ─────────────────────────────────────────────────────────────
    //  VINE WRAP
    // ─────────────────────────────────────────────────────────────
    // Replaces any vine already wrapping the target with a new one.
    public static void startVineWrap(ServerPlayer caster, LivingEntity target, int durationTicks, boolean grand) {
        ServerLevel lv = caster.m_284548_();
        // Any vine within 3 blocks that points at the same target id is removed first. A target
        // then carries one vine from these calls, and a new cast restarts the duration.
        for (VineWrapEntity old : lv.m_6443_(VineWrapEntity.class, target.m_20191_().m_82400_(3.0), v -> v.getTargetId() == target.m_19879_())) {
            old.m_146870_();
        }
        // Spawn order matters: setup fills the synced data and the position is set before the vine
        // is added, so clients receive both in the spawn packet.
        VineWrapEntity vine = new VineWrapEntity(VINE_WRAP_TYPE, lv);
        // The seed is taken from the caster's random source and synced, so every client gets the
        // same value.
        vine.setup(target, durationTicks, grand, caster.m_217043_().m_188502_());
        vine.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        lv.m_7967_(vine);
        lv.m_5594_(null, target.m_20183_(), SoundEvents.f_144241_, SoundSource.PLAYERS, 1.4F, 0.7F);
        lv.m_5594_(null, target.m_20183_(), SoundEvents.f_11988_, SoundSource.PLAYERS, 1.0F, 0.6F);
        lv.m_8767_(ParticleTypes.f_123749_, target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(), 18, 0.7, 0.1, 0.7, 0.02);
    }

    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class VineRegistry {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
                // VINE_WRAP_TYPE stays null until this registration runs. Both startVineWrap and
                // the renderer setup read it, so they depend on it having run first.
                VINE_WRAP_TYPE = EntityType.Builder.m_20704_(VineWrapEntity::new, MobCategory.MISC)
                        .m_20699_(0.2f, 0.2f).m_20716_().m_20698_().m_20719_().setShouldReceiveVelocityUpdates(false)
                        .setTrackingRange(64).setUpdateInterval(1).m_20712_("vine_wrap");
                helper.register(new ResourceLocation("vampire", "vine_wrap"), VINE_WRAP_TYPE);
            });
        }
    }

    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class VineClientSetup {
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(VINE_WRAP_TYPE, VineWrapRenderer::new);
        }
    }

    /**
     * A vine that grows around its target, follows it for its lifetime, then
     * withers away with a decay sound and particles.
     */
    public static class VineWrapEntity extends Entity {
        private static final EntityDataAccessor<Integer> D_TARGET =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> D_LIFE =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> D_SEED =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Boolean> D_GRAND =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135035_);

        public static final int GROW_TICKS = 28;
        public static final int WITHER_TICKS = 14;
        private static final byte EVENT_WITHER = 60;

        public VineWrapEntity(EntityType<? extends VineWrapEntity> type, Level level) {
            super(type, level);
            this.f_19794_ = true;
            this.f_19811_ = true;
        }

        public void setup(LivingEntity target, int lifeTicks, boolean grand, int seed) {
            this.f_19804_.m_135381_(D_TARGET, target.m_19879_());
            this.f_19804_.m_135381_(D_LIFE, lifeTicks);
            this.f_19804_.m_135381_(D_GRAND, grand);
            this.f_19804_.m_135381_(D_SEED, seed);
        }

        public int getTargetId() { return this.f_19804_.m_135370_(D_TARGET); }
        public int getLife() { return this.f_19804_.m_135370_(D_LIFE); }
        public int getSeed() { return this.f_19804_.m_135370_(D_SEED); }
        public boolean isGrand() { return this.f_19804_.m_135370_(D_GRAND); }

        /**
         * These defaults last until setup: no target (-1) and a life of 200 ticks. A vine that is
         * spawned without setup finds no target and removes itself on its first server tick.
         */
        @Override protected void m_8097_() {
            this.f_19804_.m_135372_(D_TARGET, -1);
            this.f_19804_.m_135372_(D_LIFE, 200);
            this.f_19804_.m_135372_(D_SEED, 0);
            this.f_19804_.m_135372_(D_GRAND, false);
        }
        @Override protected void m_7378_(CompoundTag tag) {}
        @Override protected void m_7380_(CompoundTag tag) {}

        @Override public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        @Override public boolean m_6087_() { return false; }
        @Override public boolean m_6097_() { return false; }
        @Override public boolean m_5829_() { return false; }
        /**
         * The squared distance is compared with 80 × 80 = 6400, so the vine renders within 80
         * blocks.
         */
        @Override public boolean m_6783_(double distSqr) { return distSqr < 80.0 * 80.0; }

        @Override
        public void m_8119_() {
            super.m_8119_();
            Level lvl = this.m_9236_();
            // The client only moves the vine and shows effects. Expiry, removal and sounds run
            // only on the server.
            if (lvl.f_46443_) { clientTick(); return; }

            Entity e = lvl.m_6815_(getTargetId());
            if (!(e instanceof LivingEntity target) || !target.m_6084_() || this.f_19797_ >= getLife()) {
                // The wither event goes out before the entity is removed, so clients still have
                // this vine when they play the decay effects. Removal runs when the target id no
                // longer resolves to a living entity, when that entity's check on 374 fails, or
                // when the tick count reaches the synced life.
                lvl.m_7605_(this, (byte) 60);
                lvl.m_5594_(null, this.m_20183_(), SoundEvents.f_144238_, SoundSource.PLAYERS, 1.2F, 0.8F);
                this.m_146870_();
                return;
            }
            // Stay on the target's position
            this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            // The sound repeats every 30 ticks once growth ends. With GROW_TICKS at 28 it plays at
            // ticks 58, 88, 118 and so on, never at tick 28 itself.
            if (this.f_19797_ > GROW_TICKS && (this.f_19797_ - GROW_TICKS) % 30 == 0) {
                lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_12580_, SoundSource.PLAYERS, 1.1F, 0.5F);
            }
        }

        private void clientTick() {
            Entity e = this.m_9236_().m_6815_(getTargetId());
            // If the target isn't loaded on this client, the vine keeps its last position.
            if (e == null) return;
            this.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            int t = this.f_19797_;
            // Until tick 28 the client only follows the target and spawns no particles.
            if (t < GROW_TICKS) return; // still growing
            if (isGrand()) {
                // Grand vines drop particles from above the target's head
                if (t % 6 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                            e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            e.m_20186_() + e.m_20206_() + 0.1 + this.f_19796_.m_188500_() * 0.3,
                            e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, -0.02, 0.0);
                }
            } else if (t % 10 == 0) {
                // Small vines shed particles along the target's body
                this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                        e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        e.m_20186_() + this.f_19796_.m_188500_() * e.m_20206_(),
                        e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8, 0.0, 0.02, 0.0);
            }
        }

        // Wither effect: brown dust and particles around the target (FX only)
        @Override
        public void m_7822_(byte id) {
            // Only event 60 is handled here; every other id goes to the superclass. If the target
            // can't be found, the particles use a fallback height of 1.8.
            if (id != 60) { super.m_7822_(id); return; }
            Entity e = this.m_9236_().m_6815_(getTargetId());
            double h = e != null ? e.m_20206_() : 1.8;
            DustParticleOptions brown = new DustParticleOptions(new Vector3f(0.4f, 0.3f, 0.14f), 1.0f);
            // Spawns 28 brown dust particles with RGB values (0.4, 0.3, 0.14), spread ±0.45 around
            // the vine and up to the target's height.
            for (int i = 0; i < 28; i++) {
                this.m_9236_().m_7106_(brown,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        this.m_20186_() + this.f_19796_.m_188500_() * h,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        (this.f_19796_.m_188500_() - 0.5) * 0.04, -0.01, (this.f_19796_.m_188500_() - 0.5) * 0.04);
            }
            for (int i = 0; i < 10; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        this.m_20186_() + this.f_19796_.m_188500_() * h,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, 0.02, 0.0);
            }
            // Only grand vines add these 8 particles, placed between 40% and 100% of the target's
            // height.
            if (isGrand()) {
                for (int i = 0; i < 8; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                            this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            this.m_20186_() + h * (0.4 + this.f_19796_.m_188500_() * 0.6),
                            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, -0.02, 0.0);
                }
            }
        }
    }
}
