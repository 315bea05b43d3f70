/*
 * Fills the GrimoireBookScreen frame with dark-magic content. The palette, two tab labels and
 * their colours go to the super constructor. drawHeader adds a corruption pip meter and a siphoner
 * label under the magic bar and cycle badge. drawTab sends tab 0 to the spell list and any other
 * tab to the corruption guide. The only live values are the DarkGrimoireMenu fields magicBar,
 * magicBarMax, isOnDarkCycle, magicType, corruption and isSiphoner; everything else is fixed text.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for DarkGrimoireMenu, a GrimoireBookScreen: two tabs (the dark spells of
 * DarkMagicSpellSystem, and corruption), and a header with the magic bar, the current cycle and the
 * corruption meter. Everything shown comes from the menu, i.e. from DarkGrimoirePacket.
 */
public class DarkGrimoireScreen extends GrimoireBookScreen<DarkGrimoireMenu> {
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
	/**
	 * Palette is a record built by position, so these arguments must follow its component order;
	 * two swapped colours would still compile. C_DARK, C_CORRUPT and the other accent colours are
	 * not in the palette and are used directly.
	 */
	private static final Palette PALETTE = new Palette(C_BG, C_PANEL, C_PANEL2, C_BORDER, C_BORDER_DIM, C_BORDER_LO, C_DIVIDER, C_TAB_ON, C_TAB_OFF, C_BODY, C_MUTED,
			C_BAR_FILL, C_BAR_BACK, C_BAR_OVR);

	/**
	 * TABS, TAB_COL and TAB_COL_OFF are indexed together by tab number, so they must keep the same
	 * length and order. The base screen sizes tabs and maps number keys from TABS.length.
	 */
	private static final String[] TABS = { "☠ Dark Spells", "⚖ Corruption" };
	private static final int[] TAB_COL = { C_DARK, C_CORRUPT };
	private static final int[] TAB_COL_OFF = { C_DARK_DIM, C_CORRUPT_DIM };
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

	public DarkGrimoireScreen(DarkGrimoireMenu menu, Inventory inv, Component title) {
		super(menu, inv, title, PALETTE, TABS, TAB_COL, TAB_COL_OFF);
	}

	// ── Header ────────────────────────────────────────────────────────────────

	@Override
	protected void drawHeader(GuiGraphics g, int ox, int oy) {
		DarkGrimoireMenu m = this.f_97732_;
		drawMagicBar(g, ox, oy, m.magicBar, m.magicBarMax);
		// When not on the dark cycle, the badge names magicType through cycleName, which shows
		// Unknown for an index outside the three known cycles.
		drawCycleBadge(g, ox, oy, m.isOnDarkCycle ? "☠ Dark cycle" : cycleName(m.magicType) + " cycle", m.isOnDarkCycle ? C_DARK : C_MUTED);

		// Corruption meter: one pip per point up to the cap
		int x = ox + PAD;
		int row2Y = oy + ROW2_Y;
		g.m_280056_(f_96547_, "Corruption", x, row2Y, C_CORRUPT, false);
		int px = x + f_96547_.m_92895_("Corruption") + 6;
		// Each pip is 7 px wide on a 9 px stride. Filled pips from index 9 on (the 10th to 12th)
		// use C_WARN, matching the Critical threshold of 10 in the corruption tab. Example,
		// corruption 10: pips 0 to 8 use C_CORRUPT, pip 9 uses C_WARN, and pips 10 and 11 stay
		// C_BORDER_LO.
		for (int i = 0; i < MAX_CORRUPTION; i++) {
			int col = i < m.corruption ? (i >= 9 ? C_WARN : C_CORRUPT) : C_BORDER_LO;
			g.m_280509_(px + i * 9, row2Y + 1, px + i * 9 + 7, row2Y + 7, col);
		}
		// The count starts 4 px after the last pip (12 × 9 = 108). A corruption above 12 still
		// fills only 12 pips, but the text shows the real number.
		g.m_280056_(f_96547_, m.corruption + "/" + MAX_CORRUPTION, px + MAX_CORRUPTION * 9 + 4, row2Y, m.corruption > 0 ? C_CORRUPT : C_MUTED, false);
		// Uses the same x as the cycle badge, one row lower, so both sit in the badge column.
		if (m.isSiphoner)
			g.m_280056_(f_96547_, "✦ Siphoner", ox + BADGE_X, row2Y, C_SIPHONER, false);
	}

	// ── Tabs ──────────────────────────────────────────────────────────────────

	@Override
	protected void drawTab(GuiGraphics g, int tab, int x, int vy, int w, int vt, int vb) {
		// Only tab 0 is checked, so any other index draws the corruption tab.
		if (tab == 0)
			drawSpellsTab(g, x, vy, w, vt, vb);
		else
			drawCorruptionTab(g, x, vy, w, vt, vb);
	}

	private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		DarkGrimoireMenu m = this.f_97732_;
		if (!m.isOnDarkCycle) {
			if (v(vy, vt, vb))
				line(g, "You are not on the dark cycle. Type  cycle dark  in chat to draw on it.", x, vy, C_WARN);
			// vy moves on even when the line is clipped, so every row below keeps the same
			// position whatever the scroll.
			vy += LINE_H + 4;
		}
		// hdr, row and para each return the next free y; passing vy through them keeps the rows
		// stacked, and the scroll offset is already in vy.
		vy = hdr(g, x, vy, w, "DARK SPELLS — speak the words in chat", C_DARK, vt, vb);
		for (String[] s : SPELLS) {
			// A spell the bar cannot pay for is drawn dimmed.
			int cost = Integer.parseInt(s[2].substring(0, s[2].indexOf('✦')));
			// The cost is the number before the first ✦ in s[2], so each entry must start that way
			// or the parse throws. Example: "55✦  15s  +3" gives 55, so with magicBar 50 that
			// spell is dimmed.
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
		// The now marker compares corruption only with the non-heretic thresholds 3, 5, 7 and 10.
		// Otherwise an empty cost string is passed, which draws nothing in the right column.
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Weakness", "Felt from 3 corruption (6 for a heretic).", m.corruption >= 3 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Nausea", "From 5 corruption (8 for a heretic).", m.corruption >= 5 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_CORRUPT, "Bleeding magic", "Half a heart of damage each second from 7 corruption (10 for a heretic).", m.corruption >= 7 ? "now" : "");
		vy = row(g, x, vy, w, vt, vb, C_WARN, "Critical", "More damage and Wither each second from 10 corruption (12 for a heretic).", m.corruption >= 10 ? "now" : "");
		vy += 4;
		vy = hdr(g, x, vy, w, "CLEANSING", C_OK, vt, vb);
		vy = para(g, x, vy, "Corruption fades by 1 every 5 minutes (twice as fast for a heretic).", C_BODY, vt, vb);
		vy = para(g, x, vy, "absolvo burns it all away at once — at a price.", C_BODY, vt, vb);
		// The colour picks out this line for a siphoner and mutes it for everyone else.
		vy = para(g, x, vy, "A siphoner who looks down drains 1 corruption each second (2 for a heretic).", m.isSiphoner ? C_SIPHONER : C_MUTED, vt, vb);
		vy += 4;
		// Uses <= 0 rather than == 0, so any value of zero or below counts as clean.
		if (v(vy, vt, vb))
			line(g, m.corruption <= 0 ? "You are clean." : "Your corruption: " + m.corruption + " of " + MAX_CORRUPTION + ".", x, vy, m.corruption <= 0 ? C_OK : C_CORRUPT);
	}
}
