package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.eventhandlers.AncestralGrimoireMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for AncestralGrimoireMenu, in GrimoireScreen's style: a fixed 480×300 panel with two tabs
 * (the ancestral spells of AncestralSpellSystem, and the spirits), a header with the magic bar,
 * the current cycle, the spirit count and the ancestral lock, and a clipped, scrolling content
 * area. Everything shown comes from the menu, i.e. from AncestralGrimoirePacket.
 */
public class AncestralGrimoireScreen extends AbstractContainerScreen<AncestralGrimoireMenu> {
	// ── Layout ────────────────────────────────────────────────────────────────
	private static final int W = 480;
	private static final int H = 300;
	private static final int TAB_H = 22;
	private static final int PAD = 10;
	/** TAB_H 22 + a 34 px header + 2 divider rows. */
	private static final int CONTENT_Y = 58;
	private static final int LINE_H = 10;

	// ── Palette ───────────────────────────────────────────────────────────────
	private static final int C_BG = 0xFF02000C;
	private static final int C_PANEL = 0xFF080018;
	private static final int C_PANEL2 = 0xFF0C0022;
	private static final int C_BORDER = 0xFF8E5CE0;
	private static final int C_BORDER_DIM = 0xFF3E2470;
	private static final int C_BORDER_LO = 0xFF221040;
	private static final int C_DIVIDER = 0x55B080FF;
	private static final int C_TAB_ON = 0xFF160830;
	private static final int C_TAB_OFF = 0xFF080012;
	private static final int C_BODY = 0xFFD8D0EE;
	private static final int C_MUTED = 0xFF8877AA;
	private static final int C_SPIRIT = 0xFFC89CFF;
	private static final int C_SPIRIT_DIM = 0xFF7A5AAA;
	private static final int C_ANCESTOR = 0xFF7FD4FF;
	private static final int C_ANCESTOR_DIM = 0xFF457A99;
	private static final int C_BAR_FILL = 0xFF7B3FD0;
	private static final int C_BAR_BACK = 0xFF140828;
	private static final int C_BAR_OVR = 0xFFCC0000;
	private static final int C_WARN = 0xFFFF4444;
	private static final int C_OK = 0xFF66BB6A;

	private static final String[] TABS = { "✧ Ancestral Spells", "👻 Spirits" };
	private static final int[] TAB_COL = { C_SPIRIT, C_ANCESTOR };
	private static final int[] TAB_COL_OFF = { C_SPIRIT_DIM, C_ANCESTOR_DIM };
	private static final String[] CYCLES = { "Traditional", "Ancestral", "Dark" };

	/** {spell / alias, what it does, cooldown and spirits}; m = the spirits' power (1× to 2.5×). */
	private static final String[][] SPELLS = {
			{ "aperi ostium / aperi", "A spirit seizes the target in your sight within 15×m blocks and drags it back to you; Nausea for 3s.", "8s  1 spirit" },
			{ "kol ma nikon / kol", "Everything within 10×m is stopped, with Blindness, Nausea, Slowness IV and Weakness II for 10s×m.", "20s  2 spirits" },
			{ "verto spirit / verto", "The spirits guard you: Resistance IV, Absorption III, Speed II and Glowing for 8s×m.", "30s  2 spirits" },
			{ "phasmatos morsus / morsus", "The target in your sight within 12×m takes 8×m magic damage; you heal 40% of it.", "6s  1 spirit" },
			{ "intra / spirit sight", "Everything within 20×m glows for 20s; nearby players lose their invisibility.", "15s  1 spirit" },
			{ "motus animae / motus", "Flings everything within 12×m outward and upward.", "12s  2 spirits" },
			{ "phasmatos lethe / lethe", "The target in your sight within 14 forgets itself: Nausea II and Weakness III for 15s×m, Blindness for part of it.", "10s  1 spirit" },
			{ "sanguinem emil / sanguinem", "The target takes 6×m damage; you heal 60% of it and gain 15×m magic.", "15s  2 spirits" },
			{ "omnio vinculum / omnio", "Binds everything within 14×m: stopped, Slowness XI and Weakness III for 20s×m.", "25s  3 spirits" },
			{ "phasmatos ora / ora", "Everything within 12×m is thrown about at random, blinded for 4s and dizzy for 5s.", "20s  2 spirits" },
			{ "nox aeterna / nox", "Eternal night within 16×m: Blindness II, Slowness VI, Weakness IV, Nausea II for 20s×m; players also Darkness.", "60s  4 spirits" },
			{ "reverto", "Calls back your last ancestral spell and casts it again, at its own cooldown and spirit cost too.", "40s  1 spirit" },
	};

	private int activeTab = 0;
	/** Pixels the content is shifted up. Reset to 0 whenever the tab changes. */
	private int scrollOffset = 0;

	public AncestralGrimoireScreen(AncestralGrimoireMenu menu, Inventory inv, Component title) {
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
		AncestralGrimoireMenu m = this.f_97732_;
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
		boolean ancestral = m.magicType == 1;
		g.m_280509_(bx - 2, barY - 1, bx + 100, barY + barH + 1, C_BORDER_LO);
		g.m_280056_(f_96547_, ancestral ? "✧ Ancestral cycle" : cycleName(m.magicType) + " cycle", bx, barY + 1, ancestral ? C_SPIRIT : C_MUTED, false);

		// Spirits and lock row
		int row2Y = barY + barH + 5;
		String spirits = m.spiritCount + (m.spiritCount == 1 ? " spirit channeled" : " spirits channeled");
		g.m_280056_(f_96547_, "👻 " + spirits, barX, row2Y, m.spiritCount > 0 ? C_ANCESTOR : C_MUTED, false);
		if (m.isAncestralLocked)
			g.m_280056_(f_96547_, "✖ Locked by dark magic", bx, row2Y, C_WARN, false);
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
			drawSpiritsTab(g, x, vy, w, clipTop, clipBot);
		g.m_280618_();
	}

	// ── Tabs ──────────────────────────────────────────────────────────────────

	private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		AncestralGrimoireMenu m = this.f_97732_;
		// The first line that applies says why the spells cannot be cast yet.
		String block = m.isAncestralLocked ? "Dark magic has angered the spirits: the ancestral cycle is locked for now."
				: m.spiritCount <= 0 ? "No spirits answer you. Perform the channel spirits ritual first."
						: m.magicType != 1 ? "You are not on the ancestral cycle. Type  cycle ancestral  in chat." : null;
		if (block != null) {
			if (v(vy, vt, vb))
				line(g, block, x, vy, C_WARN);
			vy += LINE_H + 4;
		}
		vy = hdr(g, x, vy, w, "ANCESTRAL SPELLS — speak the words in chat", C_SPIRIT, vt, vb);
		for (String[] s : SPELLS) {
			// A spell that needs more spirits than are channeled is drawn dimmed.
			int need = Integer.parseInt(s[2].substring(s[2].lastIndexOf("  ") + 2, s[2].indexOf(" spirit")));
			vy = row(g, x, vy, w, vt, vb, m.spiritCount >= need ? C_SPIRIT : C_SPIRIT_DIM, s[0], s[1], s[2]);
		}
		vy += 4;
		if (v(vy, vt, vb))
			line(g, "Spells cost spirits, not magic. m grows with your spirits, from 1× at one to 2.5× at your most.", x, vy, C_MUTED);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "The words are spoken at once; the spell lands when the spirit arrives.", x, vy, C_MUTED);
	}

	private void drawSpiritsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		AncestralGrimoireMenu m = this.f_97732_;
		vy = hdr(g, x, vy, w, "CHANNEL SPIRITS", C_ANCESTOR, vt, vb);
		vy = para(g, x, vy, "Stand on a ritual circle with a lit candle on each of its four sides and type  channel spirits  in chat.", C_BODY, vt, vb);
		vy = para(g, x, vy, "Each channel brings 5 spirits, 2 more per witch level above 1, and up to 2 more by chance.", C_BODY, vt, vb);
		vy = para(g, x, vy, "You can hold 10 spirits, 5 more per witch level above 1. The candles go out.", C_BODY, vt, vb);
		vy = para(g, x, vy, "The spirits need rest between channels: 5 minutes at level 1, as little as 10 seconds at level 10.", C_MUTED, vt, vb);
		vy += 4;
		vy = hdr(g, x, vy, w, "THE ANCESTRAL CYCLE", C_SPIRIT, vt, vb);
		vy = para(g, x, vy, "Type  cycle ancestral  to draw on the spirits. You need at least one spirit channeled.", C_BODY, vt, vb);
		vy = para(g, x, vy, "When your last spirit is spent, you fall back to the traditional cycle.", C_BODY, vt, vb);
		vy = para(g, x, vy, "On the ancestral cycle the spirits whisper to you now and then.", C_MUTED, vt, vb);
		vy += 4;
		vy = hdr(g, x, vy, w, "THE SPIRITS' ANGER", C_WARN, vt, vb);
		vy = para(g, x, vy, "Every dark spell may drive spirits away, and locks the ancestral cycle for 60 seconds.", C_BODY, vt, vb);
		vy = para(g, x, vy, "The spirits do not answer vampires, save tribrids and a rare few heretics.", C_BODY, vt, vb);
		vy += 4;
		if (v(vy, vt, vb))
			line(g, m.isAncestralLocked ? "The spirits have turned their backs on you — wait for the lock to lift."
					: m.spiritCount > 0 ? "The spirits are with you: " + m.spiritCount + " channeled." : "No spirits are with you yet.", x, vy,
					m.isAncestralLocked ? C_WARN : m.spiritCount > 0 ? C_OK : C_MUTED);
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
