/*
 * Renders DesicationEntityEntity with a Modeldesication model baked from its layer location and
 * one fixed texture, passing 0.5 to MobRenderer as the shadow radius.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.Modeldesication;
import net.mcreator.vampire.entity.DesicationEntityEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DesicationEntityRenderer
extends MobRenderer<DesicationEntityEntity, Modeldesication<DesicationEntityEntity>> {
    public DesicationEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new Modeldesication(context.m_174023_(Modeldesication.LAYER_LOCATION)), 0.5f);
    }

    /**
     * A new ResourceLocation is built on every call, and every entity of this type gets the same
     * texture.
     */
    public ResourceLocation m_5478_(DesicationEntityEntity entity) {
        return new ResourceLocation("vampire:textures/entities/desicationtexture.png");
    }
}
