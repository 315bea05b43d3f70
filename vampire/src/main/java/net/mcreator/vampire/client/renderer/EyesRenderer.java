/*
 * Draws EyesEntity with a ModelVampireEyesNormal baked from that model's own LAYER_LOCATION and a
 * 0.5 shadow radius.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.ModelVampireEyesNormal;
import net.mcreator.vampire.entity.EyesEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class EyesRenderer extends MobRenderer<EyesEntity, ModelVampireEyesNormal<EyesEntity>> {
	public EyesRenderer(EntityRendererProvider.Context context) {
		super(context, new ModelVampireEyesNormal<>(context.m_174023_(ModelVampireEyesNormal.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation m_5478_(EyesEntity entity) {
		// A new location is built per call, but it is the same image for every entity whatever its
		// state.
		return new ResourceLocation("vampire:textures/entities/eyes.png");
	}
}
