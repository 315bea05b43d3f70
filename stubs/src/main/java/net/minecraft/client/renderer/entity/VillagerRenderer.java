// Stand-in for Minecraft 1.20.1's VillagerRenderer: only what the host needs to draw a villager; it draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends MobRenderer<Villager, VillagerModel<Villager>> {
	private static final ResourceLocation VILLAGER_BASE_SKIN = new ResourceLocation("textures/entity/villager/villager.png");

	public VillagerRenderer(EntityRendererProvider.Context context) {
		super(context, new VillagerModel<>(), 0.5F);
	}

	@Override
	public ResourceLocation m_5478_(Villager villager) {
		return VILLAGER_BASE_SKIN;
	}
}
