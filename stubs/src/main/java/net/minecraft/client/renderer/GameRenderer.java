// Stand-in for Minecraft 1.20.1's GameRenderer: only the members this mod calls; it holds the main camera, posts Forge's hand events and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
	private final Camera mainCamera = new Camera();

	public Camera m_109153_() {
		return mainCamera;
	}

	/** Host side, as vanilla's renderItemInHand: Forge's RenderHandEvent for the main hand, then the off hand, into the render buffers (no swing or equip animation here). */
	public void renderItemInHand(PoseStack poseStack, float partialTick) {
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		int light = LevelRenderer.m_109541_(mc.f_91073_, player.m_20183_());
		for (InteractionHand hand : InteractionHand.values())
			MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, mc.m_91269_().m_110104_(), light, partialTick, player.m_146909_(), 0f, 0f, player.m_21120_(hand)));
	}
}
