package net.mcreator.vampire.client;

import net.minecraft.client.Minecraft;

/**
 * Client-side launcher for the trait rolling screen.
 */
public class TraitRollClient {

    /** Open the trait rolling screen if a player is present. */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player nothing opens.
        if (mc.f_91074_ != null) {
            mc.m_91152_(new TraitRollScreen());
        }
    }
}
