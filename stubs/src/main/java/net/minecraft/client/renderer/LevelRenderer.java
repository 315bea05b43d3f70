// Stand-in for Minecraft 1.20.1's LevelRenderer: only the members this mod calls; the packed light of a position from the level's sky and block light, and Forge's stage events of a level render, drawing nothing.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class LevelRenderer {
	public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
		int sky = level.m_45517_(LightLayer.SKY, pos);
		int block = level.m_45517_(LightLayer.BLOCK, pos);
		return sky << 20 | block << 4;
	}

	/** Host side, as vanilla's renderLevel: Forge's RenderLevelStageEvent at the one stage the stand-in has, AFTER_PARTICLES (render tick 0: no tick count here). */
	public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projectionMatrix) {
		MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, this, poseStack, projectionMatrix, 0, partialTick, camera));
	}
}
