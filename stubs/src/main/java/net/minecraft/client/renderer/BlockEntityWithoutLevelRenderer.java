// Stand-in for Minecraft 1.20.1's BlockEntityWithoutLevelRenderer: a declaration for custom item renderers, drawing nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;

public class BlockEntityWithoutLevelRenderer {
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
	private final EntityModelSet entityModelSet;

	public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
		this.blockEntityRenderDispatcher = dispatcher;
		this.entityModelSet = modelSet;
	}
}
