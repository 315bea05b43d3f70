/*
 * Binds a renderer factory to each of the six entity types from VampireModEntities, on the client
 * only. Limiting the subscriber to Dist.CLIENT keeps renderer classes from loading on a dedicated
 * server, and get() is safe because the renderer event fires after the entity registry is filled.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.renderer.DesicationEntityRenderer;
import net.mcreator.vampire.client.renderer.EyesRenderer;
import net.mcreator.vampire.client.renderer.RingleftRenderer;
import net.mcreator.vampire.client.renderer.SiphonRenderer;
import net.mcreator.vampire.client.renderer.SpiritRenderer;
import net.mcreator.vampire.client.renderer.VampireEntityRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VampireModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each constructor reference is stored as a factory and called later with the render
		// context. A type left out of this list has no renderer.
		event.registerEntityRenderer(VampireModEntities.EYES.get(), EyesRenderer::new);
		event.registerEntityRenderer(VampireModEntities.RINGLEFT.get(), RingleftRenderer::new);
		event.registerEntityRenderer(VampireModEntities.SIPHON.get(), SiphonRenderer::new);
		event.registerEntityRenderer(VampireModEntities.DESICATION_ENTITY.get(), DesicationEntityRenderer::new);
		event.registerEntityRenderer(VampireModEntities.VAMPIRE_ENTITY.get(), VampireEntityRenderer::new);
		event.registerEntityRenderer(VampireModEntities.SPIRIT.get(), SpiritRenderer::new);
	}
}
