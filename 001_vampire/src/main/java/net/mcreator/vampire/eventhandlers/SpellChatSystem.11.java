package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

	/**
	 * Рендер огненного кольца: выжженное пятно и светящийся блин в центре,
	 * занавес, стена пламени со столпами и угольки вокруг.
	 */
	public static class FireRingRenderer extends EntityRenderer<FireRingEntity> {
		private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/fire_ring.png");
		private static final float ATLAS = 256.0F;
		// регионы атласа (u, v, w, h)
		private static final int[] GLOW = {0, 96, 128, 128};
		private static final int[] SCORCH = {128, 96, 128, 128};
		private static final int[] EMBER = {0, 224, 32, 32};
		private static final int[] HALO = {32, 224, 32, 32};
		private static final int[] CURTAIN = {64, 224, 16, 32};
		private static final double TAU = Math.PI * 2.0;

		public FireRingRenderer(EntityRendererProvider.Context ctx) {
			super(ctx);
			this.f_114477_ = 0.0F;
		}

		@Override
		public ResourceLocation m_5478_(FireRingEntity entity) {
			return TEXTURE;
		}

		/** Контекст кадра — общий на все меши кольца. */
		private static final class Ctx {
			final Vec3 UP = new Vec3(0, 1, 0);
			VertexConsumer vc;
			PoseStack.Pose pose;
			int light;
			Vec3 camR = new Vec3(1, 0, 0);
			Vec3 camU = new Vec3(0, 1, 0);
			double R;
			double age;
			double phase;
			double grow;
			double dying;
			int seed;
			Vec3 camPos = new Vec3(0, 3, -12);
			final List<Flame> flames = new ArrayList<>();
		}

		/** Очередь языков для сортировки «дальние сначала». */
		private static final class Flame {
			double dist, H, W, ph, alpha;
			Vec3 base, tan, out;
			int frame;
			float r, g, b;
		}

		@Override
		public void m_7392_(FireRingEntity ring, float entityYaw, float partial, PoseStack ps, MultiBufferSource buffers, int packedLight) {
			Ctx c = new Ctx();
			double age = ring.f_19797_ + partial;
			c.age = age;
			c.R = ring.getRadius();
			c.seed = ring.getSeed();
			// Phase comes from the low 16 bits of the seed, so it falls in [0, TAU): low bits
			// 0x4000 give 16384/65536 = 0.25, which is π/2.
			c.phase = ((c.seed & 0xFFFF) / 65536.0) * TAU;
			double g = Mth.m_14008_(age / 12.0, 0.0, 1.0);
			// This is a cubic ease-out that reaches 1 at age 12. At age 6, g = 0.5 and grow = 1 -
			// 0.125 = 0.875.
			c.grow = 1.0 - Math.pow(1.0 - g, 3.0);
			// Dying stays 1 until the last 24 ticks of life and then falls to 0. With life 100 at
			// age 88 it is 12/24 = 0.5.
			c.dying = Mth.m_14008_((ring.getLife() - age) / 24.0, 0.0, 1.0);

			Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
			// оси камеры в мире: вправо (левый вектор со знаком минус) и вверх
			c.camR = new Vec3(-cam.m_252775_().x(), -cam.m_252775_().y(), -cam.m_252775_().z());
			c.camU = new Vec3(cam.m_253028_().x(), cam.m_253028_().y(), cam.m_253028_().z());

			int light = LevelRenderer.m_109541_(ring.m_9236_(), BlockPos.m_274561_(ring.m_20185_(), ring.m_20186_() + 0.5, ring.m_20189_()));
			// The first light component is raised to at least 9 so the ring stays lit in dark
			// places. The second component passes through unchanged.
			c.light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 9), LightTexture.m_109894_(light));

			// This call and the one at the end of the method must stay paired.
			ps.m_85836_();
			c.pose = ps.m_85850_();
			c.vc = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
			// The camera position is taken relative to the ring, the same space the meshes are
			// built in. The flame distance sort depends on this.
			c.camPos = cam.m_90583_().m_82492_(ring.m_20185_(), ring.m_20186_(), ring.m_20189_());

			// Order matters for blending: each mesh is drawn over the ones before it, so ground
			// discs go first and embers last.
			drawScorch(c);
			drawGlow(c);
			drawCurtain(c);
			drawFlames(c);
			drawEmbers(c);

			ps.m_85849_();
		}

		// ---------------------------------------------------------------- вершины

		private static void vtx(Ctx c, Vec3 p, float u, float v, float r, float g, float b, float a) {
			c.vc.m_252986_(c.pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
					.m_85950_(r, g, b, a)
					.m_7421_(u / ATLAS, v / ATLAS)
					.m_86008_(OverlayTexture.f_118083_)
					.m_85969_(c.light)
					.m_252939_(c.pose.m_252943_(), 0.0F, 1.0F, 0.0F)
					.m_5752_();
		}

		/** Четырёхугольник: p0-p1 — нижнее ребро (vB), p3-p2 — верхнее (vT). */
		private static void quad2(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
								  float uL, float uR, float vB, float vT, float r, float g, float b, float a) {
			vtx(c, p0, uL, vB, r, g, b, a);
			vtx(c, p1, uR, vB, r, g, b, a);
			vtx(c, p2, uR, vT, r, g, b, a);
			vtx(c, p3, uL, vT, r, g, b, a);
		}

		/** Квад по региону атласа с отступом 0.4 текселя от краёв. */
		private static void regionQuad(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg,
									   float r, float g, float b, float a) {
			// V is flipped so the region's top row lands on the top edge. The 0.4 inset keeps
			// neighbouring regions from bleeding in. For GLOW: u runs 0.4..127.6, v runs 223.6 at
			// the bottom and 96.4 at the top.
			quad2(c, p0, p1, p2, p3,
					reg[0] + 0.4F, reg[0] + reg[2] - 0.4F,
					reg[1] + reg[3] - 0.4F, reg[1] + 0.4F,
					r, g, b, a);
		}

		/** Детерминированный хэш → [0,1). */
		private static double rnd(int seed, int a, int b) {
			// The same (seed, a, b) always gives the same value, so the layout holds still from
			// frame to frame. Distinct b tags keep the value streams apart.
			int h = seed * 0x9E3779B1 ^ a * 0x85EBCA6B ^ b * 0xC2B2AE35;
			h ^= h >>> 15;
			h *= 0x2C1B3C6D;
			h ^= h >>> 12;
			h *= 0x297A2D39;
			h ^= h >>> 15;
			// Only the low 24 bits are used, so the largest result is 16777215/16777216, which
			// stays below 1.
			return (h & 0xFFFFFF) / 16777216.0;
		}

		// ---------------------------------------------------------------- меши

		/** Горизонтальный квад в плоскости XZ на высоте y, повёрнутый на угол rot. */
		private static void disc(Ctx c, double y, double half, double rot, int[] reg, float r, float g, float b, double a) {
			if (a < 0.01) {
				return;
			}
			double cs = Math.cos(rot), sn = Math.sin(rot);
			Vec3 ex = new Vec3(cs * half, 0, sn * half);
			Vec3 ez = new Vec3(-sn * half, 0, cs * half);
			Vec3 ctr = new Vec3(0, y, 0);
			regionQuad(c,
					ctr.m_82546_(ex).m_82546_(ez),
					ctr.m_82549_(ex).m_82546_(ez),
					ctr.m_82549_(ex).m_82549_(ez),
					ctr.m_82546_(ex).m_82549_(ez),
					reg, r, g, b, (float) Math.min(1.0, a));
		}

		/** Спрайт, лицом к камере. */
		private static void sprite(Ctx c, Vec3 ctr, double size, int[] reg, float r, float g, float b, double a) {
			if (size < 0.01 || a < 0.01) {
				return;
			}
			Vec3 rr = c.camR.m_82490_(size * 0.5);
			Vec3 uu = c.camU.m_82490_(size * 0.5);
			regionQuad(c,
					ctr.m_82546_(rr).m_82546_(uu),
					ctr.m_82549_(rr).m_82546_(uu),
					ctr.m_82549_(rr).m_82549_(uu),
					ctr.m_82546_(rr).m_82549_(uu),
					reg, r, g, b, (float) Math.min(1.0, a));
		}

		/**
		 * Один язык пламени — лента из SEG сегментов. Каждый поперечный срез колышется
		 * по синусам со своей фазой, к верху язык отклоняется наружу и вбок.
		 */
		private static void tongue(Ctx c, Vec3 base, Vec3 tan, Vec3 out, double H, double W, int frame,
								   double ph, double alpha, float r, float g, float b) {
			if (H < 0.05 || alpha < 0.02) {
				return;
			}
			final int SEG = 6;
			Vec3[] L = new Vec3[SEG + 1];
			Vec3[] Rt = new Vec3[SEG + 1];
			// Sway and lean scale with s², so the base slice (s = 0) stays anchored and the tip
			// moves most. At s = 1 the sway reaches at most 0.8 × 0.16 × H = 0.128H.
			for (int j = 0; j <= SEG; j++) {
				double s = j / (double) SEG;
				double sw = ((Math.sin(c.age * 0.16 + ph + s * 3.2) * 0.55
						+ Math.sin(c.age * 0.37 + ph * 1.7 + s * 6.0) * 0.25)
						* s * s * H * 0.16);

				double lean = s * s * H * 0.06;
				double side = Math.sin(c.age * 0.21 + ph * 2.0 + s * 4.0) * 0.05 * s * H;
				Vec3 ctr = base.m_82549_(c.UP.m_82490_(s * H))
						.m_82549_(out.m_82490_(sw + lean))
						.m_82549_(tan.m_82490_(side));
				double half = W * 0.5;
				L[j] = ctr.m_82546_(tan.m_82490_(half));
				Rt[j] = ctr.m_82549_(tan.m_82490_(half));
			}
			// The frame selects a 64-texel-wide column inside a 96-texel-tall strip. Frame 3 gives
			// u 192.5..255.5, so frame must stay in 0..3.
			float u0 = frame * 64 + 0.5F, u1 = frame * 64 + 63.5F;
			float vBot = 95.5F, vTop = 0.5F;
			for (int j = 0; j < SEG; j++) {
				float v0 = vBot + (vTop - vBot) * (j / (float) SEG);
				float v1 = vBot + (vTop - vBot) * ((j + 1) / (float) SEG);
				float fa = (float) Math.min(1.0, alpha);
				quad2(c, L[j], Rt[j], Rt[j + 1], L[j + 1], u0, u1, v0, v1, r, g, b, fa);
			}
		}

		/** Отложить язык до сортировки. Аргументы — как у {@link #tongue}. */
		private static void queue(Ctx c, Vec3 base, Vec3 tan, Vec3 out, double H, double W, int frame,
			double ph, double alpha, float r, float g, float b) {
				Flame f = new Flame();
				f.base = base;
				f.tan = tan;
				f.out = out;
				f.H = H;
				f.W = W;
				f.frame = frame;
				f.ph = ph;
				f.alpha = alpha;
				f.r = r;
				f.g = g;
				f.b = b;
				// This is the squared distance to a point 40% up the tongue; squaring keeps the
				// ordering unchanged.
				f.dist = base.m_82549_(c.UP.m_82490_(H * 0.4)).m_82546_(c.camPos).m_82556_();
				c.flames.add(f);
		}

		/** Отсортировать и отрисовать очередь: дальние — первыми, тогда каждый следующий идёт поверх. */
		private static void drawFlames(Ctx c) {
			c.flames.clear();
			drawWall(c);
			drawPillars(c);
			// Sorted by descending distance, so the farthest tongue is drawn first.
			c.flames.sort((x, y) -> Double.compare(y.dist, x.dist));
			for (Flame f : c.flames) {
				tongue(c, f.base, f.tan, f.out, f.H, f.W, f.frame, f.ph, f.alpha, f.r, f.g, f.b);
			}
		}

		/** Выжженное пятно под кольцом. */
		private static void drawScorch(Ctx c) {
			// The ring radius covers 76% of the half-size: R = 3 gives half ≈ 3.95.
			double half = c.R / 0.76;
			disc(c, 0.03, half, c.phase, SCORCH, 1.0f, 1.0f, 1.0f,
				Math.min(1.0, c.age / 10.0) * c.dying * 0.95);
		}

		private static void drawGlow(Ctx c) {
			double half = c.R / 0.76;
			// пульсация яркости и медленное вращение
			double pulse = 0.78 + 0.22 * Math.sin(c.age * 0.15);
			double a = Math.min(1.0, c.age / 8.0) * c.dying * pulse;
			disc(c, 0.045, half, c.phase + c.age * 0.012, GLOW, 1.0f, 1.0f, 1.0f, a);
			disc(c, 0.05, c.R * 1.15, 0, HALO, 1.0f, 0.8f, 0.5f, 0.10 * c.grow * c.dying * (0.80 + 0.20 * Math.sin(c.age * 0.23)));
		}

		/** Бледный светящийся занавес по окружности кольца. */
		private static void drawCurtain(Ctx c) {
			final int n = 64;
			// While dying, the height shrinks toward 40%, not to zero. The early return only cuts
			// in during the first growth ticks.
			double h = 3.0 * c.grow * (0.40 + 0.60 * c.dying);
			double r = c.R * (0.60 + 0.40 * c.grow);
			if (h < 0.1) {
				return;
			}

			// очень бледный
			float a = (float) (0.16 * c.dying * c.grow);
			for (int i = 0; i < n; i++) {
				double a0 = i * TAU / n;
				double a1 = (i + 1) * TAU / n;
				double fl = 0.85 + 0.15 * Math.sin(c.age * 0.30 + i * 1.3);
				Vec3 b0 = new Vec3(Math.cos(a0) * r, 0.02, Math.sin(a0) * r);
				Vec3 b1 = new Vec3(Math.cos(a1) * r, 0.02, Math.sin(a1) * r);
				Vec3 t0 = b0.m_82549_(new Vec3(0, h * fl, 0));
				Vec3 t1 = b1.m_82549_(new Vec3(0, h * fl, 0));
				regionQuad(c, b0, b1, t1, t0, CURTAIN, 1.0f, 1.0f, 1.0f, a);
			}
		}

		/** Стена пламени — три слоя языков по окружности кольца. */
		private static void drawWall(Ctx c) {
			// There is about one tongue per 0.85 of circumference, with at least 18. R = 4 gives
			// 2π·4/0.85 ≈ 29.6, which rounds to 30.
			int n = Math.max(18, (int) Math.round(TAU * c.R / 0.85));
			for (int layer = 0; layer < 3; layer++) {
				// The three layers sit at radius offsets -0.28, 0 and +0.28.
				double off = (layer - 1) * 0.28;
				for (int i = 0; i < n; i++) {
					double r1 = rnd(c.seed, i, layer * 7 + 1);
					double r2 = rnd(c.seed, i, layer * 7 + 2);
					double r3 = rnd(c.seed, i, layer * 7 + 3);

					// ленивый шаг + шум: стена не делится на равные бусины
					double a = (i + layer * 0.33 + (r1 - 0.5) * 0.40) * TAU / n;

					// фронт разгорания ползёт по кругу — огонь не зажигается разом
					double delay = (a / TAU) * 9.0 + r2 * 3.0;
					double gr = Mth.m_14008_((c.age - delay) / 9.0, 0.0, 1.0);
					gr = 1.0 - Math.pow(1.0 - gr, 3.0);
					// A tongue whose ignition delay has not yet passed is skipped.
					if (gr <= 0) {
						continue;
					}

					// мерцание высоты
					double flick = 1.0 + 0.16 * Math.sin(c.age * 0.33 + r3 * 20.0) + 0.08 * Math.sin(c.age * 0.71 + r1 * 30.0);
					double H = (1.6 + 1.5 * r2) * flick * gr * (0.30 + 0.70 * c.dying);
					double W = 0.85 + 0.75 * r3;
					double rad = c.R + off + (r1 - 0.5) * 0.18;

					Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
					Vec3 tan = new Vec3(-Math.sin(a), 0, Math.cos(a));
					// The & 3 keeps the frame in 0..3; age is never negative here.
					int frame = (int) (c.age * 0.28 + i * 1.7 + layer * 1.3) & 3;
					float tr = 1.0f;
					float tg = (float) (0.72 + 0.22 * r1);
					float tb = (float) (0.46 + 0.26 * r3);
					// Alpha follows sqrt(dying), so tongues fade more slowly than the ground glow.
					queue(c, out.m_82490_(rad), tan, out, H, W, frame,
						r1 * 30.0 + layer, (0.80 + 0.18 * r2) * Math.sqrt(c.dying), tr, tg, tb);
				}
			}
		}

		/** Шесть высоких столпов пламени на границе кольца. */
		private static void drawPillars(Ctx c) {
			for (int k = 0; k < 6; k++) {
				double a = c.phase + k * TAU / 6.0;
				double delay = 4.0 + k * 1.2;
				double gr = Mth.m_14008_((c.age - delay) / 12.0, 0.0, 1.0);
				gr = 1.0 - Math.pow(1.0 - gr, 3.0);
				if (gr <= 0) {
					continue;
				}

				double flick = 1.0 + 0.12 * Math.sin(c.age * 0.27 + k * 2.0);
				double H = 4.2 * gr * flick * (0.25 + 0.75 * c.dying);
				Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
				Vec3 tan = new Vec3(-Math.sin(a), 0, Math.cos(a));
				// столп стоит на границе кольца
				Vec3 base = out.m_82490_(c.R);
				int frame = (int) (c.age * 0.22 + k) & 3;
				double al = 0.85 * Math.sqrt(c.dying);
				// два перпендикулярных языка — крестом
				queue(c, base, tan, out, H, 1.6, frame, k * 3.1, al, 1.0f, 0.78f, 0.52f);
				// Here out serves as the tangent, so this tongue is perpendicular to the first.
				// Because + binds tighter than &, the frame is (frame + 2) & 3.
				queue(c, base, out, tan.m_82490_(-1), H, 1.6, frame + 2 & 3, k * 3.1 + 1.7,
					al, 1.0f, 0.78f, 0.52f);
			}
		}

		/** Искры/угольки и оранжевые «бассейны» на земле. */
		private static void drawEmbers(Ctx c) {
			int n = 70;
			for (int i = 0; i < n; i++) {
				double t0 = rnd(c.seed, i, 61);
				double speed = 0.010 + 0.012 * rnd(c.seed, i, 62);
				// Each ember cycles ph through [0, 1). Speed 0.010..0.022 per tick gives a cycle
				// of roughly 45..100 ticks.
				double ph = (t0 + c.age * speed) % 1.0;
				double a = rnd(c.seed, i, 63) * TAU;
				// Every 4th ember starts inside the ring and every 5th is tinted blue. Index 0,
				// 20, 40 and 60 are both.
				boolean inside = (i % 4) == 0;
				double rr = inside
						? (c.R * 0.90 * rnd(c.seed, i, 64))
						: (c.R + (rnd(c.seed, i, 64) - 0.5) * 1.2);
				// Height rises linearly with ph while alpha and size fall, so embers fade as they
				// climb.
				double y = ph * ((inside ? 2.4 : 3.8) + rnd(c.seed, i, 65) * 1.5);
				double dx = Math.sin(c.age * 0.07 + i) * 0.25;
				double dz = Math.cos(c.age * 0.06 + i * 1.3) * 0.25;
				double size = 0.17 * (1.0 - ph * 0.7) * (0.6 + 0.8 * rnd(c.seed, i, 66));
				double al = Math.pow(1.0 - ph, 0.7) * c.grow * c.dying;
				boolean soul = (i % 5) == 0;
				Vec3 p = new Vec3(Math.cos(a) * rr + dx, y + 0.1, Math.sin(a) * rr + dz);
				sprite(c, p, size, EMBER, soul ? 0.35f : 1.0f, soul ? 0.85f : 1.0f, 1.0f, al);
			}
			int pools = 24;
			for (int i = 0; i < pools; i++) {
				double a = i * TAU / pools;
				double pulse = 0.7 + 0.3 * Math.sin(c.age * 0.20 + i * 1.9);
				sprite(c, new Vec3(Math.cos(a) * c.R, 0.45, Math.sin(a) * c.R),
						2.1, HALO, 1.0f, 0.75f, 0.45f, 0.09 * pulse * c.grow * c.dying);
			}
		}

	}
}
