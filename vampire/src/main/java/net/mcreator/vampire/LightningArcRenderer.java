/*
 * Keeps one static list of arcs, each stored with the wall-clock time it arrived; addArc appends
 * to it, and onRenderLevel prunes it and draws it. At the stage after particles, expired arcs are
 * removed first, so every arc left has an age from 0 to ARC_LIFE_MS. Each segment then gets a wide
 * dim strip under a narrow full-strength one, and both are scaled by the arc's remaining life.
 */
package net.mcreator.vampire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

/**
 * CLIENT-ONLY: draws the lightning arcs LightningArcPacket brings (lecutio). Each arc is a
 * polyline drawn as camera-facing glowing strips, and fades out over ARC_LIFE_MS.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
public class LightningArcRenderer {
	/**
	 * At 250 ms old an arc's alpha is 1 - 250/500 = 0.5; once it is more than 500 ms old it is
	 * removed.
	 */
	private static final long ARC_LIFE_MS = 500;
	private static final float HALF_WIDTH = 0.06f;

	private record Arc(List<Vec3> points, long born) {}

	private static final List<Arc> ARCS = new ArrayList<>();

	/** Called on the client main thread by LightningArcPacket. */
	public static void addArc(List<Vec3> points) {
		// A single point forms no segment, so it is ignored; the stored copy cannot change
		// afterwards.
		if (points.size() >= 2)
			ARCS.add(new Arc(List.copyOf(points), System.currentTimeMillis()));
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		long now = System.currentTimeMillis();
		// An arc exactly ARC_LIFE_MS old survives this frame and is drawn with alpha 0.
		ARCS.removeIf(a -> now - a.born > ARC_LIFE_MS);
		if (ARCS.isEmpty())
			return;
		Vec3 cam = event.getCamera().m_90583_();
		PoseStack pose = event.getPoseStack();
		Matrix4f m = pose.m_85850_().m_252922_();
		MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
		VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
		for (Arc arc : ARCS) {
			float alpha = 1f - (now - arc.born) / (float) ARC_LIFE_MS;
			for (int i = 0; i + 1 < arc.points.size(); i++) {
				Vec3 a = arc.points.get(i).m_82546_(cam), b = arc.points.get(i + 1).m_82546_(cam);
				// The strip's width lies across both the segment and the line of sight to it.
				Vec3 side = b.m_82546_(a).m_82537_(a.m_82549_(b).m_82490_(0.5)).m_82541_();
				// Glow strip: three times as wide, at 35% of the arc's alpha.
				strip(vc, m, a, b, side.m_82490_(HALF_WIDTH * 3), 0.35f * alpha);
				strip(vc, m, a, b, side.m_82490_(HALF_WIDTH), alpha);
			}
		}
		buffers.m_109911_();
	}

	private static void strip(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 side, float alpha) {
		vertex(vc, m, a.m_82549_(side), alpha);
		vertex(vc, m, a.m_82546_(side), alpha);
		vertex(vc, m, b.m_82546_(side), alpha);
		vertex(vc, m, b.m_82549_(side), alpha);
	}

	private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float alpha) {
		// Every vertex gets the same fixed pale blue; only alpha varies.
		vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(0.75f, 0.85f, 1.0f, alpha).m_5752_();
	}
}
