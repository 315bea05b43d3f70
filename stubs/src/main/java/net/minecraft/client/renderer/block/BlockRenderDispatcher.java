// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: only named by EntityRendererProvider.Context; it draws nothing.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
