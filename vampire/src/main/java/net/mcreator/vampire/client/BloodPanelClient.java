/*
 * Draws a feeding panel on the HUD from blood and drain values sent by the server. update copies
 * each packet into static fields, and render, registered as an overlay and called every frame,
 * eases displayed copies toward those fields and draws from them. The panel fades in while feeding
 * is true and fades out afterwards, showing the victim, a drain percentage bar, current over
 * maximum blood and a short-lived "+gain" label.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.network.BloodPanelPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BloodPanelClient {
	/**
	 * Latest server values, written only by update and read by the render path.
	 */
	private static double blood, maxBlood, drainFrac;
	private static boolean feeding, sneaky = true, initialised;
	private static String victim = "";
	private static double lastGain;
	private static long lastGainMs;

	/**
	 * Displayed copies that lag the server values; shownBlood starts at -1 to mark it as not yet
	 * set.
	 */
	private static float shownBlood = -1f, shownDrain, feedAlpha;

	public static void update(BloodPanelPacket p) {
		boolean wasFeeding = feeding;
		// A gain is recorded only after the first packet and only for rises of at least 0.5, for
		// example 10 to 12 gives lastGain 2.
		if (initialised && p.vampire && p.blood - blood >= 0.5) {
			lastGain = p.blood - blood;
			lastGainMs = System.currentTimeMillis();
		}
		initialised = true;
		sneaky = p.sneaky;
		blood = p.blood;
		maxBlood = p.maxBlood;
		feeding = p.feeding && p.vampire;
		victim = p.victim;
		// Ratio clamped to 1; a pool of 0 gives 0 instead of dividing by zero, for example drained
		// 6 of pool 8 gives 0.75.
		drainFrac = p.pool > 0 ? Math.min(1, p.drained / p.pool) : 0;
		// When feeding starts, the shown values snap to the new ones so the bars don't ease in
		// from a stale earlier feed.
		if (!wasFeeding && feeding) {
			shownDrain = (float) drainFrac;
			shownBlood = (float) blood;
		}
		// First packet replaces the -1 sentinel so the blood readout doesn't ease up from below
		// zero.
		if (shownBlood < 0)
			shownBlood = (float) blood;
	}

	@SubscribeEvent
	public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
		event.registerAboveAll("blood_feed_panel", BloodPanelClient::render);
	}

	private static void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
		Minecraft mc = Minecraft.m_91087_();
		// Returning here also skips the easing, so shown values pause rather than advance.
		if (mc.f_91074_ == null || mc.f_91066_.f_92062_)
			return;

		// Ease the displayed values towards the latest server values.
		shownBlood += ((float) blood - shownBlood) * 0.25f;
		// Each call moves a fixed fraction of the remaining gap, 30% when sneaky and 50%
		// otherwise, so the drain bar settles faster for open bites.
		shownDrain += ((float) drainFrac - shownDrain) * (sneaky ? 0.30f : 0.50f);

		feedAlpha += ((feeding ? 1f : 0f) - feedAlpha) * 0.25f;
		// Below 0.03 alpha the fading panel is treated as gone and is not drawn.
		if (feedAlpha > 0.03f)
			drawFeedPanel(g, mc.f_91062_, w, h, feedAlpha);
	}

	private static void drawFeedPanel(GuiGraphics g, Font f, int w, int h, float a) {
		final int pw = 132, ph = 46;
		// The panel is centred horizontally and sits 24 pixels below mid-screen, for example a
		// width of 400 gives x = 134.
		int x = (w - pw) / 2, y = h / 2 + 24;
		final int frame = 0xFF000000;
		final int glass = 0xE0160508;
		final int edge = 0xFF5A1018;
		final int raise = 0xFF2A023E;
		final int track = 0xFF2A023E;
		final int white = 0xFFE8C8C8;
		final int crim = 0xFFC8102A;
		g.m_280509_(x - 1, y - 1, x + pw + 1, y + ph + 1, alpha(frame, a));
		g.m_280509_(x, y, x + pw, y + ph, alpha(glass, a));
		g.m_280509_(x, y, x + pw, y + 1, alpha(edge, a));
		g.m_280509_(x, y + ph - 1, x + pw, y + ph, alpha(raise, a));

		// Names longer than 16 characters keep 15 characters plus an ellipsis, so the result stays
		// at 16.
		String who = victim.length() > 16 ? victim.substring(0, 15) + "…" : victim;
		g.m_280056_(f, (sneaky ? "Draining " : "Biting ") + who, x + 6, y + 5,
				alpha(sneaky ? 0xFFE8C8C8 : 0xFFFFE0D0, a), true);
		String pct = (int) (shownDrain * 100) + "%";
		g.m_280056_(f, pct, x + pw - 6 - f.m_92895_(pct), y + 5, alpha(0xFFFF6B6B, a), true);
		int bx = x + 6, bw = pw - 12;
		int by = y + 16, bh = 7;
		g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + bh + 1, alpha(frame, a));
		g.m_280509_(bx, by, bx + bw, by + bh, alpha(track, a));
		float f2 = Math.max(0f, Math.min(1f, shownDrain));
		int fw = Math.round(bw * f2);
		// Pulse the drain bar when it is nearly full.
		float flash = f2 > 0.9f ? (0.7f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 90.0)) : 1f;
		int cTop = sneaky ? 0xFFE01830 : 0xFFFF3B2E;
		int cBot = sneaky ? 0xFF5A0610 : 0xFFA01010;
		if (fw > 0)
			g.m_280024_(bx, by, bx + fw, by + bh, alpha(scale(cTop, flash), a), alpha(scale(cBot, flash), a));
		// Nine one-pixel tick marks divide the bar into tenths.
		for (int i = 1; i < 10; i++) {
			int tx = bx + (bw * i / 10);
			g.m_280509_(tx, by, tx + 1, by + bh, alpha(0x66000000, a));
		}
		drawDroplet(g, x + 11, y + 28, alpha(crim, a), alpha(0xFFFF8A96, a));
		String txt = (int) Math.ceil(shownBlood) + " / " + (int) maxBlood;
		g.m_280056_(f, txt, x + 22, y + 28, alpha(white, a), true);
		long since = System.currentTimeMillis() - lastGainMs;
		// The "+gain" label fades over 1400 ms while rising up to 3 pixels, for example at 700 ms
		// ga is 0.5 and the offset is 2.
		if (since < 1400 && lastGain > 0) {
			float ga = 1f - (since / 1400f);
			g.m_280056_(f, "+" + (int) Math.round(lastGain), x + 22 + f.m_92895_(txt) + 5,
					y + 28 - Math.round((1f - ga) * 3), alpha(0xFFFF8A96, ga * a), true);
		}
		int sx = x + 22, sw = pw - 28;
		int sy = y + 39, sh = 3;
		g.m_280509_(sx - 1, sy - 1, sx + sw + 1, sy + sh + 1, alpha(frame, a));
		g.m_280509_(sx, sy, sx + sw, sy + sh, alpha(track, a));
		// A maximum of 0 leaves the blood bar empty instead of dividing by zero.
		float bf = maxBlood > 0 ? Math.max(0f, Math.min(1f, shownBlood / (float) maxBlood)) : 0f;
		int sfw = Math.round(sw * bf);
		if (sfw > 0)
			g.m_280024_(sx, sy, sx + sfw, sy + sh, alpha(0xFFD0182A, a), alpha(0xFF7A0630, a));
	}

	private static void drawDroplet(GuiGraphics g, int cx, int top, int color, int glint) {
		// Row widths from top to bottom; each row is centred on cx and spans half a width either
		// side, so odd widths stay symmetric.
		int[] w = {1, 3, 3, 5, 7, 7, 7, 7, 5, 3};
		for (int i = 0; i < w.length; i++) {
			int half = w[i] / 2;
			g.m_280509_(cx - half, top + i, cx + half + 1, top + i + 1, color);
		}
		g.m_280509_(cx - 2, top + 5, cx - 1, top + 7, glint);
	}

	/**
	 * Scales only the RGB channels by f, capped at 255, and keeps the alpha byte as it was.
	 */
	private static int scale(int argb, float f) {
		int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * f));
		int gr = Math.min(255, Math.round(((argb >> 8) & 0xFF) * f));
		int b = Math.min(255, Math.round((argb & 0xFF) * f));
		return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
	}

	/**
	 * Multiplies the existing alpha by a, for example 0xE0 (224) at a = 0.5 gives 112; the
	 * unsigned shift keeps high alpha values from sign-extending.
	 */
	private static int alpha(int argb, float a) {
		int na = Math.max(0, Math.min(255, Math.round(((argb >>> 24) & 0xFF) * a)));
		return (na << 24) | (argb & 0x00FFFFFF);
	}
}
