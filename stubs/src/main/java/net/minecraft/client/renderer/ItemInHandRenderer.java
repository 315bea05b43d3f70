// Stand-in for Minecraft 1.20.1's ItemInHandRenderer: only named by EntityRendererProvider.Context; it draws nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
