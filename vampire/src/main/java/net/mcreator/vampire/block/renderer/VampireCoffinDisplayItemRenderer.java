/*
 * Renders the coffin display item through GeckoLib. The display model is bound once at
 * construction, and from then on the geometry, animation and texture all come from that model.
 */
package net.mcreator.vampire.block.renderer;

import net.mcreator.vampire.block.display.VampireCoffinDisplayItem;
import net.mcreator.vampire.block.model.VampireCoffinDisplayModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class VampireCoffinDisplayItemRenderer extends GeoItemRenderer<VampireCoffinDisplayItem> {
	public VampireCoffinDisplayItemRenderer() {
		super(new VampireCoffinDisplayModel());
	}

	@Override
	public RenderType getRenderType(VampireCoffinDisplayItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// Builds the render type from the model's own texture location and ignores the texture
		// parameter, so the coffin texture is used whatever the caller passes.
		return RenderType.m_110473_(getTextureLocation(animatable));
	}
}
