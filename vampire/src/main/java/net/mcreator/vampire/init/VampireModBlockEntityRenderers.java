/*
 * Registers the vampire coffin's block entity renderer, only on the client and on the mod event
 * bus, so that coffin block entities get drawn.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.renderer.VampireCoffinTileRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VampireModBlockEntityRenderers {
	@SubscribeEvent
	public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The factory ignores the context it is given and builds a new renderer each time it is
		// called.
		event.registerBlockEntityRenderer(VampireModBlockEntities.VAMPIRE_COFFIN.get(), context -> new VampireCoffinTileRenderer());
	}
}
