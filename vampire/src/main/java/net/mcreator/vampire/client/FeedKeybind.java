package net.mcreator.vampire.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.vampire.network.FeedKeyPacket;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hold to feed: the server is told each time the key goes down or up, and bites while it is held.
 */
public class FeedKeybind {

	// Default bind: V — hold to feed
	public static KeyMapping FEED = new KeyMapping(
		"key.vampire.feed", InputConstants.Type.KEYSYM,
		InputConstants.KEY_V, "key.categories.vampire"
	);

	// Last state sent, so a packet goes out only on a change.
	private static boolean held = false;

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ModBusEvents {
		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			event.register(FEED);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onKey(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END) return;
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null) return;

			boolean down = mc.f_91080_ == null && FEED.m_90857_();
			if (down != held) {
				held = down;
				FeedKeyPacket.sendToServer(down);
			}
		}
	}
}
