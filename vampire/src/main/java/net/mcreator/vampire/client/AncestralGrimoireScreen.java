/*
 * Turns the menu's fields into read-only text. drawHeader always paints the bar, the cycle badge
 * and the spirit row, while drawTab picks one of two text pages by index. Each page stacks its
 * rows by threading a running y through hdr, row and para, which return the next y, and by
 * advancing y by hand after single lines. A single line is drawn only when v(vy, vt, vb) holds,
 * yet vy advances either way, so later rows keep their places whatever is skipped.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.AncestralGrimoireMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for AncestralGrimoireMenu, a GrimoireBookScreen: two tabs (the ancestral spells of
 * AncestralSpellSystem, and the spirits), and a header with the magic bar, the current cycle, the
 * spirit count and the ancestral lock. Everything shown comes from the menu, i.e. from
 * AncestralGrimoirePacket.
 */
public class AncestralGrimoireScreen extends GrimoireBookScreen<AncestralGrimoireMenu> {
	// ── Palette ───────────────────────────────────────────────────────────────
	private static final int C_BG = 0xFF02000C;
	/**
	 * Colours are ARGB ints with full alpha, except C_DIVIDER, whose 0x55 alpha is 85 of 255, so
	 * it draws about one-third opaque.
	 */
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
	/**
	 * Only the shared colours go to GrimoireBookScreen, and their order must follow Palette's
	 * constructor; C_SPIRIT, C_SPIRIT_DIM, C_ANCESTOR, C_ANCESTOR_DIM, C_WARN and C_OK are used by
	 * this class alone.
	 */
	private static final Palette PALETTE = new Palette(C_BG, C_PANEL, C_PANEL2, C_BORDER, C_BORDER_DIM, C_BORDER_LO, C_DIVIDER, C_TAB_ON, C_TAB_OFF, C_BODY, C_MUTED,
			C_BAR_FILL, C_BAR_BACK, C_BAR_OVR);

	/**
	 * TABS, TAB_COL and TAB_COL_OFF are read by the same index, so they must stay the same length;
	 * in drawTab, index 0 is the spells page and index 1 the spirits page.
	 */
	private static final String[] TABS = { "✧ Ancestral Spells", "👻 Spirits" };
	private static final int[] TAB_COL = { C_SPIRIT, C_ANCESTOR };
	private static final int[] TAB_COL_OFF = { C_SPIRIT_DIM, C_ANCESTOR_DIM };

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

	public AncestralGrimoireScreen(AncestralGrimoireMenu menu, Inventory inv, Component title) {
		super(menu, inv, title, PALETTE, TABS, TAB_COL, TAB_COL_OFF);
	}

	// ── Header ────────────────────────────────────────────────────────────────

	@Override
	protected void drawHeader(GuiGraphics g, int ox, int oy) {
		AncestralGrimoireMenu m = this.f_97732_;
		drawMagicBar(g, ox, oy, m.magicBar, m.magicBarMax);
		// A magicType of 1 means the ancestral cycle throughout this screen; any other value is
		// named by cycleName and shown muted.
		boolean ancestral = m.magicType == 1;
		drawCycleBadge(g, ox, oy, ancestral ? "✧ Ancestral cycle" : cycleName(m.magicType) + " cycle", ancestral ? C_SPIRIT : C_MUTED);

		// Spirits and lock row
		int row2Y = oy + ROW2_Y;
		// The label is plural unless the count is exactly 1, so a count of 0 reads "0 spirits
		// channeled".
		String spirits = m.spiritCount + (m.spiritCount == 1 ? " spirit channeled" : " spirits channeled");
		// The text turns C_ANCESTOR only for a positive count; a count of zero or below stays
		// C_MUTED.
		g.m_280056_(f_96547_, "👻 " + spirits, ox + PAD, row2Y, m.spiritCount > 0 ? C_ANCESTOR : C_MUTED, false);
		// The lock notice shares row2Y with the spirit count but starts at BADGE_X, so both can
		// show at once.
		if (m.isAncestralLocked)
			g.m_280056_(f_96547_, "✖ Locked by dark magic", ox + BADGE_X, row2Y, C_WARN, false);
	}

	// ── Tabs ──────────────────────────────────────────────────────────────────

	@Override
	protected void drawTab(GuiGraphics g, int tab, int x, int vy, int w, int vt, int vb) {
		// Only tab 0 is tested; any other index, not just 1, falls through to the spirits page.
		if (tab == 0)
			drawSpellsTab(g, x, vy, w, vt, vb);
		else
			drawSpiritsTab(g, x, vy, w, vt, vb);
	}

	private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		AncestralGrimoireMenu m = this.f_97732_;
		// The first line that applies says why the spells cannot be cast yet.
		String block = m.isAncestralLocked ? "Dark magic has angered the spirits: the ancestral cycle is locked for now."
				: m.spiritCount <= 0 ? "No spirits answer you. Perform the channel spirits ritual first."
						: m.magicType != 1 ? "You are not on the ancestral cycle. Type  cycle ancestral  in chat." : null;
		// At most one warning is drawn, chosen in the order lock, no spirits, wrong cycle; a
		// locked player with no spirits sees only the lock message.
		if (block != null) {
			if (v(vy, vt, vb))
				line(g, block, x, vy, C_WARN);
			// The extra 4 pixels set the warning apart from the header below it.
			vy += LINE_H + 4;
		}
		vy = hdr(g, x, vy, w, "ANCESTRAL SPELLS — speak the words in chat", C_SPIRIT, vt, vb);
		// Each spell's spirit cost is parsed from its third column: in "20s  2 spirits" the last
		// double space starts at index 3, so the number starts at 5, and " spirit" starts at 6,
		// giving "2". That column must keep the double space and the word spirit, or the parse
		// throws.
		for (String[] s : SPELLS) {
			// A spell that needs more spirits than are channeled is drawn dimmed.
			int need = Integer.parseInt(s[2].substring(s[2].lastIndexOf("  ") + 2, s[2].indexOf(" spirit")));
			// With 2 spirits channeled, the spells needing 1 or 2 are drawn in C_SPIRIT and the 3-
			// and 4-spirit spells in C_SPIRIT_DIM.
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
		// The spirits page is fixed prose; only its closing status line depends on the menu.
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
		// The status line follows the same order as the spells page: the lock first, then a
		// positive spirit count in C_OK, else a muted notice.
		if (v(vy, vt, vb))
			line(g, m.isAncestralLocked ? "The spirits have turned their backs on you — wait for the lock to lift."
					: m.spiritCount > 0 ? "The spirits are with you: " + m.spiritCount + " channeled." : "No spirits are with you yet.", x, vy,
					m.isAncestralLocked ? C_WARN : m.spiritCount > 0 ? C_OK : C_MUTED);
	}
}
