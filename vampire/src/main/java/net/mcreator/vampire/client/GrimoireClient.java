/*
 * Opens the Grimoire screen on the client from values passed as plain arguments, building a menu
 * over the local player's inventory with container id 0. Nothing opens while there is no local
 * player.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.GrimoireMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GrimoireClient {
	public static void open(int witchLevel, double magicBar, double magicBarMax, String boundSpell, String lastCastSpell, boolean isSiphoner, boolean isNaturesReject,
			boolean isDoppleganger, boolean isTwin, boolean hasLycanthropy, boolean hasSunwho) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null)
			return;
		GrimoireMenu menu = GrimoireMenu.fromPacket(0, mc.f_91074_.m_150109_(), witchLevel, magicBar, magicBarMax, boundSpell, lastCastSpell, isSiphoner, isNaturesReject,
				isDoppleganger, isTwin, hasLycanthropy, hasSunwho);
		mc.m_91152_(new GrimoireScreen(menu, mc.f_91074_.m_150109_(), Component.m_237113_("The Grimoire")));
	}
}
