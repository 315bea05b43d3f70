/*
 * Opens the Dark Grimoire screen on the client, building its menu from the received packet's
 * magic, corruption and status fields over the local player's inventory.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.mcreator.vampire.network.DarkGrimoirePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DarkGrimoireClient {
	public static void open(DarkGrimoirePacket pkt) {
		Minecraft mc = Minecraft.m_91087_();
		// Without a local player there is no inventory to build on, so nothing opens.
		if (mc.f_91074_ == null)
			return;
		// Container id 0 is used because the menu is created locally from packet data.
		DarkGrimoireMenu menu = DarkGrimoireMenu.fromPacket(0, mc.f_91074_.m_150109_(), pkt.magicBar, pkt.magicBarMax, pkt.magicType, pkt.corruption, pkt.isSiphoner,
				pkt.isOnDarkCycle);
		mc.m_91152_(new DarkGrimoireScreen(menu, mc.f_91074_.m_150109_(), Component.m_237113_("Dark Grimoire")));
	}
}
