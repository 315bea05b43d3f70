// Stand-in for Forge 47's RenderLevelStageEvent: only the members this mod calls, plain behaviour.
package net.minecraftforge.client.event;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
	private final Stage stage;
	private final LevelRenderer levelRenderer;
	private final PoseStack poseStack;
	private final Matrix4f projectionMatrix;
	private final int renderTick;
	private final float partialTick;
	private final Camera camera;

	public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, Matrix4f projectionMatrix, int renderTick, float partialTick, Camera camera) {
		this.stage = stage;
		this.levelRenderer = levelRenderer;
		this.poseStack = poseStack;
		this.projectionMatrix = projectionMatrix;
		this.renderTick = renderTick;
		this.partialTick = partialTick;
		this.camera = camera;
	}

	public Stage getStage() {
		return stage;
	}

	public LevelRenderer getLevelRenderer() {
		return levelRenderer;
	}

	public PoseStack getPoseStack() {
		return poseStack;
	}

	public Matrix4f getProjectionMatrix() {
		return projectionMatrix;
	}

	public int getRenderTick() {
		return renderTick;
	}

	public float getPartialTick() {
		return partialTick;
	}

	public Camera getCamera() {
		return camera;
	}

	public static class Stage {
		/**
		 * AFTER_PARTICLES is the only stage in this stub, while Forge's Stage defines many more.
		 */
		public static final Stage AFTER_PARTICLES = new Stage("after_particles");

		private final String name;

		private Stage(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
