/*
 * Renders VampireEntityEntity using a ModelvampireModel baked from its layer location, a single
 * texture and a 0.5 shadow radius passed to MobRenderer.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.ModelvampireModel;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VampireEntityRenderer
extends MobRenderer<VampireEntityEntity, ModelvampireModel<VampireEntityEntity>> {
    public VampireEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelvampireModel(context.m_174023_(ModelvampireModel.LAYER_LOCATION)), 0.5f);
    }

    /**
     * Every vampire entity gets the same texture; the ResourceLocation is recreated on each call.
     */
    public ResourceLocation m_5478_(VampireEntityEntity entity) {
        return new ResourceLocation("vampire:textures/entities/vampireentitytexture.png");
    }
}
