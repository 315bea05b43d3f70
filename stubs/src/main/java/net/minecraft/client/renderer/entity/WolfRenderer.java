// Stand-in for Minecraft 1.20.1's WolfRenderer: only the members this mod calls; it draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

public class WolfRenderer extends MobRenderer<Wolf, WolfModel<Wolf>> {
	private static final ResourceLocation WOLF_LOCATION = new ResourceLocation("textures/entity/wolf/wolf.png");
	private static final ResourceLocation WOLF_TAME_LOCATION = new ResourceLocation("textures/entity/wolf/wolf_tame.png");

	public WolfRenderer(EntityRendererProvider.Context context) {
		super(context, new WolfModel<>(), 0.5F);
	}

	@Override
	public ResourceLocation m_5478_(Wolf wolf) {
		// Vanilla also picks an angry texture for angry untamed wolves; none here.
		return wolf.isTame() ? WOLF_TAME_LOCATION : WOLF_LOCATION;
	}
}
