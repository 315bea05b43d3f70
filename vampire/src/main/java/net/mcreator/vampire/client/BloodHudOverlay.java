/*
 * Draws a small HUD box with the vampire level, a blood bar and blood/max, taken from the last
 * BloodHudPacket. update copies the packet's fields into static state. render reads that state
 * every frame and is registered above all other overlays as blood_bar. The fields start at
 * 0/false, so nothing is drawn until a packet arrives with vampire set.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.network.BloodHudPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Blood bar HUD, bottom left beside the hotbar: vampire level, a bar and blood / max, as
 * BloodHudPacket last sent them. Drawn only while the packet says vampire.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = { Dist.CLIENT })
public class BloodHudOverlay {

	private static final int BAR_W = 48;
	private static final int BAR_H = 5;
	private static final int PAD_W = 5;
	private static final int GAP = 4;
	private static final int BOX_H = 13;
	// Left of the hotbar and of the offhand slot.
	private static final int HOTBAR_HALF = 91;
	private static final int OFFHAND_SAFE = 34;

	private static final int C_BG = 0xE0100018;
	private static final int C_BAR_EDGE = 0xFF000000;
	private static final int C_BAR_BG = 0xFF05000C;
	private static final int C_FILL = 0xFFC8102A;
	private static final int C_TEXT = 0xFFFF8080;
	private static final int C_LEVEL = 0xFFFFD060;

	// Static and shared by update and render, so one set of values serves the whole client; each
	// packet replaces all five values at once.
	private static double blood, maxBlood, level;
	private static boolean bloodless, vampire;

	public static void update(BloodHudPacket p) {
		blood = p.blood;
		maxBlood = p.maxBlood;
		bloodless = p.bloodless;
		level = p.level;
		vampire = p.vampire;
	}

	private static void render(ForgeGui gui, GuiGraphics g, float pt, int sw, int sh) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !vampire) return;

		String lvl = "\u2726" + (int) level;
		// When bloodless is set, a fixed marker replaces the numbers, but the bar below still
		// fills from blood/maxBlood.
		String txt = bloodless ? "\u00D7\u00D7" : (int) blood + "/" + (int) maxBlood;
		// The bar narrows (down to 8) so the box fits left of the offhand slot on a narrow screen.
		int textW = PAD_W + mc.f_91062_.m_92895_(lvl) + GAP + GAP + mc.f_91062_.m_92895_(txt) + PAD_W;
		// The bar gets whatever room is left between the screen's left side and the offhand gap,
		// capped at 48 and floored at 8. Example with sw 480 and textW 58: 240-91-34-2-58 = 55, so
		// barW is 48. With sw 320: 160-127-58 = -25, so barW is 8.
		int barW = Math.max(8, Math.min(BAR_W, sw / 2 - HOTBAR_HALF - OFFHAND_SAFE - 2 - textW));
		int boxW = textW + barW;
		// The box's right edge sits OFFHAND_SAFE px left of the hotbar's left edge (sw/2 - 91).
		// The 2 px clamp keeps its left edge on screen, so on a very narrow screen the box is
		// pinned at x 2.
		int x = Math.max(2, sw / 2 - HOTBAR_HALF - OFFHAND_SAFE - boxW);
		int y = sh - 2 - BOX_H;
		g.m_280509_(x, y, x + boxW, y + BOX_H, C_BG);

		int cx = x + PAD_W;
		g.m_280056_(mc.f_91062_, lvl, cx, y + 3, C_LEVEL, true);
		cx += mc.f_91062_.m_92895_(lvl) + GAP;
		int barY = y + 4;
		g.m_280509_(cx, barY, cx + barW, barY + BAR_H, C_BAR_EDGE);
		g.m_280509_(cx + 1, barY + 1, cx + barW - 1, barY + BAR_H - 1, C_BAR_BG);
		// The fill spans barW-2 because of the 1 px edge, and the ratio is capped at 1 so blood
		// above max cannot overrun the bar. A maxBlood of 0 gives an empty bar with no division.
		// Example: barW 48, blood 30 of 80 gives round(46 × 0.375) = round(17.25) = 17.
		int fill = maxBlood > 0 ? (int) Math.round((barW - 2) * Math.min(1.0, blood / maxBlood)) : 0;
		if (fill > 0)
			g.m_280509_(cx + 1, barY + 1, cx + 1 + fill, barY + BAR_H - 1, C_FILL);
		cx += barW + GAP;
		g.m_280056_(mc.f_91062_, txt, cx, y + 3, C_TEXT, true);
	}

	@SubscribeEvent
	public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
		// BLOOD_BAR is declared below but is a static field, so it is set when the class
		// initialises, before this handler can run.
		event.registerAboveAll("blood_bar", BLOOD_BAR);
	}

	public static final IGuiOverlay BLOOD_BAR = BloodHudOverlay::render;
}
