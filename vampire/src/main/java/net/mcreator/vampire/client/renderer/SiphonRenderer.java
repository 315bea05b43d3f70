/*
 * Draws SiphonEntity with a Modelsiphonarm baked from that model's own LAYER_LOCATION and a 0.5
 * shadow radius.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.Modelsiphonarm;
import net.mcreator.vampire.entity.SiphonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SiphonRenderer extends MobRenderer<SiphonEntity, Modelsiphonarm<SiphonEntity>> {
	public SiphonRenderer(EntityRendererProvider.Context context) {
		super(context, new Modelsiphonarm<>(context.m_174023_(Modelsiphonarm.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation m_5478_(SiphonEntity entity) {
		// A new location is built per call, but it is the same image for every entity whatever its
		// state.
		return new ResourceLocation("vampire:textures/entities/siphon.png");
	}
}
