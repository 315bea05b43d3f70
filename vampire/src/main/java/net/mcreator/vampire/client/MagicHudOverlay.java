package net.mcreator.vampire.client;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the mod bus and client side only, because overlay registration is a mod-bus event.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = { Dist.CLIENT })
public class MagicHudOverlay {

    // ---------- Layout ----------
    // Text is drawn with the HUD font and a shadow.
    private static final int BAR_H = 5;
    private static final int PAD_W = 5;
    private static final int PAD_H = 2;
    private static final int GAP = 4;

    // Placed to the right of the hotbar: its right edge is fixed 2px from the
    // screen's right edge and it is width-adaptive: while it fits -> full version
    // (level + bar + current/max). When it no longer fits, the numbers are
    // abbreviated first, then the "/max" cap is dropped, then the level, while
    // the bar is shortened in stages (48 -> 22).
    private static final int RIGHT = 2;
    private static final int BOTTOM = 2;
    private static final int HOTBAR_HALF = 91;               // 182/2
    private static final int OFFHAND_SAFE = 34;
    // Bar width for each layout tier, widest first; the fitting loop tries them in this order.
    private static final int[] TIER_BAR_W = {48, 40, 30, 22};

    // ---------- Palette ----------
    private static final int C_BG         = 0xE0100018;
    private static final int C_BAR_BG     = 0xFF05000C;
    private static final int C_BAR_EDGE   = 0xFF000000;
    private static final int C_TRAD_FILL  = 0xFFB4B4D8;
    private static final int C_TRAD_LOW   = 0xFF6A6A8E;
    private static final int C_TRAD_TEXT  = 0xFFDCDCF4;
    private static final int C_ANCS_FILL  = 0xFF9944DD;
    private static final int C_ANCS_LOW   = 0xFF6A2AA0;
    private static final int C_ANCS_TEXT  = 0xFFCC88FF;
    private static final int C_DARK_FILL  = 0xFFCC1428;
    private static final int C_DARK_LOW   = 0xFF8A0A18;
    private static final int C_DARK_TEXT  = 0xFFFF8080;
    private static final int C_HIGH_FILL  = 0xFFE0A526;
    private static final int C_HIGH_TEXT  = 0xFFFFD866;
    private static final int C_SIL_FILL   = 0xFF2A2A2A;
    private static final int C_SIL_TEXT   = 0xFF555555;
    private static final int C_LEVEL      = 0xFFFFD060;
    private static final int C_MAX_DIM    = 0x88FFFFFF;
    private static final int C_GHOST      = 0xAAFFFFFF;

    // ---------- Fraction smoothing ----------
    private static double shown = -1;       // foreground bar (eased)
    private static double ghost = -1;       // delayed ghost bar
    private static long lastNs = 0;

    // Draws the magic bar each frame; returns without drawing when there is no player, no
    // capability, or a non-positive maximum.
    private static void render(ForgeGui gui, GuiGraphics g, float pt, int sw, int sh) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        VampireModVariables.PlayerVariables vars =
                mc.f_91074_.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
        if (vars == null) return;
        double max = vars.magic_bar_max;
        // Also keeps the cur / max division below from dividing by zero.
        if (max <= 0) return;
        double cur = Math.max(0, vars.magic_bar);
        int level = Math.max(1, (int) vars.witch_level);
        int t = (int) vars.magic_type;         // 1 ancestral, 2 oscuridad, otro tradicional

        boolean sil = cur <= 0;
        // Capped at 1 so an overfilled value still draws a full bar.
        double frac = Math.min(1.0, cur / max);
        boolean high = !sil && frac > 0.85;
        boolean low = !sil && frac < 0.30;

        // ---------- Smoothing ----------
        long nowNs = System.nanoTime();
        // The first frame assumes about 60 fps; longer gaps are clamped to 0.1 s so the easing
        // factor stays below 1 (0.1 * 8 = 0.8).
        double dt = lastNs == 0 ? 0.016 : Math.min(0.1, (nowNs - lastNs) / 1e9);
        lastNs = nowNs;
        // The first frame snaps both bars to the real value instead of animating up from zero.
        if (shown < 0) { shown = frac; ghost = frac; }
        // Losses show at once; gains close the remaining gap at a rate of about 8 per second.
        if (frac < shown) shown = frac;                                // bajada inmediata
        else shown += (frac - shown) * Math.min(1, dt * 8);            // subida suave
        // The ghost never sits below the foreground bar: it jumps up with gains and trails losses
        // at 2.5 per second, leaving a pale strip for a recent loss.
        if (ghost < shown) ghost = shown;
        else ghost += (shown - ghost) * Math.min(1, dt * 2.5);         // "ghost" lento

        // ---------- Paleta activa ----------
        int fill, text;
        if (sil) { fill = C_SIL_FILL; text = C_SIL_TEXT; }
        else if (high) { fill = C_HIGH_FILL; text = C_HIGH_TEXT; }
        else {
            fill = switch (t) { case 1 -> low ? C_ANCS_LOW : C_ANCS_FILL; case 2 -> low ? C_DARK_LOW : C_DARK_FILL; default -> low ? C_TRAD_LOW : C_TRAD_FILL; };
            text = switch (t) { case 1 -> C_ANCS_TEXT; case 2 -> C_DARK_TEXT; default -> C_TRAD_TEXT; };
        }
        // Thin border of the bar color (pulses when low)
        int borderA = 0xFF;
        // Alpha oscillates between 0x60 and 0xFF (0x60 + 0x9F), one cycle every 2π·220 ms, about
        // 1.4 s.
        if (low) borderA = 0x60 + (int) ((0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 220.0)) * 0x9F);
        int border = withAlpha(shade(fill, sil ? 1.0f : 0.8f), borderA);

        // ---------- Posición (a la derecha del hotbar, ancho adaptativo) ----------
        // El borde derecho queda fijo; la caja crece hacia la IZQUIERDA y se
        // reduce por escalones dentro del espacio libre a la derecha del hotbar
        // y de la mano secundaria (sw/2 + 91 + 34).
        int rightX = sw / 2 + HOTBAR_HALF + OFFHAND_SAFE;
        // Example: sw = 480 gives rightX = 240 + 91 + 34 = 365 and avail = 480 - 2 - 365 - 2 =
        // 111.
        int avail = sw - RIGHT - rightX - RIGHT;

        final String LVL = "\u2726";
        String levelStr = String.valueOf(level);
        int fh = 9;                            // HUD font line height
        int lvlW0 = mc.f_91062_.m_92895_(LVL), levW = mc.f_91062_.m_92895_(levelStr);

        String curStr = "", maxStr = ""; boolean showLevel = true, showMax = true; int barW = TIER_BAR_W[0],
                boxW = 0;
        // Takes the first tier whose box fits; if none fits, the last tier's strings and width
        // stay and the box extends past avail.
        for (int tlod = 0; tlod < TIER_BAR_W.length; tlod++) {
            boolean shortNums = tlod >= 1;                 // 1235 -> 1.2k
            // An empty pool never shows "/max" in any tier.
            showMax = tlod <= 1 && !sil;                   // drop "/max"
            showLevel = tlod <= 2;                         // drop the level
            barW = TIER_BAR_W[tlod];
            curStr = sil ? "\u00D7\u00D7" : (shortNums ? compact(cur) : String.valueOf((int) cur));
            maxStr = showMax ? "/" + (shortNums ? compact(max) : String.valueOf((int) max)) : "";
            boxW = PAD_W * 2 + barW + GAP + mc.f_91062_.m_92895_(curStr) + mc.f_91062_.m_92895_(maxStr);
            if (showLevel) boxW += lvlW0 + 2 + levW + GAP;
            if (boxW <= avail) break;
        }
        int lvlW = lvlW0, boxX;
        int curW = mc.f_91062_.m_92895_(curStr);
        // With the 9px font, innerH = 9 and boxH = 13; the bar sits 4px below the box top.
        int innerH = Math.max(fh, 7);
        int boxH = innerH + PAD_H * 2;
        int boxY = sh - BOTTOM - boxH;
        // Borde pill (1px) y cuerpo oscuro redondeado
        boxX = sw - boxW - RIGHT;
        // The border pill is drawn first, 1px larger on every side, so the body covers all of it
        // but the outline.
        pill(g, boxX - 1, boxY - 1, boxW + 2, boxH + 2, border);
        pill(g, boxX, boxY, boxW, boxH, C_BG);
        // Vidrio: brillo superior muy sutil (no afecta la lectura)
        g.m_280024_(boxX + 1, boxY + 1, boxX + boxW - 1, boxY + boxH - 1, 0x18FFFFFF, 0x00000000);

        int textY = boxY + PAD_H + (innerH - fh) / 2 + 1;        // el shadow agrega el "grosor"
        int barY = boxY + PAD_H + (innerH - BAR_H) / 2;
        int cx = boxX + PAD_W;
        // Nivel: estrella + guarismo
        if (showLevel) {
            g.m_280056_(mc.f_91062_, LVL, cx, textY, text, true);
            cx += lvlW + 2;
            g.m_280056_(mc.f_91062_, levelStr, cx, textY, C_LEVEL, true);
            cx += levW + GAP;
        }

        // Barra base: borde negro + fondo oscuro
        int x0 = cx, x1 = cx + barW;
        g.m_280509_(x0, barY, x1, barY + BAR_H, C_BAR_EDGE);
        g.m_280509_(x0 + 1, barY + 1, x1 - 1, barY + BAR_H - 1, C_BAR_BG);
        int iw = barW - 2, ix = x0 + 1, iy = barY + 1, ih = BAR_H - 2;
        if (!sil) {
            // Ghost (pérdida reciente en diferido)
            int px = (int) Math.round(iw * ghost);
            int fp = (int) Math.round(iw * shown);
            if (px > fp) g.m_280509_(ix + fp, iy, ix + px, iy + ih, C_GHOST);
            // Relleno con brillo vertical y cabeza más viva
            if (fp > 0) {
                g.m_280024_(ix, iy, ix + fp, iy + ih, shade(fill, 1.3f), shade(fill, 0.7f));
                g.m_280509_(ix, iy, ix + fp, iy + 1, 0x40FFFFFF);          // capa de vidrio
                // The brighter 1px head appears only while the bar is not full; fp > 0 keeps it
                // inside the track.
                if (fp < iw) g.m_280509_(ix + fp - 1, iy, ix + fp, iy + ih, 0x70FFFFFF); // cabeza viva
            }
            // Hairlines de escala (cada 25%): sutiles, no compiten
            for (int i = 1; i < 4; i++) {
                // Ticks at 25, 50 and 75% of the inner width; for iw = 46 they fall at offsets 11,
                // 23 and 34.
                int tx = ix + iw * i / 4;
                g.m_280509_(tx, iy, tx + 1, iy + ih, 0x55000000);
            }
        } else {
            g.m_280509_(ix, iy, ix + iw, iy + ih, C_SIL_FILL);              // barra vacía
        }

        // Números actuales
        cx += barW + GAP;
        g.m_280056_(mc.f_91062_, curStr, cx, textY, text, true);
        if (showMax)
            g.m_280056_(mc.f_91062_, maxStr, cx + curW, textY, C_MAX_DIM, true);
    }

    // ---------- Helpers ----------
    /** Compact number for the HUD (1235 -> 1.2k). */
    private static String compact(double v) {
        // String.format uses the default locale, so the decimal separator can differ from ".";
        // 1235 -> "1.2k".
        if (v >= 1e6) return String.format("%.1fm", v / 1e6);
        if (v >= 1e3) return String.format("%.1fk", v / 1e3);
        return String.valueOf((int) v);
    }

    // Two overlapping rectangles leave each 1px corner uncovered, which gives the rounded look.
    private static void pill(GuiGraphics g, int x, int y, int w, int h, int col) {
        g.m_280509_(x + 1, y, x + w - 1, y + h, col);
        g.m_280509_(x, y + 1, x + w, y + h - 1, col);
    }

    /** f > 1 lightens, < 1 darkens (the alpha channel is preserved). */
    private static int shade(int argb, float f) {
        // Each colour channel is truncated after scaling and clamped to 255; 0.8 on 0xCC gives
        // 0xA3.
        int a = (argb >>> 24) & 0xFF;
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int gg = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (a << 24) | (r << 16) | (gg << 8) | b;
    }

    /** Replaces the ARGB alpha channel by a. */
    private static int withAlpha(int argb, int a) {
        // a is expected in 0..255 so it fits the alpha byte.
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays, so it is drawn over the rest of the HUD.
        event.registerAboveAll("magic_bar", MAGIC_BAR);
    }

    public static final IGuiOverlay MAGIC_BAR = MagicHudOverlay::render;
}
