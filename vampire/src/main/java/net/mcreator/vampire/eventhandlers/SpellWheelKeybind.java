/*
 * Sets up the spell wheel in three steps. Mod-bus common setup queues SpellWheelNetwork.register
 * as main-thread work, and on clients the OPEN_WHEEL key mapping is registered with the game. At
 * the end of each client tick, that key is polled and a SpellWheelScreen is opened when f_91080_
 * is null.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public class SpellWheelKeybind {

	// Default bind: Comma (,) — opens the spell wheel
	public static KeyMapping OPEN_WHEEL = new KeyMapping(
		"key.vampire.open_spell_wheel", InputConstants.Type.KEYSYM,
		InputConstants.KEY_COMMA, "key.categories.vampire"
	);

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModBusEvents {
		// Register the spell-wheel network channel during common setup.
		@SubscribeEvent
		public static void commonSetup(FMLCommonSetupEvent event) {
			event.enqueueWork(SpellWheelNetwork::register);
		}
	}

	/**
	 * Client-only MOD-bus handlers, so the server never loads key-mapping classes.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientModBusEvents {
		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			event.register(OPEN_WHEEL);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onKey(TickEvent.ClientTickEvent event) {
			// Client ticks fire in both the START and END phases, so filtering to END handles each
			// tick once.
			if (event.phase != TickEvent.Phase.END) return;

			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null) return;

			// The loop repeats while m_90859_ returns true. Because of the null check inside,
			// further iterations open nothing once a screen has been set.
			while (OPEN_WHEEL.m_90859_()) {
				// Avoid stacking multiple screens
				if (mc.f_91080_ == null) {
					mc.m_91152_(new SpellWheelScreen());
				}
			}
		}
	}
}
