// Stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher: a declaration only, nothing is drawn.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
