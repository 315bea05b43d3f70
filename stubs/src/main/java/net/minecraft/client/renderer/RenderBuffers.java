// Stand-in for Minecraft 1.20.1's RenderBuffers: only the members this mod calls; its buffer source accepts vertices and draws nothing.
package net.minecraft.client.renderer;

public class RenderBuffers {
	private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

	public MultiBufferSource.BufferSource m_110104_() {
		return bufferSource;
	}
}
