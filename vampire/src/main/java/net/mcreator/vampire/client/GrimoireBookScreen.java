package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The book shared by DarkGrimoireScreen and AncestralGrimoireScreen, in GrimoireScreen's style: a
 * fixed 480×300 panel with a tab bar (number keys, keypad and clicks switch tabs), a header under
 * it, and a clipped, scrolling content area. The subclass hands in its palette and its tabs, and
 * draws the header (with drawMagicBar and drawCycleBadge) and the active tab's content (with the
 * row renderers).
 */
public abstract class GrimoireBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
	// ── Layout ────────────────────────────────────────────────────────────────
	protected static final int W = 480;
	protected static final int H = 300;
	protected static final int TAB_H = 22;
	protected static final int PAD = 10;
	/** TAB_H 22 + a 34 px header + 2 divider rows. */
	protected static final int CONTENT_Y = 58;
	protected static final int LINE_H = 10;
	/** Header: the magic bar's top and size, the 100 px badge column right of it, and the second row. */
	protected static final int BAR_Y = TAB_H + 5;
	protected static final int BAR_W = W - PAD * 2 - 104;
	protected static final int BAR_H = 8;
	protected static final int BADGE_X = W - PAD - 100;
	protected static final int ROW2_Y = BAR_Y + BAR_H + 5;

	private static final String[] CYCLES = { "Traditional", "Ancestral", "Dark" };

	// ── Palette ───────────────────────────────────────────────────────────────

	/** The colours the frame, the magic bar and the row renderers draw with; each screen has its own. */
	protected record Palette(int bg, int panel, int panel2, int border, int borderDim, int borderLo, int divider, int tabOn, int tabOff, int body, int muted, int barFill,
			int barBack, int barOvr) {
	}

	private final Palette pal;
	private final String[] tabs;
	/** Per tab: its colour when active, and when not. */
	private final int[] tabCol;
	private final int[] tabColOff;

	private int activeTab = 0;
	/** Pixels the content is shifted up. Reset to 0 whenever the tab changes. */
	private int scrollOffset = 0;

	protected GrimoireBookScreen(T menu, Inventory inv, Component title, Palette pal, String[] tabs, int[] tabCol, int[] tabColOff) {
		super(menu, inv, title);
		this.pal = pal;
		this.tabs = tabs;
		this.tabCol = tabCol;
		this.tabColOff = tabColOff;
		this.f_97726_ = W;
		this.f_97727_ = H;
	}

	@Override
	protected void m_7856_() {
		this.f_97735_ = (this.f_96543_ - W) / 2;
		this.f_97736_ = (this.f_96544_ - H) / 2;
	}

	// ── Input ─────────────────────────────────────────────────────────────────

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		int tabW = W / tabs.length;
		for (int i = 0; i < tabs.length; i++) {
			int tx = f_97735_ + i * tabW;
			if (mx >= tx && mx < tx + tabW && my >= f_97736_ && my < f_97736_ + TAB_H) {
				setTab(i);
				return true;
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		scrollOffset = Math.max(0, scrollOffset - (int) (delta * 12.0));
		return true;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// 1-n and keypad 1-n switch tabs.
		if (keyCode >= 49 && keyCode < 49 + tabs.length) {
			setTab(keyCode - 49);
			return true;
		}
		if (keyCode >= 321 && keyCode < 321 + tabs.length) {
			setTab(keyCode - 321);
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	private void setTab(int i) {
		if (activeTab != i) {
			activeTab = i;
			scrollOffset = 0;
		}
	}

	// ── Frame ─────────────────────────────────────────────────────────────────

	@Override
	protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
		int ox = f_97735_, oy = f_97736_;
		g.m_280509_(ox, oy, ox + W, oy + H, pal.bg());
		g.m_280509_(ox + 1, oy + 1, ox + W - 1, oy + H - 1, pal.panel());
		g.m_280509_(ox, oy, ox + W, oy + 2, pal.border());
		g.m_280509_(ox, oy + H - 2, ox + W, oy + H, pal.border());
		g.m_280509_(ox, oy, ox + 2, oy + H, pal.border());
		g.m_280509_(ox + W - 2, oy, ox + W, oy + H, pal.border());

		// Tab bar
		g.m_280509_(ox + 2, oy + 2, ox + W - 2, oy + TAB_H, pal.panel2());
		g.m_280509_(ox + 2, oy + TAB_H, ox + W - 2, oy + TAB_H + 1, pal.borderDim());
		int tabW = (W - 4) / tabs.length;
		for (int i = 0; i < tabs.length; i++) {
			int tx = ox + 2 + i * tabW;
			boolean active = i == activeTab;
			g.m_280509_(tx, oy + 2, tx + tabW, oy + TAB_H, active ? pal.tabOn() : pal.tabOff());
			if (active)
				g.m_280509_(tx + 1, oy + TAB_H - 3, tx + tabW - 1, oy + TAB_H, tabCol[i]);
			if (i > 0)
				g.m_280509_(tx, oy + 4, tx + 1, oy + TAB_H - 4, pal.borderLo());
			String label = tabs[i];
			int tw = f_96547_.m_92895_(label);
			g.m_280056_(f_96547_, label, tx + (tabW - tw) / 2, active ? oy + 5 : oy + 6, active ? tabCol[i] : tabColOff[i], false);
			g.m_280056_(f_96547_, String.valueOf(i + 1), tx + 3, oy + 3, active ? (tabCol[i] & 0x88FFFFFF) : pal.borderLo(), false);
		}

		drawHeader(g, ox, oy);
		g.m_280509_(ox + 3, oy + CONTENT_Y - 2, ox + W - 3, oy + CONTENT_Y - 1, pal.divider());
	}

	@Override
	protected void m_280003_(GuiGraphics g, int mx, int my) {
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		this.m_280273_(g);
		this.m_7286_(g, pt, mx, my);
		int clipTop = f_97736_ + CONTENT_Y;
		int clipBot = f_97736_ + H - 3;
		int x = f_97735_ + PAD;
		int vy = clipTop + 4 - scrollOffset;
		int w = W - PAD * 2;
		g.m_280588_(f_97735_ + 3, clipTop, f_97735_ + W - 3, clipBot);
		drawTab(g, activeTab, x, vy, w, clipTop, clipBot);
		g.m_280618_();
	}

	// ── Header ────────────────────────────────────────────────────────────────

	/** The header between the tab bar and the content, for the panel at (ox, oy). */
	protected abstract void drawHeader(GuiGraphics g, int ox, int oy);

	/** The magic bar at the header's top left, with "magic / max" on it, or the overcap in red. */
	protected void drawMagicBar(GuiGraphics g, int ox, int oy, double magicBar, double magicBarMax) {
		int barX = ox + PAD;
		int barY = oy + BAR_Y;
		g.m_280509_(barX - 1, barY - 1, barX + BAR_W + 1, barY + BAR_H + 1, pal.borderDim());
		g.m_280509_(barX, barY, barX + BAR_W, barY + BAR_H, pal.barBack());
		boolean overcap = magicBar > magicBarMax;
		double ratio = magicBarMax > 0 ? Math.min(1.0, magicBar / magicBarMax) : 0;
		int fill = (int) (BAR_W * ratio);
		if (fill > 0)
			g.m_280509_(barX, barY, barX + fill, barY + BAR_H, overcap ? pal.barOvr() : pal.barFill());
		String magicStr = overcap ? "⚠ " + (int) magicBar + " (+" + (int) (magicBar - magicBarMax) + " overcap)" : (int) magicBar + " / " + (int) magicBarMax;
		g.m_280056_(f_96547_, magicStr, barX + 3, barY + 1, overcap ? pal.barOvr() : pal.body(), false);
	}

	/** The current cycle in the badge column, right of the magic bar. */
	protected void drawCycleBadge(GuiGraphics g, int ox, int oy, String label, int col) {
		int bx = ox + BADGE_X;
		int barY = oy + BAR_Y;
		g.m_280509_(bx - 2, barY - 1, bx + 100, barY + BAR_H + 1, pal.borderLo());
		g.m_280056_(f_96547_, label, bx, barY + 1, col, false);
	}

	// ── Tabs ──────────────────────────────────────────────────────────────────

	/**
	 * The content of tab number tab, clipped to [vt, vb): x and w are the text column, vy the first
	 * line's top, already shifted by the scroll.
	 */
	protected abstract void drawTab(GuiGraphics g, int tab, int x, int vy, int w, int vt, int vb);

	// ── Shared row renderers ──────────────────────────────────────────────────

	protected int hdr(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
		if (v(vy, vt, vb)) {
			g.m_280509_(x, vy + LINE_H - 1, x + w, vy + LINE_H, (col & 0x00FFFFFF) | 0x33000000);
			g.m_280056_(f_96547_, label, x, vy, col, false);
		}
		return vy + LINE_H + 3;
	}

	protected int row(GuiGraphics g, int x, int vy, int w, int vt, int vb, int nameCol, String name, String desc, String cost) {
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, name, x, vy, nameCol, false);
			g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, pal.muted(), false);
		}
		vy += LINE_H;
		for (String ln : wrap(desc, 72)) {
			if (v(vy, vt, vb))
				g.m_280056_(f_96547_, ln, x + 3, vy, pal.body(), false);
			vy += LINE_H;
		}
		return vy + 1;
	}

	protected int para(GuiGraphics g, int x, int vy, String text, int col, int vt, int vb) {
		for (String ln : wrap(text, 76)) {
			if (v(vy, vt, vb))
				line(g, ln, x, vy, col);
			vy += LINE_H;
		}
		return vy;
	}

	protected boolean v(int vy, int vt, int vb) {
		return vy >= vt - LINE_H && vy < vb;
	}

	protected void line(GuiGraphics g, String t, int x, int y, int col) {
		g.m_280056_(f_96547_, t, x, y, col, false);
	}

	protected static String cycleName(int type) {
		return type >= 0 && type < CYCLES.length ? CYCLES[type] : "Unknown";
	}

	private static List<String> wrap(String text, int maxChars) {
		List<String> out = new ArrayList<>();
		String p = text;
		while (p.length() > maxChars) {
			int cut = p.lastIndexOf(' ', maxChars);
			if (cut <= 0)
				cut = maxChars;
			out.add(p.substring(0, cut));
			p = p.substring(cut).stripLeading();
		}
		if (!p.isEmpty())
			out.add(p);
		return out;
	}
}
