/*
 * Draws the syringe item through GeckoLib with AugistinesyringeItemModel, and replaces the render
 * type with one built from the model's texture location alone.
 */
package net.mcreator.vampire.item.renderer;

import net.mcreator.vampire.item.AugistinesyringeItem;
import net.mcreator.vampire.item.model.AugistinesyringeItemModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AugistinesyringeItemRenderer extends GeoItemRenderer<AugistinesyringeItem> {
	public AugistinesyringeItemRenderer() {
		super(new AugistinesyringeItemModel());
	}

	@Override
	public RenderType getRenderType(AugistinesyringeItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// The texture, buffer source and partial tick passed in are not used; the texture comes
		// from getTextureLocation instead.
		return RenderType.m_110473_(getTextureLocation(animatable));
	}
}
