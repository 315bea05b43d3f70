// Stand-in for Minecraft 1.20.1's ItemRenderer: only named by EntityRendererProvider.Context; it draws nothing.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
