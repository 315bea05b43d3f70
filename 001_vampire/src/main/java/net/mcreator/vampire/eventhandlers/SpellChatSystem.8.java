package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {
   public static class VineWrapRenderer extends EntityRenderer<VineWrapEntity> {
      private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/vine_wrap.png");
      /**
       * Texture regions are {u, v, width, height} in pixels.
       */
      private static final int[] LEAF_A = new int[]{0, 64, 32, 32};
      private static final int[] LEAF_B = new int[]{0, 96, 32, 32};
      private static final int[] LEAF_C = new int[]{32, 96, 32, 32};
      private static final int[] LEAF_D = new int[]{64, 96, 32, 32};
      private static final int[] FLOWER = new int[]{32, 64, 32, 32};
      private static final int[] THORN = new int[]{64, 64, 16, 16};
      private static final int[] BUD = new int[]{80, 64, 16, 16};
      private static final int SIDES = 6;
      private static final double TAU = 6.283185307179586D;
      /**
       * Signed winding rate per strand index, taken as s & 3. Alternating signs make neighbouring
       * strands spiral in opposite directions.
       */
      private static final double[] STRAND_DIR = new double[]{1.0D, -0.85D, 1.0D, -1.15D};

      public VineWrapRenderer(EntityRendererProvider.Context ctx) {
         super(ctx);
         this.f_114477_ = 0.0F;
      }

      public ResourceLocation m_5478_(VineWrapEntity entity) {
         return TEXTURE;
      }

      private static final class Ctx {
         final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
         VertexConsumer vc;
         PoseStack.Pose pose;
         int light;
         float cr = 1.0F;
         float cg = 1.0F;
         float cb = 1.0F;
         double H;
         double baseR;
         double thick;
         double sizeScale;
         double tighten;
         double pulse;
         double reach;
         double sway;
         double age;
         double phase;
         double maxY;
         double fade;
         double eased;
         boolean grand;
         boolean withered;
         int seed;
         int strands;
      }

      public void m_7392_(VineWrapEntity vine, float entityYaw, float partial, PoseStack ps, MultiBufferSource buffers, int packedLight) {
         // Nothing is drawn while the target can't be found.
         Entity target = vine.m_9236_().m_6815_(vine.getTargetId());
         if (target != null) {
            double age = (double)vine.f_19797_ + (double)partial;
            double remaining = (double)vine.getLife() - age;
            // Fade stays at 1 until the last 14 ticks of life, then falls linearly. For example, 7
            // ticks left gives 0.5, which is also where withered switches on.
            double fade = Mth.m_14008_(remaining / (double)14.0F, (double)0.0F, (double)1.0F);
            double growth = Mth.m_14008_(age / (double)28.0F, (double)0.0F, (double)1.0F);
            // Cubic ease-out over 28 ticks. For example, age 14 gives growth 0.5 and eased 0.875.
            double eased = (double)1.0F - Math.pow((double)1.0F - growth, (double)3.0F);
            // Height is floored at 0.5 so reach / H and the size scales stay bounded for very
            // short targets.
            double H = Math.max(0.5D, (double)target.m_20206_());
            double bbw = (double)target.m_20205_();
            Ctx c = new Ctx();
            c.H = H;
            c.grand = vine.isGrand();
            c.seed = vine.getSeed();
            c.strands = c.grand ? 4 : 3;
            // The low 16 bits of the seed map to a start angle in [0, 2π). For example, 32768
            // gives π.
            c.phase = (double)(c.seed & '\uffff') / (double)65536.0F * 6.283185307179586D;
            c.age = age;
            c.fade = fade;
            c.eased = eased;
            c.withered = fade < 0.5D;
            c.sizeScale = Mth.m_14008_(H / 1.8D, 0.7D, 2.0D);
            // A target 1.8 tall gives sizeScale 1.0 and thick 0.042, or 0.0525 when grand.
            c.thick = 0.042D * Mth.m_14008_(H / 1.8D, 0.7D, 2.4D) * (c.grand ? 1.25D : 1.0D);
            // Rings sit just outside half the bounding-box width. For example, bbw 0.6 gives 0.3 +
            // 0.042 + 0.045 = 0.387.
            c.baseR = bbw * 0.5D + c.thick + 0.045D;
            // Starts 1.9 times wider and closes to 1.0 as growth eases in.
            c.tighten = (double)1.0F + ((double)1.0F - eased) * 0.9D;
            // Full reach is 1.04·H. While fading it shrinks, down to 20% at fade 0.
            c.reach = H * 1.04D * eased * (0.2D + 0.8D * fade);
            c.sway = Math.sin(age * 0.08D + (double)c.seed) * 0.07D;
            double since = age - (double)28.0F;
            // Once growth ends at tick 28, the radius dips 17% at the start of every 30-tick cycle
            // and recovers exponentially. For example, since % 30 = 0 gives 0.83, and 10 ticks
            // later about 0.997.
            c.pulse = since > (double)0.0F ? (double)1.0F - 0.17D * Math.exp(-(since % (double)30.0F) * 0.4D) : (double)1.0F;
            // No height cap unless the first-person branch below sets one.
            c.maxY = Double.MAX_VALUE;
            Minecraft mc = Minecraft.m_91087_();
            // In first person, keep the vines below the viewer's eyes
            if (mc.m_91288_() == target && mc.f_91066_.m_92176_().m_90612_()) {
               c.maxY = (double)target.m_20192_() - 0.5D;
            }

            float t = (float)fade;
            // Fade 1 gives an untinted white; fade 0 gives (0.62, 0.5, 0.35).
            c.cr = 0.62F + 0.38F * t;
            c.cg = 0.5F + 0.5F * t;
            c.cb = 0.35F + 0.65F * t;
            double tx = Mth.m_14139_(partial, target.f_19790_, target.m_20185_());
            double ty = Mth.m_14139_(partial, target.f_19791_, target.m_20186_());
            double tz = Mth.m_14139_(partial, target.f_19792_, target.m_20189_());
            double vx = Mth.m_14139_(partial, vine.f_19790_, vine.m_20185_());
            double vy = Mth.m_14139_(partial, vine.f_19791_, vine.m_20186_());
            double vz = Mth.m_14139_(partial, vine.f_19792_, vine.m_20189_());
            int light = LevelRenderer.m_109541_(vine.m_9236_(), BlockPos.m_274561_(tx, ty + H * (double)0.5F, tz));
            // Light is sampled at the target's mid-height, with the first packed channel floored
            // at 5 so the vines never go fully dark.
            c.light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 5), LightTexture.m_109894_(light));
            // This push must stay paired with the pop after crown.
            ps.m_85836_();
            // Geometry is built around the target's interpolated feet position, offset from the
            // vine's own interpolated position, so the wrap follows the target between ticks.
            ps.m_85837_(tx - vx, ty - vy, tz - vz);
            c.vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
            c.pose = ps.m_85850_();
            // Roots, strands and crown all write to the one vertex consumer and pose taken above.
            roots(c);

            for(int s = 0; s < c.strands; ++s) {
               strand(c, s);
            }

            crown(c);
            ps.m_85849_();
         }
      }

      private static void vtx(Ctx c, Vec3 p, float u, float v, Vec3 n) {
         // Texture coordinates are pixels divided by 128. The order of attributes in this chain
         // must match the buffer's vertex format.
         c.vc.m_252986_(c.pose.m_252922_(), (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_).m_85950_(c.cr, c.cg, c.cb, 1.0F).m_7421_(u / 128.0F, v / 128.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(c.light).m_252939_(c.pose.m_252943_(), (float)n.f_82479_, (float)n.f_82480_, (float)n.f_82481_).m_5752_();
      }

      private static void quadUV(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float uL, float uR, float vB, float vT, Vec3 n) {
         vtx(c, p0, uL, vB, n);
         vtx(c, p1, uR, vB, n);
         vtx(c, p2, uR, vT, n);
         vtx(c, p3, uL, vT, n);
      }

      private static void quadRegion(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg, Vec3 n) {
         // The 0.3 px inset on every edge keeps samples off neighbouring regions.
         quadUV(c, p0, p1, p2, p3, (float)reg[0] + 0.3F, (float)(reg[0] + reg[2]) - 0.3F, (float)(reg[1] + reg[3]) - 0.3F, (float)reg[1] + 0.3F, n);
      }

      // Deterministic hash of (seed, a, b) mapped to [0, 1)
      private static double rnd(int seed, int a, int b) {
         int h = seed * -1640531535 ^ a * -2048144789 ^ b * -1028477387;
         h ^= h >>> 15;
         h *= 739982445;
         h ^= h >>> 12;
         h *= 695872825;
         h ^= h >>> 15;
         return (double)(h & 16777215) / (double)1.6777216E7F;
      }

      /**
       * Needs at least two points, and rad must hold at least pts.size() entries. Each ring gets a
       * frame from the central-difference tangent; the end points use one-sided differences.
       */
      private static void tube(Ctx c, List<Vec3> pts, double[] rad, int uShift) {
         int n = pts.size();
         if (n >= 2) {
            Vec3[][] ring = new Vec3[n][6];
            Vec3[][] nor = new Vec3[n][6];

            for(int i = 0; i < n; ++i) {
               Vec3 prev = (Vec3)pts.get(Math.max(0, i - 1));
               Vec3 next = (Vec3)pts.get(Math.min(n - 1, i + 1));
               Vec3 t = next.m_82546_(prev).m_82541_();
               // When the tangent is nearly vertical, crossing it with UP would give a near-zero
               // vector, so X is used as the reference instead.
               Vec3 ref = Math.abs(t.f_82480_) > 0.92D ? new Vec3((double)1.0F, (double)0.0F, (double)0.0F) : c.UP;
               Vec3 b = t.m_82537_(ref).m_82541_();
               Vec3 nn = b.m_82537_(t).m_82541_();

               for(int k = 0; k < 6; ++k) {
                  double a = (double)k * 1.0471975511965976D;
                  Vec3 dir = nn.m_82490_(Math.cos(a)).m_82549_(b.m_82490_(Math.sin(a)));
                  nor[i][k] = dir;
                  ring[i][k] = ((Vec3)pts.get(i)).m_82549_(dir.m_82490_(rad[i]));
               }
            }

            // Six columns spanning 64 px.
            float du = 10.666667F;

            for(int i = 0; i < n - 1; ++i) {
               // Alternate segments use the two 16 px rows. 15.4 is 16 minus both insets.
               float v0 = i % 2 == 0 ? 0.3F : 16.3F;
               float v1 = v0 + 15.4F;

               for(int k = 0; k < 6; ++k) {
                  int k2 = (k + 1) % 6;
                  // uShift rotates where the texture starts around the ring, so separate tubes
                  // don't line up.
                  float u0 = (float)((k + uShift) % 6) * du + 0.3F;
                  float u1 = u0 + du - 0.6F;
                  vtx(c, ring[i][k], u0, v0, nor[i][k]);
                  vtx(c, ring[i][k2], u1, v0, nor[i][k2]);
                  vtx(c, ring[i + 1][k2], u1, v1, nor[i + 1][k2]);
                  vtx(c, ring[i + 1][k], u0, v1, nor[i + 1][k]);
               }
            }

         }
      }

      private static void leaf(Ctx c, Vec3 p, Vec3 out, double side, double len, int variant, double roll) {
         Vec3 tang = new Vec3(-out.f_82481_, (double)0.0F, out.f_82479_);
         // Out is expected to be a horizontal unit vector. Tang is out turned 90° in the XZ plane.
         Vec3 a = out.m_82490_(0.72D).m_82549_(c.UP.m_82490_(0.55D)).m_82549_(tang.m_82490_(0.18D * side)).m_82541_();
         Vec3 w = a.m_82537_(c.UP);
         // If the leaf axis is parallel to UP, the cross product vanishes, so tang is used as the
         // width direction instead.
         if (w.m_82556_() < 1.0E-4D) {
            w = tang;
         }

         w = w.m_82541_();
         w = w.m_82490_(Math.cos(roll)).m_82549_(a.m_82537_(w).m_82490_(Math.sin(roll)));
         Vec3 s0 = p.m_82549_(out.m_82490_(c.thick * 0.9D));
         Vec3 mid = s0.m_82549_(a.m_82490_(len * 0.52D)).m_82549_(c.UP.m_82490_(0.05D * len));
         Vec3 tip = s0.m_82549_(a.m_82490_(len)).m_82549_(c.UP.m_82490_(-0.22D * len));
         Vec3 w1 = w.m_82490_(len * (double)0.5F);
         Vec3 n = w.m_82537_(a).m_82541_();
         // The normal is flipped to face away from the stem.
         if (n.m_82526_(out) < (double)0.0F) {
            n = n.m_82490_((double)-1.0F);
         }

         // Once withered, every leaf uses the same region regardless of variant.
         int[] reg = c.withered ? LEAF_D : (variant == 0 ? LEAF_A : (variant == 1 ? LEAF_B : LEAF_C));
         float uL = (float)reg[0] + 0.3F;
         float uR = (float)(reg[0] + reg[2]) - 0.3F;
         float vB = (float)(reg[1] + reg[3]) - 0.3F;
         float vM = (float)reg[1] + (float)reg[3] * 0.5F;
         float vT = (float)reg[1] + 0.3F;
         // Two quads, base to mid and mid to tip, let the blade rise and then droop by 0.22·len at
         // the tip.
         quadUV(c, s0.m_82546_(w1), s0.m_82549_(w1), mid.m_82549_(w1), mid.m_82546_(w1), uL, uR, vB, vM, n);
         quadUV(c, mid.m_82546_(w1), mid.m_82549_(w1), tip.m_82549_(w1), tip.m_82546_(w1), uL, uR, vM, vT, n);
      }

      private static void thorn(Ctx c, Vec3 p, Vec3 out, Vec3 t, double len) {
         Vec3 base = p.m_82549_(out.m_82490_(c.thick * 0.85D));
         Vec3 d = out.m_82490_(0.8D).m_82549_(t.m_82490_(0.25D)).m_82549_(c.UP.m_82490_(-0.15D)).m_82541_();
         Vec3 tip = base.m_82549_(d.m_82490_(len));
         Vec3 w1 = d.m_82537_(c.UP);
         if (w1.m_82556_() < 1.0E-4D) {
            w1 = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
         }

         w1 = w1.m_82541_().m_82490_(len * 0.3D);
         Vec3 w2 = d.m_82537_(w1).m_82541_().m_82490_(len * 0.3D);
         float uL = (float)THORN[0] + 0.3F;
         float uR = (float)(THORN[0] + THORN[2]) - 0.3F;
         float uC = (uL + uR) * 0.5F;
         float vB = (float)(THORN[1] + THORN[3]) - 0.3F;
         float vT = (float)THORN[1] + 0.3F;
         Vec3 n = out;
         // Two crossed triangles, each sent as four vertices with the tip repeated to keep the
         // four-vertex grouping.
         vtx(c, base.m_82546_(w1), uL, vB, out);
         vtx(c, base.m_82549_(w1), uR, vB, out);
         vtx(c, tip, uC, vT, n);
         vtx(c, tip, uC, vT, n);
         vtx(c, base.m_82546_(w2), uL, vB, out);
         vtx(c, base.m_82549_(w2), uR, vB, out);
         vtx(c, tip, uC, vT, n);
         vtx(c, tip, uC, vT, n);
      }

      private static void flower(Ctx c, Vec3 ctr, Vec3 uAxis, Vec3 vAxis, double size, double spin, Vec3 n) {
         double cs = Math.cos(spin);
         double sn = Math.sin(spin);
         Vec3 a = uAxis.m_82490_(cs).m_82549_(vAxis.m_82490_(sn)).m_82490_(size * (double)0.5F);
         Vec3 b = vAxis.m_82490_(cs).m_82546_(uAxis.m_82490_(sn)).m_82490_(size * (double)0.5F);
         // A square of side size, turned by spin within the uAxis/vAxis plane.
         quadRegion(c, ctr.m_82546_(a).m_82546_(b), ctr.m_82549_(a).m_82546_(b), ctr.m_82549_(a).m_82549_(b), ctr.m_82546_(a).m_82549_(b), FLOWER, n);
      }

      /**
       * Two crossed quads that narrow to 35% width at the top.
       */
      private static void bud(Ctx c, Vec3 p, Vec3 dir, double size) {
         Vec3 w1 = dir.m_82537_(c.UP);
         if (w1.m_82556_() < 1.0E-4D) {
            w1 = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
         }

         w1 = w1.m_82541_().m_82490_(size * 0.45D);
         Vec3 w2 = dir.m_82537_(w1).m_82541_().m_82490_(size * 0.45D);
         Vec3 top = p.m_82549_(dir.m_82490_(size));
         Vec3 n = dir;
         quadRegion(c, p.m_82546_(w1), p.m_82549_(w1), top.m_82549_(w1.m_82490_(0.35D)), top.m_82546_(w1.m_82490_(0.35D)), BUD, n);
         quadRegion(c, p.m_82546_(w2), p.m_82549_(w2), top.m_82549_(w2.m_82490_(0.35D)), top.m_82546_(w2.m_82490_(0.35D)), BUD, n);
      }

      private static void strand(Ctx c, int s) {
         if (!(c.reach < 0.05D)) {
            double off = c.phase + (double)s * 6.283185307179586D / (double)c.strands;
            double dir = STRAND_DIR[s & 3];
            double totalAngle = (c.grand ? 3.2D : 2.5D) * 6.283185307179586D;
            double angSpan = totalAngle * (c.reach / c.H);
            // Roughly one segment per 0.26 rad of winding, with at least 2. A fully grown normal
            // strand spans 2.5·2π·1.04 ≈ 16.3 rad, so n = 63.
            int n = Math.max(2, (int)Math.ceil(angSpan / 0.26D));
            List<Vec3> pts = new ArrayList(n + 1);
            double[] rad = new double[n + 1];
            double bodyFade = 0.6D + 0.4D * c.fade;

            for(int i = 0; i <= n; ++i) {
               double f = (double)i / (double)n;
               double h = f * c.reach;
               double hf = h / c.H;
               double ang = off + dir * hf * totalAngle + c.sway + 0.12D * Math.sin(c.age * 0.07D + (double)s + hf * (double)3.0F);
               double wob = (double)1.0F + 0.09D * Math.sin(hf * (double)9.0F + (double)s * 1.7D) + 0.04D * Math.sin(c.age * 0.15D + (double)i * 0.6D);
               // Below 30% of the height the radius widens, up to 1.3 times at the base.
               double flare = (double)1.0F + Math.max((double)0.0F, 0.3D - hf);
               double r = c.baseR * c.tighten * c.pulse * wob * flare;
               double y = h + 0.03D + 0.02D * Math.sin((double)i * 0.9D + (double)s);
               // The loop can stop early under the first-person height cap. Rad is therefore
               // indexed by pts.size() - 1, not i, so each radius stays paired with its point, and
               // tube only reads as many entries as there are points.
               if (y > c.maxY) {
                  break;
               }

               pts.add(new Vec3(Math.cos(ang) * r, y, Math.sin(ang) * r));
               // The last 10% tapers down to 40% thickness.
               double taperTip = f > 0.9D ? (double)1.0F - (f - 0.9D) / 0.1D * 0.6D : (double)1.0F;
               rad[pts.size() - 1] = c.thick * (1.3D - 0.3D * f) * taperTip * bodyFade;
            }

            int m = pts.size();
            if (m >= 2) {
               tube(c, pts, rad, s * 2);
               int leafEvery = c.grand ? 4 : 5;

               // Starts at 2 and stops before m - 1, because the tangent needs both neighbours.
               for(int i = 2; i < m - 1; ++i) {
                  Vec3 p = (Vec3)pts.get(i);
                  Vec3 t = ((Vec3)pts.get(i + 1)).m_82546_((Vec3)pts.get(i - 1)).m_82541_();
                  Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                  // Distance the growth front has passed above this point. Decorations smoothstep
                  // in over the 0.35 blocks behind the tip, so nothing appears at the front
                  // itself.
                  double since = c.reach - p.f_82480_;
                  if (!(since <= (double)0.0F)) {
                     double lg = Mth.m_14008_(since / 0.35D, (double)0.0F, (double)1.0F);
                     lg = lg * lg * ((double)3.0F - (double)2.0F * lg);
                     if ((i + s * 2) % leafEvery == 0) {
                        double r1 = rnd(c.seed, s, i);
                        double size = (0.19D + 0.1D * r1) * c.sizeScale * lg * Math.sqrt(c.fade);
                        if (size > 0.02D) {
                           // rnd is below 1, so variant is 0, 1 or 2.
                           int variant = (int)(rnd(c.seed, s + 7, i) * (double)3.0F) % 3;
                           leaf(c, p, out, i / leafEvery % 2 == 0 ? (double)1.0F : (double)-1.0F, size, variant, (r1 - 0.5D) * 1.1D);
                        }
                     }

                     if ((i + s) % 4 == 1) {
                        double len = 0.075D * c.sizeScale * lg * c.fade;
                        if (len > 0.015D) {
                           thorn(c, p, out, t, len);
                        }
                     }

                     if (c.grand && (i + s * 3) % 11 == 5) {
                        double bloom = Mth.m_14008_((since - 0.15D) / 0.6D, (double)0.0F, (double)1.0F);
                        double r2 = rnd(c.seed, s + 13, i);
                        double size = (0.15D + 0.05D * r2) * c.sizeScale * bloom * c.fade * ((double)1.0F + 0.04D * Math.sin(c.age * 0.12D + (double)i));
                        if (size > 0.03D) {
                           Vec3 ctr = p.m_82549_(out.m_82490_(c.thick * 1.6D + 0.02D));
                           flower(c, ctr, (new Vec3(-out.f_82481_, (double)0.0F, out.f_82479_)), c.UP, size, (r2 - 0.5D) * 1.6D, out);
                        }
                     }
                  }
               }

               // The bud marks the growing tip only while growth is unfinished and fading hasn't
               // begun.
               if (c.eased < 0.999D && c.fade > 0.99D) {
                  Vec3 last = (Vec3)pts.get(m - 1);
                  Vec3 d = last.m_82546_((Vec3)pts.get(m - 2)).m_82541_();
                  bud(c, last, d, 0.11D * c.sizeScale);
               }

            }
         }
      }

      private static void roots(Ctx c) {
         int count = c.grand ? 7 : 5;
         double grow = c.eased * (0.3D + 0.7D * c.fade);
         if (!(grow < 0.05D)) {
            for(int k = 0; k < count; ++k) {
               double r0 = rnd(c.seed, 100 + k, 1);
               double a0 = c.phase * 1.7D + (double)k * 6.283185307179586D / (double)count + (r0 - 0.5D) * 0.5D;
               double len = (0.35D + 1.15D * r0) * grow * (c.grand ? 1.3D : 1.0D) * c.sizeScale;
               // Fixed at 12 segments, because leaves are attached at points 6 and 10.
               int n = 12;
               List<Vec3> pts = new ArrayList(n + 1);
               double[] rad = new double[n + 1];

               for(int i = 0; i <= n; ++i) {
                  double f = (double)i / (double)n;
                  double d = c.baseR * 0.7D + f * len;
                  double ang = a0 + 0.55D * Math.sin(f * (double)5.0F + (double)k) * f;
                  double y = 0.04D + 0.05D * Math.sin(f * 7.5D + (double)k) * (0.4D + f) * c.sizeScale;
                  // Points are kept at least 0.025 above the feet.
                  pts.add(new Vec3(Math.cos(ang) * d, Math.max(0.025D, y), Math.sin(ang) * d));
                  rad[i] = c.thick * 1.15D * ((double)1.0F - 0.7D * f);
               }

               tube(c, pts, rad, k);

               for(int j = 0; j < 2; ++j) {
                  int idx = j == 0 ? 6 : 10;
                  Vec3 p = (Vec3)pts.get(idx);
                  Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                  double size = (0.15D + 0.06D * rnd(c.seed, 200 + k, j)) * c.sizeScale * Math.min((double)1.0F, grow * 1.5D) * Math.sqrt(c.fade);
                  if (size > 0.02D) {
                     leaf(c, p, out, j == 0 ? (double)1.0F : (double)-1.0F, size, (k + j) % 3, rnd(c.seed, 300 + k, j) - 0.5D);
                  }
               }
            }

         }
      }

      private static void crown(Ctx c) {
         if (c.grand) {
            // The crown appears only in the last 4% of eased growth. For example, eased 0.98 gives
            // g 0.5.
            double g = Mth.m_14008_((c.eased - 0.96D) / 0.04D, (double)0.0F, (double)1.0F) * c.fade;
            double y = c.H + 0.06D;
            if (!(g < 0.05D)) {
               // Skipped entirely when the ring would rise above the first-person cap.
               if (!(y > c.maxY)) {
                  double r = c.baseR * 0.72D * c.pulse;
                  int n = 22;
                  List<Vec3> pts = new ArrayList(n + 1);
                  double[] rad = new double[n + 1];

                  int i;
                  double a;
                  // Points 0 and 22 share an angle, which closes the ring.
                  for(i = 0; i <= n; ++i) {
                     a = c.phase + (double)i * 6.283185307179586D / (double)n;
                     pts.add(new Vec3(Math.cos(a) * r, y + 0.02D * Math.sin((double)i * 1.7D), Math.sin(a) * r));
                     rad[i] = c.thick * 0.9D * g;
                  }

                  tube(c, pts, rad, 1);
                  Vec3 x = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
                  Vec3 z = new Vec3((double)0.0F, (double)0.0F, (double)1.0F);

                  for(i = 0; i < 5; ++i) {
                     a = c.phase + (double)i * 6.283185307179586D / (double)5.0F;
                     Vec3 ctr = new Vec3(Math.cos(a) * r, y + 0.035D, Math.sin(a) * r);
                     flower(c, ctr, x, z, 0.17D * c.sizeScale * g, a, c.UP);
                  }

                  for(i = 0; i < 6; ++i) {
                     a = c.phase + ((double)i + 0.5D) * 6.283185307179586D / (double)6.0F;
                     Vec3 p = new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
                     Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                     leaf(c, p, out, i % 2 == 0 ? (double)1.0F : (double)-1.0F, 0.16D * c.sizeScale * g, i % 3, rnd(c.seed, 400, i) - 0.5D);
                  }

               }
            }
         }
      }
   }
}
