package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {
    public static EntityType<FireRingEntity> FIRE_RING_TYPE;
    private static final Map<UUID, UUID> fireRingVisuals;


    public static class IceRenderer extends EntityRenderer<IceEntity> {
        private static final int[] SHELL = new int[]{0, 0, 64, 32};

        private static final int[] FROST = new int[]{64, 0, 64, 64};

        private static final int[] SNOW = new int[]{0, 64, 32, 32};

        private static final int[] SPARK = new int[]{32, 64, 32, 32};


        private static final class Ctx {
            final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

            VertexConsumer vc;

            PoseStack.Pose pose;

            int light;

            Vec3 camR = new Vec3(1.0, 0.0, 0.0);

            Vec3 camU = new Vec3(0.0, 1.0, 0.0);

            double H;

            double baseR;

            double size;

            double age;

            double eased;

            double fade;

            double shat;

            double phase;

            double p;

            /**
             * Double.MAX_VALUE means no height clip. Callers lower it to cut off the shell and
             * shards above that height.
             */
            double maxY = Double.MAX_VALUE;

            boolean grand;

            int seed;
        }


        private static void shell(Ctx c, double reach, double alpha, boolean cap) {
            // Very short or nearly transparent shells are skipped entirely.
            if (reach < 0.08 || alpha < 0.03) return;
            int S = 8;
            // Rings are spaced about every 0.3 of reach, with at least two. For example, a reach
            // of 1.0 gives ceil(3.33) = 4 rings, so 5 rows of 8 vertices.
            int rings = Math.max(2, (int) Math.ceil(reach / 0.3));
            Vec3[][] rg = new Vec3[rings + 1][S];
            double burst = 1.0 + 0.35 * c.shat;
            for (int i = 0; i <= rings; i++) {
                double h = reach * i / rings;
                double hf = h / c.H;
                // The taper only acts above 85% of H. At hf = 1.1, which is 0.25 past that point,
                // the radius shrinks by the full 22%. Below 0.85 the factor stays at 1.
                double taper = 1.0 - 0.22 * Math.pow(Math.max(0.0, hf - 0.85) / 0.25, 1.5);
                double rr = c.baseR * 1.1 * (1.0 + 0.05 * Math.sin(hf * 7.0 + c.phase)) * taper * burst;
                for (int k = 0; k < S; k++) {
                    double a = k * 6.283185307179586 / S + c.phase * 0.2;
                    // The small 0.02 lift keeps the bottom row just above the ground discs drawn
                    // at 0.028 to 0.035.
                    rg[i][k] = new Vec3(Math.cos(a) * rr, h + 0.02, Math.sin(a) * rr);
                }
            }

            float al = (float) alpha;
            for (int i = 0; i < rings; i++) {
                for (int k = 0; k < S; k++) {
                    // Wrapping k2 back to 0 joins the last segment to the first, so the shell
                    // closes with no seam gap.
                    int k2 = (k + 1) % S;
                    Vec3 n = new Vec3(rg[i][k].f_82479_ + rg[i][k2].f_82479_, 0.0, rg[i][k].f_82481_ + rg[i][k2].f_82481_).m_82541_();
                    // Brightness stays between 0.8 and 1.0. Faces turned toward the fixed (0.5, 0,
                    // 0.8) direction come out brighter.
                    float br = (float) (0.8 + 0.2 * Math.max(0.0, n.m_82526_(new Vec3(0.5, 0.0, 0.8).m_82541_())));
                    quadReg(c, rg[i][k], rg[i][k2], rg[i + 1][k2], rg[i + 1][k], SHELL, n, br, al);
                }
            }

            if (cap) {
                Vec3 apex = new Vec3(0.0, reach + 0.16 * c.size, 0.0);
                // Region arrays hold {u, v, width, height}. The UVs are pulled in by 0.3 on each
                // side so sampling stays inside the region.
                float u_L = (float) SHELL[0] + 0.3F;
                float u_R = (float) (SHELL[0] + SHELL[2]) - 0.3F;
                float u_M = (u_L + u_R) * 0.5F;
                float v_B = (float) (SHELL[1] + SHELL[3]) - 0.3F;
                float v_T = (float) SHELL[1] + 0.3F;
                for (int k = 0; k < S; k++) {
                    int k2 = (k + 1) % S;
                    Vec3 n = new Vec3(rg[rings][k].f_82479_ + rg[rings][k2].f_82479_, 0.6, rg[rings][k].f_82481_ + rg[rings][k2].f_82481_).m_82541_();
                    vtx(c, rg[rings][k], u_L, v_B, n, 1.0F, al);
                    vtx(c, rg[rings][k2], u_R, v_B, n, 1.0F, al);
                    // The apex is sent twice so each cap triangle still has four vertices, like
                    // the four-corner quads used everywhere else.
                    vtx(c, apex, u_M, v_T, n, 1.0F, al);
                    vtx(c, apex, u_M, v_T, n, 1.0F, al);
                }
            }
        }

        private static void disc(Ctx c, double cx, double cz, double y, double half, double rot, double alpha, int[] reg) {
            if (half < 0.05 || alpha < 0.02) return;
            double cs = Math.cos(rot);
            double sn = Math.sin(rot);
            // ex and ez are perpendicular half-extents turned by rot. The four corners are ctr ±
            // ex ± ez.
            Vec3 ex = new Vec3(cs * half, 0.0, sn * half);
            Vec3 ez = new Vec3(-sn * half, 0.0, cs * half);
            Vec3 ctr = new Vec3(cx, y, cz);
            quadReg(c, ctr.m_82546_(ex).m_82546_(ez), ctr.m_82549_(ex).m_82546_(ez), ctr.m_82549_(ex).m_82549_(ez), ctr.m_82546_(ex).m_82549_(ez), reg, c.UP, 1.0F, (float) Math.min(1.0, alpha));
        }

        private static void sprite(Ctx c, Vec3 ctr, double size, int[] reg, double alpha, double roll) {
            if (size < 0.02 || alpha < 0.03) return;
            double cs = Math.cos(roll);
            double sn = Math.sin(roll);
            // The camera right and up vectors are rotated by roll and scaled to half the size, so
            // the quad faces the camera. Its normal is camR × camU.
            Vec3 r = c.camR.m_82490_(cs).m_82549_(c.camU.m_82490_(sn)).m_82490_(size * 0.5);
            Vec3 u = c.camU.m_82490_(cs).m_82546_(c.camR.m_82490_(sn)).m_82490_(size * 0.5);
            quadReg(c, ctr.m_82546_(r).m_82546_(u), ctr.m_82549_(r).m_82546_(u), ctr.m_82549_(r).m_82549_(u), ctr.m_82546_(r).m_82549_(u), reg, c.camR.m_82537_(c.camU), 1.0F, (float) Math.min(1.0, alpha));
        }

        private static void drawWrap(Ctx c) {
            double S = c.size;
            double grandMul = c.grand ? 1.3 : 1.0;
            int seed = c.seed;
            // Reach grows with eased and ends 4% above H.
            double reach = c.H * 1.04 * c.eased;
            double fr = (c.baseR + 0.85 * S * (c.grand ? 1.5 : 1.0)) * c.eased;
            // The frost discs reach full fade-scaled alpha once eased is 0.5.
            double fa = 0.95 * c.fade * Math.min(1.0, c.eased * 2.0);
            disc(c, 0.0, 0.0, 0.035, fr, c.phase, fa, FROST);
            disc(c, 0.0, 0.0, 0.028, fr * 1.18, -c.phase * 1.3 + 1.0, fa * 0.5, FROST);

            // The top cap is drawn only when the shell is nearly fully grown and not clipped below
            // H.
            boolean capped = (c.eased > 0.97 && c.maxY > c.H);
            shell(c, Math.min(reach, c.maxY), 0.58 * c.fade, capped);

            int n = c.grand ? 14 : 9;
            for (int k = 0; k < n; k++) {
                double r = rnd(seed, k, 1);
                double a = c.phase + k * 6.283185307179586 / n + (r - 0.5) * 0.35;
                // Base shards pop in with staggered delays of 9, 11.5, 14 or 16.5 age units,
                // chosen by k % 4.
                double pop = Mth.m_14008_(c.age / (9 + k % 4 * 2.5), 0.0, 1.0);
                double tilt = Math.toRadians(24.0 + 22.0 * rnd(seed, k, 2));
                Vec3 axis = new Vec3(Math.cos(a) * Math.sin(tilt), Math.cos(tilt), Math.sin(a) * Math.sin(tilt));
                double d = c.baseR + 0.1 + 0.18 * r;
                Vec3 basePt = new Vec3(Math.cos(a) * d, 0.0, Math.sin(a) * d);
                double len = (0.5 + 0.6 * rnd(seed, k, 3)) * S * grandMul * easeOutBack(pop);
                shardS(c, basePt, axis, len, (0.06 + 0.03 * r) * S, a, 0.9);
            }

            int n2 = c.grand ? 16 : 10;
            for (int i = 0; i < n2; i++) {
                double r = rnd(seed, i, 11);
                // Wall shards sit between about 8% and 98% of H. Any not yet reached by the
                // growing shell, or above maxY, are skipped.
                double h = (0.08 + 0.9 * ((i + r * 0.6) / n2)) * c.H;
                if (h > c.maxY || h > reach) continue;
                double a = c.phase * 2.0 + i * 2.399 + r * 1.2;
                double rr = c.baseR * 1.06;
                Vec3 base = new Vec3(Math.cos(a) * rr, h, Math.sin(a) * rr);
                Vec3 out = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                Vec3 tan = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
                Vec3 axis = out.m_82490_(0.85).m_82549_(c.UP.m_82490_(0.3 + 0.4 * rnd(seed, i, 12))).m_82549_(tan.m_82490_(0.5 * (r - 0.5))).m_82541_();
                // This is a smoothstep over the 0.35 just below the growth front. Shards within
                // that band are still growing in.
                double g = Mth.m_14008_((reach - h) / 0.35, 0.0, 1.0);
                g = g * g * (3.0 - 2.0 * g);
                double len = (0.22 + 0.34 * rnd(seed, i, 13)) * S * grandMul * g;
                shardS(c, base, axis, len, 0.035 * S * (c.grand ? 1.2 : 1.0), a, 0.7);
            }

            if (c.eased > 0.9 && c.maxY > c.H) {
                // Crown shards scale from 0 to full as eased goes from 0.9 to 1.0.
                double g = Mth.m_14008_((c.eased - 0.9) / 0.1, 0.0, 1.0);
                int n3 = c.grand ? 7 : 4;
                for (int k = 0; k < n3; k++) {
                    double a = c.phase + k * 6.283185307179586 / n3;
                    double tl = 0.25;
                    Vec3 axis = new Vec3(Math.cos(a) * Math.sin(tl), Math.cos(tl), Math.sin(a) * Math.sin(tl));
                    Vec3 base = new Vec3(Math.cos(a) * c.baseR * 0.5, c.H + 0.06, Math.sin(a) * c.baseR * 0.5);
                    double len = (0.3 + 0.18 * rnd(seed, k, 21)) * S * (c.grand ? 1.6 : 1.0) * g;
                    shardS(c, base, axis, len, 0.045 * S, a, 0.5);
                }

                shardS(c, new Vec3(0.0, c.H + 0.08, 0.0), c.UP, 0.42 * S * (c.grand ? 1.7 : 1.0) * g, 0.055 * S, 0.0, 0.3);
            }

            if (c.grand && c.eased > 0.6) {
                double g = Mth.m_14008_((c.eased - 0.6) / 0.4, 0.0, 1.0);
                for (int i = 0; i < 6; i++) {
                    double a = c.phase + c.age * 0.05 + i * 6.283185307179586 / 6.0;
                    double rad = c.baseR + 0.65 * S + 0.08 * Math.sin(c.age * 0.1 + i);
                    double y = c.H * (0.25 + 0.55 * (i / 5.0)) + 0.05 * Math.sin(c.age * 0.12 + i * 1.7);
                    if (y > c.maxY) continue;
                    Vec3 tan = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
                    Vec3 axis = tan.m_82490_(0.92).m_82549_(new Vec3(0.0, 0.15, 0.0));
                    shardS(c, new Vec3(Math.cos(a) * rad, y, Math.sin(a) * rad), axis, 0.34 * S * g, 0.03 * S, a, 1.2);
                }

                for (int i = 0; i < 5; i++) {
                    double a = c.phase - c.age * 0.03 + i * 6.283185307179586 / 5.0;
                    double rad = c.baseR + 0.5 * S;
                    double y = c.H * (0.15 + 0.7 * rnd(seed, i, 41)) + 0.06 * Math.sin(c.age * 0.1 + i);
                    if (y > c.maxY) continue;
                    disc(c, Math.cos(a) * rad, Math.sin(a) * rad, y, 0.16 * S * g, c.age * 0.05 + i, 0.9 * c.fade * g, SNOW);
                }
            }

            int gl = c.grand ? 10 : 7;
            for (int i = 0; i < gl; i++) {
                double a = c.phase * 3.0 + i * 2.4;
                double h = (0.1 + 0.85 * rnd(seed, i, 51)) * c.H;
                if (h > c.maxY || h > reach) continue;
                double rr = c.baseR * 1.2 + 0.1 * S;
                // Negative sine values are clamped to zero, so each sparkle is hidden half the
                // time. Its size follows tw².
                double tw = Math.max(0.0, Math.sin(c.age * 0.22 + i * 2.3));
                sprite(c, new Vec3(Math.cos(a) * rr, h, Math.sin(a) * rr), 0.34 * S * tw * tw, SPARK, 0.95 * c.fade, c.age * 0.04 + i);
            }
        }

        private static void drawBurst(Ctx c, double R) {
            double p = c.p;
            int seed = c.seed;
            double gm = c.grand ? 2.1 : 1.2;
            // The ring expands fast and then slows. At p = 0.5 it is 1 − 0.5^2.2 ≈ 0.78 of R.
            double ring = R * (1.0 - Math.pow(1.0 - p, 2.2));
            double a = Math.pow(1.0 - p, 1.3);
            disc(c, 0.0, 0.0, 0.04, Math.max(0.3, ring), c.phase, 0.95 * a, FROST);
            disc(c, 0.0, 0.0, 0.032, Math.max(0.3, ring * 1.12), -c.phase, 0.5 * a, FROST);
            int n = c.grand ? 220 : 48;
            // Shards stay at full length until p = 0.7, then sink to zero by p = 1.
            double sink = Mth.m_14008_((1.0 - p) / 0.3, 0.0, 1.0);
            for (int i = 0; i < n; i++) {
                // The square root spreads the shards evenly over the disc's area instead of
                // bunching them at the centre.
                double rr = Math.sqrt(rnd(seed, i, 31)) * R * 0.97;
                double ang = rnd(seed, i, 32) * 6.283185307179586;
                // Shards farther out start later, at up to about 0.63 of p. Each one grows over
                // the next 0.1 of p.
                double pop = rr / R * 0.65;
                double g = easeOutBack(Mth.m_14008_((p - pop) / 0.1, 0.0, 1.0));
                double len = (0.55 + 0.85 * rnd(seed, i, 33)) * gm * g * sink;
                double tilt = 0.35 * rnd(seed, i, 34);
                double dir = rnd(seed, i, 35) * 6.283185307179586;
                Vec3 axis = new Vec3(Math.cos(dir) * Math.sin(tilt), Math.cos(tilt), Math.sin(dir) * Math.sin(tilt));
                shard(c, new Vec3(Math.cos(ang) * rr, 0.0, Math.sin(ang) * rr), axis, len, (0.065 + 0.03 * rnd(seed, i, 36)) * (c.grand ? 1.5 : 1.0), Math.min(1.0, sink * 1.5));
            }

            int front = c.grand ? 64 : 36;
            // The outer front stays full until p = 0.5, then fades linearly to zero at p = 1.
            double fl = Mth.m_14008_((1.0 - p) * 2.0, 0.0, 1.0);
            for (int i = 0; i < front; i++) {
                double ang = c.phase + i * 6.283185307179586 / front + rnd(seed, i, 37) * 0.1;
                double len = (0.35 + 0.35 * rnd(seed, i, 38)) * gm * fl;
                shard(c, new Vec3(Math.cos(ang) * ring, 0.0, Math.sin(ang) * ring), c.UP, len, 0.05, fl);
            }
        }
    }



    /**
     * Each caster keeps at most one fire ring. Any earlier ring is looked up by its stored UUID in
     * the caster's level and discarded before the new one spawns.
     */
    public static void startFireRing(ServerPlayer caster, Vec3 center, double radius, long lifeTicks) {
        ServerLevel lv = caster.m_284548_();
        // The old entry is removed before spawning, so the map never points at the ring being
        // replaced.
        UUID oldId = fireRingVisuals.remove(caster.m_20148_());
        if (oldId != null) {
            Entity old = lv.m_8791_(oldId);
            if (old != null) old.m_146870_();
        }
        FireRingEntity fr = new FireRingEntity(FIRE_RING_TYPE, lv);
        // Life, seed and radius are set before the entity is added to the level. lifeTicks is cast
        // to int, which truncates values beyond the int range.
        fr.setup((int) lifeTicks, caster.m_217043_().m_188502_(), (float) radius);
        fr.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        lv.m_7967_(fr);
        fireRingVisuals.put(caster.m_20148_(), fr.m_20148_());
    }



    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class FireRegistry {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
                // The tracking range of 96 matches the squared render distance 9216 = 96² used
                // below. Velocity updates are off and the update interval is 20.
                FIRE_RING_TYPE = EntityType.Builder.m_20704_(FireRingEntity::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20716_().m_20698_().m_20719_().setShouldReceiveVelocityUpdates(false).setTrackingRange(96).setUpdateInterval(20).m_20712_("fire_ring");

                helper.register(new ResourceLocation("vampire", "fire_ring"), FIRE_RING_TYPE);
            });
        }
    }

    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
    public static class FireClientSetup {
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // This relies on FIRE_RING_TYPE already being assigned in FireRegistry.onRegister.
            // Until then the field is null.
            event.registerEntityRenderer(SpellChatSystem.FIRE_RING_TYPE, FireRingRenderer::new);
        }
    }

    public static class FireRingEntity
            extends Entity {
        public static final int DYING_TICKS = 24;

        private static final EntityDataAccessor<Integer> D_LIFE = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> D_SEED = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> D_RADIUS = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135029_);

        public FireRingEntity(EntityType<? extends FireRingEntity> type, Level level) {
            super((EntityType) type, level);
            this.f_19794_ = true;
            this.f_19811_ = true;
        }

        public void setup(int lifeTicks, int seed, float radius) {
            this.f_19804_.m_135381_(D_LIFE, Integer.valueOf(lifeTicks));
            this.f_19804_.m_135381_(D_SEED, Integer.valueOf(seed));
            this.f_19804_.m_135381_(D_RADIUS, Float.valueOf(radius));
        }

        public int getLife() {
            return ((Integer) this.f_19804_.m_135370_(D_LIFE)).intValue();
        }

        public int getSeed() {
            return ((Integer) this.f_19804_.m_135370_(D_SEED)).intValue();
        }

        public float getRadius() {
            return ((Float) this.f_19804_.m_135370_(D_RADIUS)).floatValue();
        }

        protected void m_8097_() {
            // These defaults apply until setup is called: a life of 300 ticks, seed 0 and radius
            // 4.
            this.f_19804_.m_135372_(D_LIFE, Integer.valueOf(300));
            this.f_19804_.m_135372_(D_SEED, Integer.valueOf(0));
            this.f_19804_.m_135372_(D_RADIUS, Float.valueOf(4.0F));
        }

        protected void m_7378_(CompoundTag tag) {
        }

        protected void m_7380_(CompoundTag tag) {
        }

        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        public boolean m_6087_() {
            return false;
        }

        public boolean m_6097_() {
            return false;
        }

        public boolean m_5829_() {
            return false;
        }

        public boolean m_6051_() {
            return false;
        }

        public boolean m_6783_(double distSqr) {
            // The ring renders only within 96 blocks (9216 = 96²).
            return distSqr < 9216.0;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            Level lvl = m_9236_();
            // On the server, the entity only counts ticks and is discarded once the tick counter
            // reaches getLife(). Visuals are spawned only on the client.
            if (!lvl.f_46443_) {
                if (this.f_19797_ >= getLife()) m_146870_();
                return;
            }
            // Every 5th tick, one particle appears at a random angle. Its radius varies by ±0.3
            // and it sits 2.4 to 3.4 above the entity.
            if (this.f_19797_ % 5 == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double r = getRadius() + (this.f_19796_.m_188500_() - 0.5) * 0.6;
                lvl.m_7106_(ParticleTypes.f_123755_, m_20185_() + Math.cos(a) * r, m_20186_() + 2.4 + this.f_19796_.m_188500_(), m_20189_() + Math.sin(a) * r, 0.0, 0.04, 0.0);
            }
        }
    }
}
