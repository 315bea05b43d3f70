package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for DarkGrimoireMenu, in GrimoireScreen's style: a fixed 480×300 panel with two tabs
 * (the dark spells of DarkMagicSpellSystem, and corruption), a header with the magic bar, the
 * current cycle and the corruption meter, and a clipped, scrolling content area. Everything shown
 * comes from the menu, i.e. from DarkGrimoirePacket.
 */
public class DarkGrimoireScreen extends AbstractContainerScreen<DarkGrimoireMenu> {
	// ── Layout ────────────────────────────────────────────────────────────────
	private static final int W = 480;
	private static final int H = 300;
	private static final int TAB_H = 22;
	private static final int PAD = 10;
	/** TAB_H 22 + a 34 px header + 2 divider rows. */
	private static final int CONTENT_Y = 58;
	private static final int LINE_H = 10;

	// ── Palette ───────────────────────────────────────────────────────────────
	private static final int C_BG = 0xFF0A0000;
	private static final int C_PANEL = 0xFF140004;
	private static final int C_PANEL2 = 0xFF1C0006;
	private static final int C_BORDER = 0xFF9E1020;
	private static final int C_BORDER_DIM = 0xFF4A0810;
	private static final int C_BORDER_LO = 0xFF2A0408;
	private static final int C_DIVIDER = 0x55FF3344;
	private static final int C_TAB_ON = 0xFF260008;
	private static final int C_TAB_OFF = 0xFF0E0002;
	private static final int C_BODY = 0xFFDDCCCC;
	private static final int C_MUTED = 0xFFAA7777;
	private static final int C_MUTED2 = 0xFF774450;
	private static final int C_DARK = 0xFFFF3344;
	private static final int C_DARK_DIM = 0xFFAA3340;
	private static final int C_CORRUPT = 0xFFB040FF;
	private static final int C_CORRUPT_DIM = 0xFF7A30AA;
	private static final int C_SIPHONER = 0xFFCC2222;
	private static final int C_BAR_FILL = 0xFF9C1030;
	private static final int C_BAR_BACK = 0xFF200008;
	private static final int C_BAR_OVR = 0xFFFF0000;
	private static final int C_WARN = 0xFFFF4444;
	private static final int C_OK = 0xFF66BB6A;

	private static final String[] TABS = { "☠ Dark Spells", "⚖ Corruption" };
	private static final int[] TAB_COL = { C_DARK, C_CORRUPT };
	private static final int[] TAB_COL_OFF = { C_DARK_DIM, C_CORRUPT_DIM };
	private static final String[] CYCLES = { "Traditional", "Ancestral", "Dark" };
	/** DarkMagicSpellSystem's MAX_CORRUPTION. */
	private static final int MAX_CORRUPTION = 12;

	/** {spell / alias, what it does, magic cost, cooldown, corruption}; c = corruption after the cast. */
	private static final String[][] SPELLS = {
			{ "travus cor / travus", "Cone target within 14 blocks takes 18 + 3×c damage, Wither II for 5s and Weakness III for 10s.", "55✦  15s  +3" },
			{ "obscura anima / obscura", "Target within 12: Weakness IV, Slowness III and Mining Fatigue III for 30s (+1s per c); Blindness and Nausea for half that; 4 damage.", "40✦  20s  +2" },
			{ "nekos daemons / nekos", "Demon strength on yourself: Strength IV and Speed III for 10s (+0.5s per c).", "40✦  30s  +2" },
			{ "infernum", "Everything within 10 + c blocks, players included, burns for 6s and takes 8 + c magic damage.", "30✦  12s  +2" },
			{ "tenebris laqueus / tenebris", "Target within 14 is snared in place: stopped, held by crushing Slowness, Weakness IV for 25s (+1s per c); 5 damage.", "30✦  18s  +2" },
			{ "sanguis consumo / consumo", "Target within 12 takes 12 + 1.5×c damage and Wither for 3s. You heal half of the damage.", "30✦  10s  +2" },
			{ "mors lenta / mors", "Slow death: Wither (one level stronger per 3 c) for 15s, Weakness III and Slowness II for 20s; 3 damage.", "30✦  15s  +2" },
			{ "damnatio", "Target within 14: Glowing for 30s, Weakness II for 10s, 14 + 2×c damage.", "30✦  20s  +2" },
			{ "excaeco omnes / excaeco", "Everything within 16 + c/2 blocks: Blindness II and Nausea for 20s (+0.75s per c); players also get Darkness.", "40✦  25s  +2" },
			{ "umbra servus / umbra", "A mob within 10 becomes your dark servant: Glowing, Strength III, Speed II, Resistance II for 20s (+1s per c).", "40✦  35s  +3" },
			{ "cor tenebris / cor", "Heart of darkness: everything within 14 + c takes 22 + 2×c damage, Wither II, Weakness IV, Blindness and knockback.", "70✦  45s  +5" },
			{ "absolvo", "Wipes all your corruption. Everything within 6 + c is thrown back and takes 1.5×c damage; you are left weak, slow and hungry.", "40✦  60s" },
	};

	private int activeTab = 0;
	/** Pixels the content is shifted up. Reset to 0 whenever the tab changes. */
	private int scrollOffset = 0;

	public DarkGrimoireScreen(DarkGrimoireMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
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
		int tabW = W / TABS.length;
		for (int i = 0; i < TABS.length; i++) {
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
		// 1-2 and keypad 1-2 switch tabs.
		if (keyCode >= 49 && keyCode < 49 + TABS.length) {
			setTab(keyCode - 49);
			return true;
		}
		if (keyCode >= 321 && keyCode < 321 + TABS.length) {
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
		g.m_280509_(ox, oy, ox + W, oy + H, C_BG);
		g.m_280509_(ox + 1, oy + 1, ox + W - 1, oy + H - 1, C_PANEL);
		g.m_280509_(ox, oy, ox + W, oy + 2, C_BORDER);
		g.m_280509_(ox, oy + H - 2, ox + W, oy + H, C_BORDER);
		g.m_280509_(ox, oy, ox + 2, oy + H, C_BORDER);
		g.m_280509_(ox + W - 2, oy, ox + W, oy + H, C_BORDER);

		// Tab bar
		g.m_280509_(ox + 2, oy + 2, ox + W - 2, oy + TAB_H, C_PANEL2);
		g.m_280509_(ox + 2, oy + TAB_H, ox + W - 2, oy + TAB_H + 1, C_BORDER_DIM);
		int tabW = (W - 4) / TABS.length;
		for (int i = 0; i < TABS.length; i++) {
			int tx = ox + 2 + i * tabW;
			boolean active = i == activeTab;
			g.m_280509_(tx, oy + 2, tx + tabW, oy + TAB_H, active ? C_TAB_ON : C_TAB_OFF);
			if (active)
				g.m_280509_(tx + 1, oy + TAB_H - 3, tx + tabW - 1, oy + TAB_H, TAB_COL[i]);
			if (i > 0)
				g.m_280509_(tx, oy + 4, tx + 1, oy + TAB_H - 4, C_BORDER_LO);
			String label = TABS[i];
			int tw = f_96547_.m_92895_(label);
			g.m_280056_(f_96547_, label, tx + (tabW - tw) / 2, active ? oy + 5 : oy + 6, active ? TAB_COL[i] : TAB_COL_OFF[i], false);
			g.m_280056_(f_96547_, String.valueOf(i + 1), tx + 3, oy + 3, active ? (TAB_COL[i] & 0x88FFFFFF) : C_BORDER_LO, false);
		}

		drawHeader(g, ox, oy);
		g.m_280509_(ox + 3, oy + CONTENT_Y - 2, ox + W - 3, oy + CONTENT_Y - 1, C_DIVIDER);
	}

	private void drawHeader(GuiGraphics g, int ox, int oy) {
		DarkGrimoireMenu m = this.f_97732_;
		int barX = ox + PAD;
		int barY = oy + TAB_H + 5;
		int barW = W - PAD * 2 - 104;
		int barH = 8;

		// Magic bar
		g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, C_BORDER_DIM);
		g.m_280509_(barX, barY, barX + barW, barY + barH, C_BAR_BACK);
		boolean overcap = m.magicBar > m.magicBarMax;
		double ratio = m.magicBarMax > 0 ? Math.min(1.0, m.magicBar / m.magicBarMax) : 0;
		int fill = (int) (barW * ratio);
		if (fill > 0)
			g.m_280509_(barX, barY, barX + fill, barY + barH, overcap ? C_BAR_OVR : C_BAR_FILL);
		String magicStr = overcap ? "⚠ " + (int) m.magicBar + " (+" + (int) (m.magicBar - m.magicBarMax) + " overcap)" : (int) m.magicBar + " / " + (int) m.magicBarMax;
		g.m_280056_(f_96547_, magicStr, barX + 3, barY + 1, overcap ? C_BAR_OVR : C_BODY, false);

		// Cycle badge, right of the bar
		int bx = ox + W - PAD - 100;
		String cycle = m.isOnDarkCycle ? "☠ Dark cycle" : cycleName(m.magicType) + " cycle";
		g.m_280509_(bx - 2, barY - 1, bx + 100, barY + barH + 1, C_BORDER_LO);
		g.m_280056_(f_96547_, cycle, bx, barY + 1, m.isOnDarkCycle ? C_DARK : C_MUTED, false);

		// Corruption meter: one pip per point up to the cap
		int row2Y = barY + barH + 5;
		g.m_280056_(f_96547_, "Corruption", barX, row2Y, C_CORRUPT, false);
		int px = barX + f_96547_.m_92895_("Corruption") + 6;
		for (int i = 0; i < MAX_CORRUPTION; i++) {
			int col = i < m.corruption ? (i >= 9 ? C_WARN : C_CORRUPT) : C_BORDER_LO;
			g.m_280509_(px + i * 9, row2Y + 1, px + i * 9 + 7, row2Y + 7, col);
		}
		g.m_280056_(f_96547_, m.corruption + "/" + MAX_CORRUPTION, px + MAX_CORRUPTION * 9 + 4, row2Y, m.corruption > 0 ? C_CORRUPT : C_MUTED, false);
		if (m.isSiphoner)
			g.m_280056_(f_96547_, "✦ Siphoner", bx, row2Y, C_SIPHONER, false);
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
		if (activeTab == 0)
			drawSpellsTab(g, x, vy, w, clipTop, clipBot);
		else
			drawCorruptionTab(g, x, vy, w, clipTop, clipBot);
		g.m_280618_();
	}

	// ── Tabs ──────────────────────────────────────────────────────────────────

	private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		DarkGrimoireMenu m = this.f_97732_;
		if (!m.isOnDarkCycle) {
			if (v(vy, vt, vb))
				line(g, "You are not on the dark cycle. Type  cycle dark  in chat to draw on it.", x, vy, C_WARN);
			vy += LINE_H + 4;
		}
		vy = hdr(g, x, vy, w, "DARK SPELLS — speak the words in chat", C_DARK, vt, vb);
		for (String[] s : SPELLS) {
			// A spell the bar cannot pay for is drawn dimmed.
			int cost = Integer.parseInt(s[2].substring(0, s[2].indexOf('✦')));
			vy = row(g, x, vy, w, vt, vb, m.magicBar >= cost ? C_DARK : C_DARK_DIM, s[0], s[1], s[2]);
		}
		vy += 4;
		if (v(vy, vt, vb))
			line(g, "Costs: magic, cooldown, corruption added (c = your corruption after the cast).", x, vy, C_MUTED);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "The magic is taken before the cooldown is checked.", x, vy, C_MUTED);
	}

	private void drawCorruptionTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		DarkGrimoireMenu m = this.f_97732_;
		vy = hdr(g, x, vy, w, "THE PRICE OF DARK MAGIC", C_CORRUPT, vt, vb);
		String[] price = {
				"Every dark cast adds corruption (up to " + MAX_CORRUPTION + "); heretics and others may gain more per cast.",
				"Every dark cast may anger your spirits: some may leave you.",
				"Every dark cast locks the ancestral cycle for 60 seconds.",
				"While on the dark cycle, the darkness drains your life every 3 seconds.",
		};
		for (String s : price)
			vy = para(g, x, vy, s, C_BODY, vt, vb);
		vy += 4;
		vy = hdr(g, x, vy, w, "CONSEQUENCES (witch / heretic)", C_WARN, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Weakness", "Felt from 3 corruption (6 for a heretic).", m.corruption >= 3 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Nausea", "From 5 corruption (8 for a heretic).", m.corruption >= 5 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Bleeding magic", "Half a heart of damage each second from 7 corruption (10 for a heretic).", m.corruption >= 7 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_WARN, "Critical", "More damage and Wither each second from 10 corruption (12 for a heretic).", m.corruption >= 10 ? "now" : "");
		vy += 4;
		vy = hdr(g, x, vy, w, "CLEANSING", C_OK, vt, vb);
		vy = para(g, x, vy, "Corruption fades by 1 every 5 minutes (twice as fast for a heretic).", C_BODY, vt, vb);
		vy = para(g, x, vy, "absolvo burns it all away at once — at a price.", C_BODY, vt, vb);
		vy = para(g, x, vy, "A siphoner who looks down drains 1 corruption each second (2 for a heretic).", m.isSiphoner ? C_SIPHONER : C_MUTED, vt, vb);
		vy += 4;
		if (v(vy, vt, vb))
			line(g, m.corruption <= 0 ? "You are clean." : "Your corruption: " + m.corruption + " of " + MAX_CORRUPTION + ".", x, vy, m.corruption <= 0 ? C_OK : C_CORRUPT);
	}

	// ── Shared row renderers ──────────────────────────────────────────────────

	private int hdr(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
		if (v(vy, vt, vb)) {
			g.m_280509_(x, vy + LINE_H - 1, x + w, vy + LINE_H, (col & 0x00FFFFFF) | 0x33000000);
			g.m_280056_(f_96547_, label, x, vy, col, false);
		}
		return vy + LINE_H + 3;
	}

	private int row(GuiGraphics g, int x, int vy, int w, int vt, int vb, int nameCol, String name, String desc, String cost) {
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, name, x, vy, nameCol, false);
			g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_MUTED, false);
		}
		vy += LINE_H;
		for (String ln : wrap(desc, 72)) {
			if (v(vy, vt, vb))
				g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
			vy += LINE_H;
		}
		return vy + 1;
	}

	private int para(GuiGraphics g, int x, int vy, String text, int col, int vt, int vb) {
		for (String ln : wrap(text, 76)) {
			if (v(vy, vt, vb))
				line(g, ln, x, vy, col);
			vy += LINE_H;
		}
		return vy;
	}

	private boolean v(int vy, int vt, int vb) {
		return vy >= vt - LINE_H && vy < vb;
	}

	private void line(GuiGraphics g, String t, int x, int y, int col) {
		g.m_280056_(f_96547_, t, x, y, col, false);
	}

	private static String cycleName(int type) {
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
