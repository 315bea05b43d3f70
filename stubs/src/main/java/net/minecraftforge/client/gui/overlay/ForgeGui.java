// Stand-in for Forge 47's ForgeGui: renders the registered HUD overlays into a GuiGraphics (which records their text).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui extends Gui {
	public ForgeGui(Minecraft mc) {
		super(mc);
	}

	public Minecraft getMinecraft() {
		return this.minecraft;
	}

	public void render(GuiGraphics guiGraphics, float partialTick) {
		int w = this.minecraft.m_91268_().m_85445_();
		int h = this.minecraft.m_91268_().m_85446_();
		for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays())
			overlay.overlay().render(this, guiGraphics, partialTick, w, h);
	}
}
