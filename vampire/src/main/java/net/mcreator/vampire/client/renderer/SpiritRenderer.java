/*
 * Renders SpiritEntity with ModelAnscestralSpirit and gives each entity one of six textures chosen
 * from the hash of m_20148_(). The same entity keeps the same texture from frame to frame as long
 * as that hash does not change.
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.client.model.ModelAnscestralSpirit;
import net.mcreator.vampire.entity.SpiritEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SpiritRenderer
extends MobRenderer<SpiritEntity, ModelAnscestralSpirit<SpiritEntity>> {
    /**
     * The index computed in m_5478_ maps into this array, so reordering or resizing it changes the
     * texture that existing spirits show.
     */
    private static final ResourceLocation[] SPIRIT_TEXTURES = new ResourceLocation[]{new ResourceLocation("vampire:textures/entities/soul_ash.png"), new ResourceLocation("vampire:textures/entities/violet_wraith.png"), new ResourceLocation("vampire:textures/entities/ember_shade.png"), new ResourceLocation("vampire:textures/entities/verdant_specter.png"), new ResourceLocation("vampire:textures/entities/void_wisp.png"), new ResourceLocation("vampire:textures/entities/grave_frost.png")};

    public SpiritRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelAnscestralSpirit(context.m_174023_(ModelAnscestralSpirit.LAYER_LOCATION)), 0.5f);
    }

    public ResourceLocation m_5478_(SpiritEntity entity) {
        // floorMod keeps the index between 0 and 5 even for a negative hash: -7 gives 5, whereas
        // -7 % 6 would give -1 and fail the array access.
        int index = Math.floorMod(entity.m_20148_().hashCode(), SPIRIT_TEXTURES.length);
        return SPIRIT_TEXTURES[index];
    }
}
