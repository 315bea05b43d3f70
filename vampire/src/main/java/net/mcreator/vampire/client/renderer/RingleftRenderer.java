/*
 * Draws RingleftEntity with a Modelringleft baked from that model's own LAYER_LOCATION and a 0.5
 * shadow radius.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.Modelringleft;
import net.mcreator.vampire.entity.RingleftEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RingleftRenderer extends MobRenderer<RingleftEntity, Modelringleft<RingleftEntity>> {
	public RingleftRenderer(EntityRendererProvider.Context context) {
		super(context, new Modelringleft<>(context.m_174023_(Modelringleft.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation m_5478_(RingleftEntity entity) {
		// A new location is built per call, but it is the same image for every entity whatever its
		// state.
		return new ResourceLocation("vampire:textures/entities/ringleft.png");
	}
}
