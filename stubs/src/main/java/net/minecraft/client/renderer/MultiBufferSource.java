// Stand-in for Minecraft 1.20.1's MultiBufferSource: only the members this mod calls; its buffers accept vertices and draw nothing.
package net.minecraft.client.renderer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	VertexConsumer m_6299_(RenderType type);

	class BufferSource implements MultiBufferSource {
		private int vertices;

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return new Sink();
		}

		public void m_109911_() {
		}

		/** How many vertices were handed to this source so far (stand-in helper). */
		public int vertexCount() {
			return vertices;
		}

		private final class Sink implements VertexConsumer {
			public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
				return this;
			}

			public VertexConsumer m_85950_(float r, float g, float b, float a) {
				return this;
			}

			public VertexConsumer m_7421_(float u, float v) {
				return this;
			}

			public VertexConsumer m_86008_(int overlay) {
				return this;
			}

			public VertexConsumer m_85969_(int light) {
				return this;
			}

			public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
				return this;
			}

			public void m_5752_() {
				vertices++;
			}
		}
	}
}
