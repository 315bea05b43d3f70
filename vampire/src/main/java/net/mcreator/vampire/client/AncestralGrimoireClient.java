/*
 * Opens the Ancestral Grimoire screen on the client from the values in a received packet, wrapping
 * them in a menu built over the local player's inventory.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.AncestralGrimoireMenu;
import net.mcreator.vampire.network.AncestralGrimoirePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AncestralGrimoireClient {
    public static void open(AncestralGrimoirePacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // There is no local player before joining a world, so the packet is dropped and no screen
        // opens.
        if (mc.f_91074_ == null)
            return;
        // The menu is built locally with container id 0 and takes its state only from the packet
        // fields.
        AncestralGrimoireMenu menu = AncestralGrimoireMenu.fromPacket(0, mc.f_91074_.m_150109_(), pkt.magicBar,
                pkt.magicBarMax, pkt.magicType, pkt.spiritCount, pkt.isAncestralLocked);
        mc.m_91152_(new AncestralGrimoireScreen(menu, mc.f_91074_.m_150109_(), Component.m_237113_("Ancestral Grimoire")));
    }
}
