/*
 * Renders placed coffin block entities through GeckoLib. The block model is bound at construction
 * and supplies the geometry, animation and texture for every coffin.
 */
package net.mcreator.vampire.block.renderer;

import net.mcreator.vampire.block.entity.VampireCoffinTileEntity;
import net.mcreator.vampire.block.model.VampireCoffinBlockModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class VampireCoffinTileRenderer extends GeoBlockRenderer<VampireCoffinTileEntity> {
	public VampireCoffinTileRenderer() {
		super(new VampireCoffinBlockModel());
	}

	@Override
	public RenderType getRenderType(VampireCoffinTileEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// Takes the texture from the model via getTextureLocation rather than from the texture
		// argument, so the render type always matches the model's texture.
		return RenderType.m_110473_(getTextureLocation(animatable));
	}
}
