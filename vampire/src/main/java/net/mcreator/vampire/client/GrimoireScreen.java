/*
 * Draws a scrollable, four-tab spell and ritual reference over a GrimoireMenu, reading the
 * player's magic, level, bound and last spell and trait flags from the menu's fields every frame.
 * Input handlers only change four fields (active tab, scroll offset, search text and search
 * focus), and rendering turns that state into pixels. Each frame paints the frame, header, search
 * bar and badges, then fills a clipped content band with one tab's text or, when a query is typed,
 * with matches from ALL_SPELLS. Content methods pass a running y through shared row helpers and
 * advance it even off screen, so layout stays fixed while scrolling.
 */
package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.eventhandlers.GrimoireMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * A container screen whose panel is a fixed W×H, 480×300 pixels. Every position below is an offset
 * from the panel origin held in f_97735_ and f_97736_, so the hand-placed offsets in the draw
 * methods must stay consistent with W and H.
 */
public class GrimoireScreen extends AbstractContainerScreen<GrimoireMenu> {
	// ── Layout ────────────────────────────────────────────────────────────────
	private static final int W = 480;
	private static final int H = 300;
	private static final int TAB_H = 22;
	private static final int PAD = 10;
	private static final int HEADER_H = 34;
	private static final int SEARCH_H = 14;
	/**
	 * Vertical layout from the top of the panel: the tab strip takes TAB_H and the header
	 * HEADER_H, then comes a 2 px gap, the search bar SEARCH_H and another 2 px gap, which is how
	 * CONTENT_Y = 22 + 34 + 2 + 14 + 2 = 74 comes out.
	 */
	private static final int CONTENT_Y = 74;
	/**
	 * Every text line advances the running y by LINE_H, and v() also uses it as the allowance for
	 * a line that starts just above the clip top.
	 */
	private static final int LINE_H = 10;

	// ── Standard palette ─────────────────────────────────────────────────────
	private static final int C_BG = 0xFF03000C;
	private static final int C_PANEL = 0xFF07001A;
	private static final int C_PANEL2 = 0xFF0B0020;
	private static final int C_BORDER = 0xFF7B21CC;
	private static final int C_BORDER_DIM = 0xFF3D0068;
	private static final int C_BORDER_LO = 0xFF220044;
	private static final int C_DIVIDER = 0x55AB47FF;
	private static final int C_DIVIDER_LO = 0x22AB47FF;
	private static final int C_TAB_ON = 0xFF130024;
	private static final int C_TAB_OFF = 0xFF070010;
	private static final int C_BODY = 0xFFCCCCDD;
	private static final int C_MUTED = 0xFF7777AA;
	private static final int C_MUTED2 = 0xFF504478;
	private static final int C_GOLD = 0xFFFFD700;
	private static final int C_GOLD_DIM = 0xFF997700;
	private static final int C_GOLD_LO = 0xFF554400;
	private static final int C_BLOOD = 0xFFBB0000;
	private static final int C_SPELL = 0xFFE040FB;
	private static final int C_SPELL_DIM = 0xFFAA66CC;
	private static final int C_PHASM = 0xFFFF7043;
	private static final int C_PHASM_DIM = 0xFFAA5533;
	private static final int C_UTIL = 0xFF26C6DA;
	private static final int C_UTIL_DIM = 0xFF1A8899;
	private static final int C_GUIDE = 0xFF66BB6A;
	private static final int C_GUIDE_DIM = 0xFF447744;
	private static final int C_RITUAL = 0xFFFF6090;
	private static final int C_RITUAL_DIM = 0xFFAA3355;
	private static final int C_RITUAL_LO = 0xFF550022;
	private static final int C_BAR_FILL = 0xFF9C27B0;
	private static final int C_BAR_BACK = 0xFF1A0030;
	private static final int C_BAR_OVR = 0xFFCC0000;
	private static final int C_LEVEL = 0xFFFFD54F;
	private static final int C_TRAIT_BG = 0xCC080018;
	private static final int C_SIPHONER = 0xFFCC2222;
	private static final int C_REJECT = 0xFF228833;
	private static final int C_DOPPLE = 0xFF22AACC;
	private static final int C_TWIN = 0xFFDD88EE;
	private static final int C_LYCAN = 0xFFAA7733;

	private static final int C_SUNWHO = 0xFF882244;
	private static final int C_ORIGINAL = 0xFFAA0022;
	private static final int C_ORIGINAL_D = 0xFF660011;

	private static final int C_STAR = 0xFFE8D44D; // pale gold — star ascension
	private static final int C_STAR_DIM = 0xFF997F00; // dim gold for costs
	private static final int C_SILENCE = 0xFF8844CC; // muted purple for silence tab
	private static final int C_SILENCE_D = 0xFF441166; // dim for backgrounds
	private static final int C_WARN = 0xFFFF4444; // red for side-effect callouts
	// ── Tomb constants ───────────────────────────────────────────────────────────
	private static final int C_TOMB = 0xFF9E9E9E; // stone grey — tomb stone
	private static final int C_TOMB_DIM = 0xFF555566; // muted tomb colour for backgrounds
	private static final int C_TOMB_GLOW = 0xFF7777BB; // tomb accent for row names
	// ── Expression constants ──────────────────────────────────────────────────────
	private static final int C_EXPR = 0xFF4A0080; // deep purple — the Expression signature
	private static final int C_EXPR_DIM = 0xFF2A0050; // dark purple for backgrounds
	private static final int C_EXPR_GLOW = 0xFFBB44FF; // violet for glows & separators
	private static final int C_EXPR_WARN = 0xFFDD77FF; // brighter for warnings
	// ── Lecutio constants ─────────────────────────────────────────────────────────
	private static final int C_LIGHTNING = 0xFFFFEE44; // bright yellow — lightning reads as this
	private static final int C_LIGHTNING_D = 0xFF998800; // dark gold for backgrounds
	private static final int C_SEARCH_BG = 0xFF080018;
	private static final int C_SEARCH_BDR = 0xFF5500AA;
	private static final int C_SEARCH_ACT = 0xFF7B21CC;
	private static final int C_SEARCH_TXT = 0xFFDDCCFF;
	private static final int C_SEARCH_PH = 0xFF554477;
	private static final int C_SEARCH_HL = 0xFFE040FB;

	// ── Tabs ─────────────────────────────────────────────────────────────────
	private static final String[] TABS = { "✦ Spells", "⚡ Phasmatos", "🕯 Utility", "📖 Rituals" };
	/**
	 * Indexed by tab number in parallel with TABS, so all three arrays must keep the same length
	 * and order. The number-key mapping, the render switch and the Rituals re-click test all
	 * assume four tabs with Rituals at index 3.
	 */
	private static final int[] TAB_COL = { C_SPELL, C_PHASM, C_UTIL, C_RITUAL };
	private static final int[] TAB_COL_OFF = { C_SPELL_DIM, C_PHASM_DIM, C_UTIL_DIM, C_RITUAL_DIM };

	// ── State ─────────────────────────────────────────────────────────────────
	private int activeTab = 0;
	/**
	 * The number of pixels the content is scrolled up by. Render subtracts it from the content
	 * start y, and it resets to 0 on a real tab change and on every edit of the search text.
	 */
	private int scrollOffset = 0;
	/**
	 * When non-empty, this overrides the active tab and the content band shows global search
	 * results instead. The character handler keeps it at 40 characters or fewer.
	 */
	private String searchQuery = "";
	/**
	 * While this is true, number keys type digits instead of switching tabs, Escape only drops
	 * focus, and no key press reaches the base class.
	 */
	private boolean searchFocused = false;
	private boolean searchActive = false;
	private long cursorTimer = 0;

	/**
	 * Stores the fixed W×H size in the inherited size fields before any layout runs.
	 */
	public GrimoireScreen(GrimoireMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		this.f_97726_ = W;
		this.f_97727_ = H;
	}

	/**
	 * Sets the panel origin so the W×H panel has equal margins inside f_96543_ by f_96544_. With
	 * 854 by 480, that gives (854 − 480) / 2 = 187 and (480 − 300) / 2 = 90. Every hit test and
	 * draw reads this origin, so nothing else needs moving when it changes.
	 */
	@Override
	protected void m_7856_() {
		this.f_97735_ = (this.f_96543_ - W) / 2;
		this.f_97736_ = (this.f_96544_ - H) / 2;
	}

	// ── Mouse input ───────────────────────────────────────────────────────────

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Search bar click
		int sBarX = f_97735_ + PAD;
		// Clicks are checked in priority order: search bar, then tab strip, then the base class.
		// The bar rectangle here must match drawSearchBar: x starts at origin + 10 and y at origin
		// + 22 + 34 + 2 = 58, it is 460 wide and 14 tall, so its bottom edge sits at 72, just
		// above the divider rows at CONTENT_Y.
		int sBarY = f_97736_ + TAB_H + HEADER_H + 2;
		int sBarW = W - PAD * 2;
		// A hit consumes the click and gives the bar focus. The button number is never checked, so
		// any mouse button focuses it.
		if (mx >= sBarX && mx < sBarX + sBarW && my >= sBarY && my < sBarY + SEARCH_H) {
			searchFocused = true;
			return true;
		}
		// Clicking elsewhere unfocuses search
		searchFocused = false;

		// Tab click
		int tabW = W / TABS.length;
		// Hit boxes split the full width W into four 120 px columns starting at the origin,
		// limited to the top TAB_H rows. Focus was already dropped above, so clicking a tab also
		// ends typing, and a click below the strip falls through to the base class.
		for (int i = 0; i < TABS.length; i++) {
			int tx = f_97735_ + i * tabW;
			if (mx >= tx && mx < tx + tabW && my >= f_97736_ && my < f_97736_ + TAB_H) {
				// Re-clicking the active Rituals tab opens its full-page image; Close returns here.
				if (i == 3 && activeTab == 3) { this.f_96541_.m_91152_(new RitualGrimoireImageScreen(this)); return true; }
				// Scroll resets only on a real change, so clicking the tab that is already open
				// keeps the reader's place, apart from the Rituals case handled just above.
				if (activeTab != i) {
					activeTab = i;
					scrollOffset = 0;
				}
				return true;
			}
		}
		// Clicks outside the bar and the tabs go to the base container screen unchanged.
		return super.m_6375_(mx, my, button);
	}

	/**
	 * Mouse-wheel scrolling: each unit of delta moves the content 12 px, and a positive delta
	 * moves toward the top. Example: offset 30 with delta 1.0 gives max(0, 30 − 12) = 18, and
	 * delta −2.0 gives 54. The result is floored at zero, and the event is always reported as
	 * handled.
	 */
	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		scrollOffset = Math.max(0, scrollOffset - (int) (delta * 12.0));
		return true;
	}

	/**
	 * Tab hotkeys are tested first, but only while the search bar lacks focus, so typed digits
	 * land in the query instead. Search editing keys come next, and the base class is reached only
	 * when the bar is unfocused.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Tab switching via number keys and keypad
		if (!searchFocused && keyCode >= 49 && keyCode <= 52) {
			// Maps four consecutive key codes onto tab indices by subtraction: 49 gives tab 0 and
			// 52 gives tab 3, Rituals. Pressing the key of the current tab keeps the scroll, the
			// same rule as clicking.
			int newTab = keyCode - 49;
			if (activeTab != newTab) {
				activeTab = newTab;
				scrollOffset = 0;
			}
			return true;
		}
		// The keypad codes form a second run of four, and subtracting 321 gives the same 0–3
		// indices, so 323 selects Utility, tab 2.
		if (!searchFocused && keyCode >= 321 && keyCode <= 324) {
			int newTab = keyCode - 321;
			if (activeTab != newTab) {
				activeTab = newTab;
				scrollOffset = 0;
			}
			return true;
		}

		if (searchFocused) {
			// Removes one trailing character. Scroll resets only when something was removed, and
			// on an empty query the key is still reported as handled.
			if (keyCode == 259) { // Backspace
				if (!searchQuery.isEmpty()) {
					searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
					scrollOffset = 0;
				}
				return true;
			}
			// Escape is caught here and never reaches the base class while typing. It only drops
			// focus; the query text is kept and keeps driving the search view.
			if (keyCode == 256) { // Escape — unfocus search first
				searchFocused = false;
				return true;
			}
			return false; // let printable chars fall through to charTyped
		}
		// Reached only when the bar is unfocused, because every focused path above returns first.
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	/**
	 * While the bar has focus, every character is reported as handled. It is appended only if its
	 * code is 32 or higher and the query is under 40 characters, so the 41st character is silently
	 * ignored; unfocused input goes to the base class.
	 */
	@Override
	public boolean m_5534_(char c, int modifiers) {
		if (searchFocused) {
			// Append printable characters only
			if (c >= 32 && searchQuery.length() < 40) {
				// Each accepted character resets the scroll, since the result list changes length
				// with every keystroke.
				searchQuery += c;
				scrollOffset = 0;
			}
			return true;
		}
		return super.m_5534_(c, modifiers);
	}

	// ── Main render ───────────────────────────────────────────────────────────

	@Override
	protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
		// Fills are painted in order and each one covers the earlier ones, which is how the border
		// rings and tab strip sit on the background. Scrolling content is drawn later, from
		// m_88315_, inside a clip.
		int ox = f_97735_, oy = f_97736_;

		// Outer background
		g.m_280509_(ox, oy, ox + W, oy + H, C_BG);
		g.m_280509_(ox + 1, oy + 1, ox + W - 1, oy + H - 1, C_PANEL);

		// Outer border
		g.m_280509_(ox, oy, ox + W, oy + 2, C_BORDER);
		g.m_280509_(ox, oy + H - 2, ox + W, oy + H, C_BORDER);
		g.m_280509_(ox, oy, ox + 2, oy + H, C_BORDER);
		g.m_280509_(ox + W - 2, oy, ox + W, oy + H, C_BORDER);
		// An inner one-pixel ring in the dimmer border colour sits just inside the 2 px outer
		// border on all four sides.
		g.m_280509_(ox + 2, oy + 2, ox + W - 2, oy + 3, C_BORDER_DIM);
		g.m_280509_(ox + 2, oy + H - 3, ox + W - 2, oy + H - 2, C_BORDER_DIM);
		g.m_280509_(ox + 2, oy + 2, ox + 3, oy + H - 2, C_BORDER_DIM);
		g.m_280509_(ox + W - 3, oy + 2, ox + W - 2, oy + H - 2, C_BORDER_DIM);

		// Tab bar
		g.m_280509_(ox + 2, oy + 2, ox + W - 2, oy + TAB_H, C_PANEL2);
		g.m_280509_(ox + 2, oy + TAB_H, ox + W - 2, oy + TAB_H + 1, C_BORDER_DIM);

		// Drawn tabs split the width between the 2 px borders into (480 − 4) / 4 = 119 px each,
		// starting at origin + 2.
		int tabW = (W - 4) / TABS.length;
		for (int i = 0; i < TABS.length; i++) {
			int tx = ox + 2 + i * tabW;
			boolean active = (i == activeTab);
			g.m_280509_(tx, oy + 2, tx + tabW, oy + TAB_H, active ? C_TAB_ON : C_TAB_OFF);
			// The active tab gets a full-strength 3 px underline plus two faint bars. ANDing its
			// colour with 0x66FFFFFF and 0x33FFFFFF lowers the alpha byte of an opaque colour to
			// 0x66 and 0x33 while keeping its RGB.
			if (active) {
				// Tab colour underline
				g.m_280509_(tx + 1, oy + TAB_H - 3, tx + tabW - 1, oy + TAB_H, TAB_COL[i]);
				// Tab colour glow above underline
				g.m_280509_(tx + 1, oy + TAB_H - 4, tx + tabW - 1, oy + TAB_H - 3, TAB_COL[i] & 0x66FFFFFF);
				// Top tab colour bar
				g.m_280509_(tx + 1, oy + 2, tx + tabW - 1, oy + 3, TAB_COL[i] & 0x33FFFFFF);
			}
			// A thin divider is drawn at the left edge of every tab but the first, so four tabs
			// get three dividers.
			if (i > 0)
				g.m_280509_(tx, oy + 4, tx + 1, oy + TAB_H - 4, C_BORDER_LO);

			String label = TABS[i];
			int col = active ? TAB_COL[i] : TAB_COL_OFF[i];
			// Labels are centred by measured text width: a 60 px label in a 119 px tab starts (119
			// − 60) / 2 = 29 px in. The active label sits one pixel higher than the inactive ones.
			int tw = f_96547_.m_92895_(label);
			int ty = active ? oy + 5 : oy + 6;
			g.m_280056_(f_96547_, label, tx + (tabW - tw) / 2, ty, col, false);

			// Hotkey hint in top-left corner of tab
			String num = String.valueOf(i + 1);
			// The hotkey digit is i + 1, which matches the key mapping that turns the first number
			// key into tab 0.
			g.m_280056_(f_96547_, num, tx + 3, oy + 3, active ? (TAB_COL[i] & 0x88FFFFFF) : C_BORDER_LO, false);
		}

		// Content area
		g.m_280509_(ox + 2, oy + TAB_H + 1, ox + W - 2, oy + H - 2, C_PANEL);

		// Order matters here. The header and search bar paint over the content-panel fill just
		// drawn, and the badges come last so they sit on top of the header's second row.
		drawHeader(g, ox, oy);
		drawSearchBar(g, ox, oy, mx, my);
		drawTraitBadges(g, ox, oy);
	}

	// ── Search bar ────────────────────────────────────────────────────────────

	private void drawSearchBar(GuiGraphics g, int ox, int oy, int mx, int my) {
		// This is the same rectangle as the click test in m_6375_, so the two must be changed
		// together or clicks and visuals drift apart.
		int sBarX = ox + PAD;
		int sBarY = oy + TAB_H + HEADER_H + 2;
		int sBarW = W - PAD * 2;

		boolean hovered = mx >= sBarX && mx < sBarX + sBarW && my >= sBarY && my < sBarY + SEARCH_H;
		// Border colour priority: focused beats hovered, which beats idle, so a focused bar keeps
		// its bright border even with the mouse elsewhere.
		int bdrCol = searchFocused ? C_BORDER : (hovered ? C_SEARCH_BDR : C_BORDER_DIM);

		g.m_280509_(sBarX - 1, sBarY - 1, sBarX + sBarW + 1, sBarY + SEARCH_H + 1, bdrCol);
		g.m_280509_(sBarX, sBarY, sBarX + sBarW, sBarY + SEARCH_H, C_SEARCH_BG);

		// Search icon (text)
		g.m_280056_(f_96547_, "✦", sBarX + 2, sBarY + 2, searchFocused ? C_SEARCH_HL : C_SEARCH_PH, false);

		// Query text starts 13 px in, after the icon. The placeholder shows only when the query is
		// empty and unfocused; focusing an empty bar shows just the cursor.
		int textX = sBarX + 13;
		if (searchQuery.isEmpty() && !searchFocused) {
			g.m_280056_(f_96547_, "Search spells... (click to type)", textX, sBarY + 2, C_SEARCH_PH, false);
		} else {
			// Draw query text with blinking cursor if focused
			String display = searchQuery;
			// The cursor blinks in 500 ms phases of the wall clock. At 1200 ms, 1200 / 500 = 2 is
			// even, so it shows; at 1700 ms the result is 3, which is odd, so it is hidden. No
			// per-frame state is needed.
			boolean showCursor = searchFocused && (System.currentTimeMillis() / 500) % 2 == 0;
			g.m_280056_(f_96547_, display + (showCursor ? "│" : ""), textX, sBarY + 2, C_SEARCH_TXT, false);
		}

		// Clear mark (✕) when query is non-empty
		if (!searchQuery.isEmpty()) {
			String clear = "✕";
			// Right-aligned 3 px from the bar's right edge, using the measured glyph width.
			int cx = sBarX + sBarW - f_96547_.m_92895_(clear) - 3;
			g.m_280056_(f_96547_, clear, cx, sBarY + 2, C_WARN, false);
		}

		// Active indicator line under search bar
		if (!searchQuery.isEmpty()) {
			g.m_280509_(sBarX - 1, sBarY + SEARCH_H, sBarX + sBarW + 1, sBarY + SEARCH_H + 1, C_SPELL);
		}

		// Divider between search bar and content
		g.m_280509_(ox + 3, oy + CONTENT_Y - 2, ox + W - 3, oy + CONTENT_Y - 1, C_DIVIDER);
		// Two-pixel divider on rows 72 and 73, with the stronger row on top. The clip in m_88315_
		// starts at row 74, so scrolled content never covers it.
		g.m_280509_(ox + 3, oy + CONTENT_Y - 1, ox + W - 3, oy + CONTENT_Y, C_DIVIDER_LO);
	}

	// ── Header ────────────────────────────────────────────────────────────────

	private void drawHeader(GuiGraphics g, int ox, int oy) {
		// Reads live values from the menu each frame and caches nothing, so the header follows the
		// menu fields as they change.
		GrimoireMenu m = this.f_97732_;
		int barY = oy + TAB_H + 5;
		int barX = ox + PAD;
		// The bar leaves 84 px on the right for the level badge: it is 480 − 20 − 84 = 376 px wide
		// and ends at origin + 386, while the badge box starts at origin + 397.
		int barW = W - PAD * 2 - 84;
		int barH = 8;

		// Magic bar track
		g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, C_BORDER_DIM);
		g.m_280509_(barX, barY, barX + barW, barY + barH, C_BAR_BACK);

		// Magic bar fill
		double ratio = m.magicBarMax > 0 ? Math.min(1.0, m.magicBar / m.magicBarMax) : 0;
		// Fill uses a ratio capped at 1.0, and a zero or negative max yields 0 without dividing.
		// Example: 150 of 300 gives 0.5, or 188 px; 350 of 300 caps at 1.0, fills all 376 px and
		// also switches to the overcap colour.
		boolean overcap = m.magicBar > m.magicBarMax;
		int fillCol = overcap ? C_BAR_OVR : C_BAR_FILL;
		int fill = (int) (barW * ratio);
		// Nothing is drawn for an empty fill. The leading-edge line is also skipped once the fill
		// reaches the full bar width.
		if (fill > 0) {
			g.m_280509_(barX, barY, barX + fill, barY + barH, fillCol);
			g.m_280509_(barX, barY, barX + fill, barY + 1, (fillCol & 0x00FFFFFF) | 0x44FFFFFF | 0x44000000);
			// Leading edge glow
			if (fill < barW) {
				g.m_280509_(barX + fill - 1, barY, barX + fill, barY + barH, (fillCol & 0x00FFFFFF) | 0x55FFFFFF);
			}
		}

		// Bar label
		String magicStr = (int) m.magicBar + " / " + (int) m.magicBarMax;
		// Overcap swaps the "current / max" label for the current value and the excess: 350 over a
		// max of 300 reads "⚠ 350 (+50 overcap)". All values are truncated to int for display.
		if (overcap) {
			magicStr = "⚠ " + (int) m.magicBar + " (+" + (int) (m.magicBar - m.magicBarMax) + " overcap)";
		}
		g.m_280056_(f_96547_, magicStr, barX + 3, barY + 1, overcap ? C_BAR_OVR : C_SPELL_DIM, false);

		// Level badge right side
		int lvlX = ox + W - 80;
		// Siphoner status replaces the level text entirely; otherwise the badge reads "Witch Lv."
		// followed by the level number.
		String lvlStr = m.isSiphoner ? "✦ Siphoner" : "Witch Lv." + m.witchLevel;
		int lvlCol = m.isSiphoner ? C_SIPHONER : C_LEVEL;
		// The badge box spans 80 px starting at lvlX − 3, and its 1 px left edge takes the badge
		// colour's RGB at alpha 0x66.
		g.m_280509_(lvlX - 3, barY - 1, lvlX + 77, barY + barH + 1, C_BORDER_LO);
		g.m_280509_(lvlX - 2, barY, lvlX + 76, barY + barH, 0xFF0E0020);
		g.m_280509_(lvlX - 3, barY - 1, lvlX - 2, barY + barH + 1, (lvlCol & 0x00FFFFFF) | 0x66000000);
		g.m_280056_(f_96547_, lvlStr, lvlX, barY + 1, lvlCol, false);

		// Bound + last cast row
		int row2Y = barY + barH + 4;
		// The second header row shows Bound and Last only for non-empty keys. Last takes the left
		// slot when nothing is bound and otherwise starts 230 px in, beside the Bound text.
		if (!m.boundSpell.isEmpty()) {
			g.m_280056_(f_96547_, "Bound: " + shortName(m.boundSpell), barX, row2Y, C_GOLD_DIM, false);
		}
		if (!m.lastCastSpell.isEmpty()) {
			int lx = m.boundSpell.isEmpty() ? barX : barX + 230;
			g.m_280056_(f_96547_, "Last: " + shortName(m.lastCastSpell), lx, row2Y, C_MUTED, false);
		}
	}

	// ── Trait badges ──────────────────────────────────────────────────────────

	private void drawTraitBadges(GuiGraphics g, int ox, int oy) {
		// Trait badges sit along the right end of the header's second row; when no trait flag is
		// set, the method returns before drawing anything.
		GrimoireMenu m = this.f_97732_;
		// Each badge pairs a label with its colour written as hex text, which is read back below.
		// The order of the adds fixes the order on screen: the first trait added ends up leftmost.
		List<String[]> badges = new ArrayList<>();
		if (m.isNaturesReject)
			badges.add(new String[] { "Reject", Integer.toHexString(C_REJECT) });
		if (m.isTwin)
			badges.add(new String[] { "Twin", Integer.toHexString(C_TWIN) });
		if (m.isDoppleganger)
			badges.add(new String[] { "Doppel", Integer.toHexString(C_DOPPLE) });
		if (m.hasLycanthropy)
			badges.add(new String[] { "Lycan", Integer.toHexString(C_LYCAN) });
		if (m.hasSunwho)
			badges.add(new String[] { "Sunwho", Integer.toHexString(C_SUNWHO) });
		if (badges.isEmpty())
			return;

		// Same y as the Bound/Last row plus one pixel: TAB_H + 5 for the bar top, + 8 for the bar
		// height, + 4 + 1 gives 40 px below the panel top.
		int badgeY = oy + TAB_H + 5 + 8 + 4 + 1;
		// The x cursor starts at the padded right edge and only moves left.
		int bx = ox + W - PAD;
		// Draw right to left
		for (int i = badges.size() - 1; i >= 0; i--) {
			String label = badges.get(i)[0];
			// Integer.toHexString gives eight digits for an opaque colour, and that value is too
			// large for int parsing, so it is parsed as a long. ORing 0xFF000000L forces full
			// alpha before the value is narrowed back to int.
			int col = (int) (Long.parseLong(badges.get(i)[1], 16) | 0xFF000000L);
			int bw = f_96547_.m_92895_(label) + 6;
			// Moves the cursor left by the badge width (text + 6) plus a 3 px gap before drawing,
			// so the rightmost badge ends 3 px short of the padded edge.
			bx -= bw + 3;
			g.m_280509_(bx - 1, badgeY - 1, bx + bw + 1, badgeY + 10, C_TRAIT_BG);
			g.m_280509_(bx - 1, badgeY - 1, bx, badgeY + 10, (col & 0x00FFFFFF) | 0xBB000000);
			g.m_280509_(bx - 1, badgeY - 1, bx + bw + 1, badgeY, (col & 0x00FFFFFF) | 0x22000000);
			g.m_280056_(f_96547_, label, bx + 3, badgeY, col, false);
		}
	}

	// ── foreground (overridden so AbstractContainerScreen text is not drawn) ─

	@Override
	protected void m_280003_(GuiGraphics g, int mx, int my) {
	}

	// ── Main render ──────────────────────────────────────────────────────────

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		// Instead of the base render, this runs m_280273_, then the frame from m_7286_, then the
		// scrolling content. Content starts 4 px below the clip top and shifts up by scrollOffset,
		// so an offset of 30 puts the first row 26 px above the visible band.
		this.m_280273_(g);
		this.m_7286_(g, pt, mx, my);

		// The clip band runs from CONTENT_Y down to 3 px above the panel bottom, and 3 px in from
		// each side.
		int clipTop = f_97736_ + CONTENT_Y;
		int clipBot = f_97736_ + H - 3; // stop above outer border
		int ox = f_97735_ + PAD;
		int oy = clipTop + 4 - scrollOffset;
		int w = W - PAD * 2;

		// Everything drawn until the matching call at the end is held to this rectangle. The
		// content methods rely on it to trim rows that v() still lets through at the edges.
		g.m_280588_(f_97735_ + 3, clipTop, f_97735_ + W - 3, clipBot);

		// A non-empty query replaces the active tab's content. The tab stays selected and comes
		// back when the query is emptied.
		if (!searchQuery.isEmpty()) {
			// Global search — ignore active tab
			drawSearchResults(g, ox, oy, w, clipTop, clipBot);
		} else {
			switch (activeTab) {
				case 0 -> drawSpellsTab(g, ox, oy, w, clipTop, clipBot);
				case 1 -> drawPhasmatosTab(g, ox, oy, w, clipTop, clipBot);
				case 2 -> drawUtilityTab(g, ox, oy, w, clipTop, clipBot);
				case 3 -> drawRitualsTab(g, ox, oy, w, clipTop, clipBot);
			}
		}

		// Closes the clip opened above; the two calls must stay paired around all content drawing.
		g.m_280618_();
	}

	// ── All searchable content as a flat list ─────────────────────────────────
	// {tabName, spellName, description, costStr, colour}

	private static final Object[][] ALL_SPELLS = {
			// ── Standard spells ──────────────────────────────────────────────────
			{ "Spells", "freeze / glacies", "Slowness V burst in 6 blocks for 4s.", "15✦  5s", C_SPELL },
			{ "Spells", "pain / tribum", "Weakness II + Confusion on target for 6s.", "18✦  4s", C_SPELL },
			{ "Spells", "ignite / incendia", "Sets target on fire + Poison I.", "14✦  4s", C_SPELL },
			{ "Spells", "sleep / somnum", "Blindness + Slowness V on target for 4s.", "16✦  6s", C_SPELL },
			{ "Spells", "silence", "AoE — drains magic + blocks casting 20s near you.", "35✦  30s", C_SPELL },
			{ "Spells", "push / motus", "Shoves target away telekinetically.", "12✦  4s", C_SPELL },
			{ "Spells", "pull / pullum", "Drags target toward you.", "14✦  5s", C_SPELL },
			{ "Spells", "shockwave / aeris", "Flings all nearby entities outward.", "22✦  8s", C_SPELL },
			{ "Spells", "shield / manet", "Resistance II + Absorption II for 10s.", "28✦  15s", C_SPELL },
			{ "Spells", "bind / exspiravit", "Roots target — Slowness VI for 6s.", "20✦  8s", C_SPELL },
			{ "Spells", "root", "Slowness V + jump suppression for 5s.", "18✦  7s", C_SPELL },
			{ "Spells", "corrupt / ad tenebris", "Poison II + Weakness III.", "30✦  8s", C_SPELL },
			{ "Spells", "drain / ad sanguinem", "Steals 4 HP from target and heals caster.", "24✦  6s", C_SPELL },
			{ "Spells", "blast / ad mortem", "Heavy magic damage + knockback.", "32✦  10s", C_SPELL },
			{ "Spells", "heal", "Restores 6 HP + brief Regeneration I.", "20✦  8s", C_SPELL },
			{ "Spells", "repel", "Short-range burst in all directions.", "15✦  5s", C_SPELL },
			{ "Spells", "weaken", "Weakness II + Slowness I for 8s.", "14✦  5s", C_SPELL },
			{ "Spells", "blind", "Blindness + Darkness for 5s.", "12✦  5s", C_SPELL },
			{ "Spells", "slow", "Slowness III for 6s.", "10✦  4s", C_SPELL },
			{ "Spells", "blink / transire", "Teleports 12 blocks ahead. Requires level 3.", "35✦  8s", C_SPELL },
			{ "Spells", "focus", "Toggle. Greatly accelerates magic regeneration while active.", "0✦  toggle", C_GOLD },
			{ "Spells", "dark cycle / expression", "Toggle. Accelerates magic regen; escalating Weakness penalty.", "0✦  toggle", C_EXPR_GLOW },
			{ "Spells", "lecutio / lightning", "Lightning beam up to 20 blocks. Shocked effect 10s.", "30✦  8s", C_LIGHTNING },
			// ── Phasmatos ────────────────────────────────────────────────────────
			{ "Phasmatos", "phasmatos glacies", "Blizzard — freezes ALL in 8 blocks for 8s.", "45✦  15s", C_PHASM },
			{ "Phasmatos", "phasmatos tribum", "Mass Agony — Wither+Poison to ALL in 8 blocks.", "50✦  18s", C_PHASM },
			{ "Phasmatos", "phasmatos incendia", "Fire Ring — physical flame barrier around target.", "55✦  20s", C_PHASM },
			{ "Phasmatos", "phasmatos somnum", "Deep Slumber — Blindness+Slowness+Levitation to all.", "40✦  15s", C_PHASM },
			{ "Phasmatos", "phasmatos silence", "Grand Silence — 20 blocks, 40s.", "60✦  40s", C_PHASM },
			{ "Phasmatos", "phasmatos motus", "Mass Push — flings all in 12 blocks outward.", "40✦  12s", C_PHASM },
			{ "Phasmatos", "phasmatos pullum", "Gravity Well — pulls all in 14 blocks inward.", "42✦  12s", C_PHASM },
			{ "Phasmatos", "phasmatos aeris", "Tempest — 16 block blast, launches entities skyward.", "55✦  18s", C_PHASM },
			{ "Phasmatos", "phasmatos manet", "Iron Ward — max protection + allies shielded.", "60✦  25s", C_PHASM },
			{ "Phasmatos", "phasmatos exspiravit", "Mass Bind — chains ALL in 10 blocks.", "50✦  18s", C_PHASM },
			{ "Phasmatos", "phasmatos root", "Vine Prison — deep root + Poison on single target.", "40✦  20s", C_PHASM },
			{ "Phasmatos", "phasmatos tenebris", "Plague — spreads from primary target to nearby mobs.", "58✦  20s", C_PHASM },
			{ "Phasmatos", "phasmatos sanguinem", "Life Siphon — drains all in 10 blocks, heals caster.", "55✦  18s", C_PHASM },
			{ "Phasmatos", "phasmatos mortem", "Death Nova — 20 damage to everything in 14 blocks.", "70✦  25s", C_PHASM },
			{ "Phasmatos", "phasmatos heal", "Mending Aura — heals caster + nearby allies.", "55✦  20s", C_PHASM },
			{ "Phasmatos", "phasmatos transire", "Far Blink — 40 blocks. Works at any witch level.", "60✦  18s", C_PHASM },
			{ "Phasmatos", "phasmatos weaken", "Sap Strength — max weakness to all in range.", "38✦  14s", C_PHASM },
			{ "Phasmatos", "phasmatos slow", "Time Crawl — near-total immobility to all nearby.", "40✦  14s", C_PHASM },
			{ "Phasmatos", "phasmatos blind", "Mind Sever — Blindness+Darkness+Confusion to all.", "42✦  15s", C_PHASM },
			// ── Utility ──────────────────────────────────────────────────────────
			{ "Utility", "aperire / open door", "Opens nearest door, gate or trapdoor.", "5✦", C_UTIL },
			{ "Utility", "claudere / close door", "Closes nearest open door.", "5✦", C_UTIL },
			{ "Utility", "sera / lock door", "Magically locks targeted door for 60s.", "15✦", C_UTIL },
			{ "Utility", "sera liberum / unlock", "Removes a sera lock.", "8✦", C_UTIL },
			{ "Utility", "accendere / light candle", "Lights nearest candle or campfire.", "8✦", C_UTIL },
			{ "Utility", "extinguere / extinguish", "Extinguishes nearest flame.", "6✦", C_UTIL },
			{ "Utility", "lux / summon light", "Places a torch nearby.", "10✦", C_UTIL },
			{ "Utility", "tenebrae / snuff lights", "Removes all lights within 6 blocks.", "20✦", C_UTIL },
			{ "Utility", "ignis vivus / set fire", "Sets the block in front on fire.", "12✦", C_UTIL },
			{ "Utility", "phasmatos lux", "Ignites all candles and fires within 12 blocks.", "30✦", C_UTIL },
			{ "Utility", "pluvia / call rain", "Calls a thunderstorm.", "25✦  60s", C_UTIL },
			{ "Utility", "sol / clear weather", "Clears to sunshine.", "20✦  60s", C_UTIL },
			{ "Utility", "folia", "Rustles nearby leaves and grass.", "8✦", C_UTIL },
			{ "Utility", "terra mota / tremor", "Minor tremor — nausea + knockup nearby.", "28✦  20s", C_UTIL },
			{ "Utility", "ventus / wind", "Wind gust pushes entities in look direction.", "15✦", C_UTIL },
			{ "Utility", "frangere / shatter", "Shatters glass or ice in front.", "12✦", C_UTIL },
			{ "Utility", "frigus terra", "Freezes a water block into ice.", "10✦", C_UTIL },
			{ "Utility", "aqua viva / melt ice", "Melts ice or snow.", "8✦", C_UTIL },
			{ "Utility", "crescere / grow", "Grows all crops in a 3×3 around you.", "18✦", C_UTIL },
			{ "Utility", "putrescere / wither crops", "Withers all crops in a 3×3.", "15✦", C_UTIL },
			{ "Utility", "velum / invisibility", "Invisibility for 30s.", "25✦  30s", C_UTIL },
			{ "Utility", "revelatio / reveal", "Strips Invisibility from nearby entities.", "20✦", C_UTIL },
			{ "Utility", "imago / decoy", "Fake explosion at a random nearby point.", "12✦", C_UTIL },
			{ "Utility", "obscura", "Blindness to caster + all nearby for 10s.", "22✦", C_UTIL },
			{ "Utility", "fragor / bang", "Loud bang + explosion particles.", "8✦", C_UTIL },
			{ "Utility", "silentium loci", "Blindness + Confusion to nearby for 10s.", "18✦", C_UTIL },
			{ "Utility", "echo", "Cave sound in look direction.", "5✦", C_UTIL },
			{ "Utility", "sensum / sense", "Distance + direction to nearest entity.", "10✦", C_UTIL },
			{ "Utility", "oculus / night vision", "Night Vision for 60s.", "12✦", C_UTIL },
			{ "Utility", "locatio / locate", "Coordinates of a targeted player.", "18✦", C_UTIL },
			{ "Utility", "vulnera", "Lists all nearby entities below half health.", "8✦", C_UTIL },
			{ "Utility", "signum / ward", "Invisible trip-wire. Alerts on trigger. 10min.", "20✦", C_UTIL },
			{ "Utility", "circle / salt circle", "Burns+weakens hostile mobs crossing it. 30s.", "30✦", C_UTIL },
			{ "Utility", "phasmatos vita / stabilise", "Full heal on nearest player + clears poison.", "45✦", C_UTIL },
			{ "Utility", "somnus / meditate", "Trance — Blindness + Slowness until expergiscere.", "10✦", C_UTIL },
			{ "Utility", "sanguis calor", "Clears Slow/Weakness. Fire Res + Speed for 10s.", "15✦", C_UTIL },
			{ "Utility", "nexus / link", "50% damage shared with nearest player or mob. 20s.", "40✦", C_UTIL },
			// ── Rituals ──────────────────────────────────────────────────────────
			{ "Rituals", "pact", "Becoming a witch ritual. Stand in candle circle at night.", "ritual", C_RITUAL },
			{ "Rituals", "i call upon a star", "Witch level ascension. Requires Nether Stars.", "ritual", C_STAR },
			{ "Rituals", "vitalis", "Full HP restore + Regen + Absorption + Fire Resistance 30s.", "ritual", C_RITUAL },
			{ "Rituals", "calesco", "Fills your magic bar completely to its cap.", "ritual", C_RITUAL },
			{ "Rituals", "verto", "Hybrid transformation. Requires lycanthropy + Reject.", "ritual", C_RITUAL },
			{ "Rituals", "purgatio", "Removes all negative effects including magic sickness.", "ritual", C_RITUAL },
			{ "Rituals", "praesidium", "Resistance + Absorption + Fire Resistance for you and nearby.", "ritual", C_RITUAL },
			{ "Rituals", "sepulchrum apertum", "Opens all sealed TombBlocks within 8 blocks. Costs 300 magic.", "ritual", C_TOMB_GLOW },
			{ "Rituals", "silentium ibi resonat", "Curses Daylight Rings within 20 blocks for 3 minutes.", "ritual", C_SILENCE },
	};

	/**
	 * Searches only ALL_SPELLS, not the text drawn by the tab methods, so an entry must be in that
	 * table to be findable. Matching is a case-insensitive substring test on name, description or
	 * tab name. For example, "phasm" matches every Phasmatos row plus the two Utility rows whose
	 * names begin with "phasmatos".
	 */
	private void drawSearchResults(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		String q = searchQuery.toLowerCase();
		List<Object[]> results = new ArrayList<>();

		// Results keep table order. ALL_SPELLS lists each tab's rows together, so the grouping
		// below yields one header per tab; interleaving tabs in the table would repeat headers.
		for (Object[] entry : ALL_SPELLS) {
			String name = ((String) entry[1]).toLowerCase();
			String desc = ((String) entry[2]).toLowerCase();
			if (name.contains(q) || desc.contains(q) || ((String) entry[0]).toLowerCase().contains(q)) {
				results.add(entry);
			}
		}

		// With no match, one message line is drawn and the method returns, so nothing after this
		// point runs.
		if (results.isEmpty()) {
			// No results
			if (v(vy, vt, vb))
				line(g, "No spells found for \"" + searchQuery + "\"", x, vy, C_MUTED);
			return;
		}

		// Result count header
		if (v(vy, vt, vb)) {
			// The count line pluralises: one match gives "1 spell matching", and any other count
			// adds "s". The query is echoed with its original case.
			line(g, results.size() + " spell" + (results.size() == 1 ? "" : "s") + " matching \"" + searchQuery + "\"", x, vy, C_SEARCH_PH);
		}
		// The count line takes LINE_H plus a 2 px gap whether or not it was visible, which keeps
		// scrolled positions stable.
		vy += LINE_H + 2;

		// Group by tab for display
		String lastTab = "";
		// Slot 4 holds a colour boxed into the Object array and is unboxed by the int cast. Any
		// other type there would throw ClassCastException at render time.
		for (Object[] entry : results) {
			String tab = (String) entry[0];
			String name = (String) entry[1];
			String desc = (String) entry[2];
			String cost = (String) entry[3];
			int col = (int) entry[4];

			// Tab group header
			if (!tab.equals(lastTab)) {
				// A group header gets 3 px of space above it plus hdr's own 13 px, and shows the
				// tab name in capitals.
				vy += 3;
				vy = hdr(g, x, vy, w, tab.toUpperCase(), C_MUTED2, vt, vb);
				lastTab = tab;
			}

			// Spell row — compact format
			if (v(vy, vt, vb)) {
				// Same compact layout as row(): the name on the left in the entry colour, the cost
				// right-aligned, then the description wrapped at 72 characters and indented 3 px,
				// with 1 px after each entry.
				g.m_280056_(f_96547_, name, x, vy, col, false);
				int cw = f_96547_.m_92895_(cost);
				g.m_280056_(f_96547_, cost, x + w - cw, vy, C_MUTED, false);
			}
			vy += LINE_H;
			for (String ln : wrap(desc, 72)) {
				if (v(vy, vt, vb))
					g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
				vy += LINE_H;
			}
			vy += 1;
		}
	}

	// ── Spells tab ────────────────────────────────────────────────────────────

	private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// Spells tab: a header, one row per spell, the focus row and the Expression block, then
		// two short text sections. Each call returns the next y, so inserting a row shifts
		// everything below it with no other edits.
		vy = hdr(g, x, vy, w, "STANDARD SPELLS", C_SPELL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "freeze / glacies", "Slowness V burst in 6 blocks for 4s. \"Every Bennett witch I've ever known could stop a beating heart with cold.\" — Klaus", "15✦  5s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "pain / tribum", "Weakness II + Confusion on target for 6s. The aneurysm spell — drops vampires to their knees without lifting a finger.", "18✦  4s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "ignite / incendia", "Sets target on fire + Poison I. Witches learned to wield fire long before they learned to wield words.", "14✦  4s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "sleep / somnum", "Blindness + Slowness V on target for 4s. A gentle mercy — or a brutal one, depending on who you're putting to sleep.", "16✦  6s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "silence", "AoE — drains magic + blocks casting 20s near you. \"Witches talk too much.\" — Damon Salvatore", "35✦  30s  8 blocks");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "push / motus", "Shoves target away telekinetically.", "12✦  4s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "pull / pullum", "Drags target toward you.", "14✦  5s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "shockwave / aeris", "Flings all nearby entities outward. The spell Bonnie cast in the high school gym. Everyone flew. Nobody was ready.", "22✦  8s  8 blocks");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "shield / manet", "Resistance II + Absorption II for 10s.", "28✦  15s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "bind / exspiravit", "Roots target — Slowness VI for 6s. The Bennett bloodline bound the most dangerous creatures in history.", "20✦  8s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "root", "Slowness V + jump suppression for 5s.", "18✦  7s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "corrupt / ad tenebris", "Poison II + Weakness III. Lv.3+ has no backlash. Dark magic has a cost — but the cost belongs to the one it's used on.", "30✦  8s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "drain / ad sanguinem", "Steals 4 HP from target and heals caster. \"Nature always finds a balance.\" — Sheila Bennett", "24✦  6s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "blast / ad mortem", "Heavy magic damage + knockback.", "32✦  10s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "heal", "Restores 6 HP + brief Regeneration I. The first spell. The one Sheila taught Bonnie in the kitchen before the world got dangerous.", "20✦  8s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "repel", "Short-range burst in all directions.", "15✦  5s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "weaken", "Weakness II + Slowness I for 8s.", "14✦  5s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "blind", "Blindness + Darkness for 5s.", "12✦  5s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "slow", "Slowness III for 6s.", "10✦  4s");
		vy = row(g, x, vy, w, vt, vb, C_SPELL, "blink / transire", "Teleports 12 blocks ahead. Requires level 3. \"You have no idea what I'm capable of.\" — Bonnie Bennett", "35✦  8s");
		// The extra 4 px before each section header separates groups, and it counts toward the
		// layout even when off screen.
		vy += 4;
		vy = hdr(g, x, vy, w, "FOCUS & EXPRESSION", C_GOLD, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_GOLD, "focus", "Toggle. Greatly accelerates magic regeneration (0.4/tick) while active. Side effect: prolonged use builds escalating melee Weakness. Cast again to release.", "0✦  toggle");
		// ── Expression — dark cycle ──────────────────────────────────────────
		vy = drawExpressionEntry(g, x, vy, w, vt, vb);
		// The Expression block returns its own ending y, including its closing rule, so this gap
		// leads straight into the COMBO CASTING header.
		vy += 4;
		vy = hdr(g, x, vy, w, "COMBO CASTING", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Type multiple spells in one message — they all fire.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Lv.1-2: up to 2 at once.  Lv.3+ or Focus: up to 3.", x, vy, C_MUTED);
		vy += LINE_H;
		vy += 4;
		vy = hdr(g, x, vy, w, "BINDING", C_GOLD_DIM, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Cast a spell then Shift+hold 5s with Grimoire or Wand to bind it.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Right-click to instantly cast the bound spell.", x, vy, C_BODY);
	}

	// ── Expression entry (called from drawSpellsTab) ──────────────────────────

	/**
	 * Draws the "dark cycle" / Expression entry inside
	 * {@link #drawSpellsTab}, right after the "focus" row.
	 */
	private int drawExpressionEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// Row header — same style as row() but with the Expression tint
		if (v(vy, vt, vb)) {
			// Tinted background with left-edge accent bar
			g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, C_EXPR_DIM);
			// Header styled like row(), but with a tinted strip 2 px wider than the content on
			// both sides and a 3 px accent bar on the left. The cost is right-aligned by its
			// measured width.
			g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_EXPR_GLOW); // violet left bar

			g.m_280056_(f_96547_, "dark cycle  ✦  Expression", x + 4, vy, C_EXPR_GLOW, false);
			String cost = "toggle  0✦";
			g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_MUTED, false);
		}
		// The header takes LINE_H plus 3 px, one more gap than a plain row line, to leave room
		// under the tinted strip.
		vy += LINE_H + 3;

		// Flavour line
		if (v(vy, vt, vb))
			line(g, "Expression is not a form of magic. It is magic without a moral code.", x + 2, vy, C_EXPR_DIM);
		vy += LINE_H;

		// Mechanics description — three lines
		if (v(vy, vt, vb))
			line(g, "Typing 'dark cycle' toggles Expression. While active, magic regenerates at", x + 2, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "greatly increased speed. The cycle feeds on darkness — the longer you hold it,", x + 2, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "the deeper it pulls. Melee Weakness escalates the longer Expression is sustained.", x + 2, vy, C_BODY);
		// Each fixed text line is checked with v() separately and always advances y, so a partly
		// scrolled block draws only its visible lines.
		vy += LINE_H + 3;

		// Warning callout
		if (v(vy, vt, vb)) {
			// Coloured warning block — left bar + slight tinted background
			g.m_280509_(x, vy - 1, x + w, vy + LINE_H * 2 + 3, 0x22BB44FF);
			// The warning box is sized for two lines, LINE_H × 2 + 3, starting one pixel above the
			// first. It is drawn only when that first line passes v().
			g.m_280509_(x, vy - 1, x + 2, vy + LINE_H * 2 + 3, C_EXPR_GLOW);
		}
		if (v(vy, vt, vb))
			line(g, "  Expression does not distinguish between light and dark magic.", x, vy, C_EXPR_WARN);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  Cast 'dark cycle' again to release it before the cost grows too great.", x, vy, C_EXPR_WARN);

		vy += LINE_H + 3;
		if (v(vy, vt, vb))
			g.m_280509_(x, vy, x + w, vy + 1, C_EXPR_DIM);
		vy += 3;
		// Returns the y just past the closing rule and a 3 px gap, for the caller to continue
		// from.
		return vy;
	}

	// ── Phasmatos tab ─────────────────────────────────────────────────────────

	private void drawPhasmatosTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// Phasmatos tab: two intro lines, then a flat run of rows with no sub-headers.
		vy = hdr(g, x, vy, w, "PHASMATOS ENHANCED SPELLS", C_PHASM, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Type 'phasmatos <spell>' for the enhanced version. Higher cost, far greater power.", x, vy, C_PHASM_DIM);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Phasmatos — the spirit of the witch. When you call on your ancestors, they answer.", x, vy, C_MUTED2);
		// 3 px of extra space after the intro, before the first row.
		vy += LINE_H + 3;
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos glacies", "Blizzard — freezes ALL in 8 blocks for 8s. What one witch can barely touch, an ancestral line can bury.", "45✦  15s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos tribum", "Mass Agony — Wither+Poison to ALL in 8 blocks.", "50✦  18s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos incendia", "Fire Ring — physical flame barrier around target. 15s.", "55✦  20s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos somnum", "Deep Slumber — Blindness+Slowness+Levitation to all.", "40✦  15s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos silence", "Grand Silence — 20 blocks, 40s.", "60✦  40s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos motus", "Mass Push — flings all in 12 blocks outward.", "40✦  12s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos pullum", "Gravity Well — pulls all in 14 blocks inward.", "42✦  12s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos aeris", "Tempest — 16 block blast, launches entities skyward.", "55✦  18s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos manet", "Iron Ward — max protection + allies shielded. The Original witch placed a ward so strong it held for a thousand years.", "60✦  25s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos exspiravit", "Mass Bind — chains ALL in 10 blocks.", "50✦  18s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos root", "Vine Prison — deep root + Poison on single target.", "40✦  20s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos tenebris", "Plague — spreads from primary target to nearby mobs.", "58✦  20s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos sanguinem", "Life Siphon — drains all in 10 blocks, heals caster. \"Every drop of power you take belongs to the ancestors.\" — Esther", "55✦  18s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos mortem", "Death Nova — 20 damage to everything in 14 blocks. The power that levelled the vampire tomb. Bonnie nearly died casting it once. Twice. Every time after that too.", "70✦  25s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos heal", "Mending Aura — heals caster + nearby allies. Magic can restore what it did not break.", "55✦  20s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos transire", "Far Blink — 40 blocks. Works at any witch level.", "60✦  18s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos weaken", "Sap Strength — max weakness to all in range.", "38✦  14s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos slow", "Time Crawl — near-total immobility to all nearby.", "40✦  14s");
		vy = row(g, x, vy, w, vt, vb, C_PHASM, "phasmatos blind", "Mind Sever — Blindness+Darkness+Confusion to all.", "42✦  15s");
	}

	// ── Utility tab ───────────────────────────────────────────────────────────

	private void drawUtilityTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// Utility tab: themed sub-headers, each followed by its rows, then the Lecutio block and,
		// for siphoners only, one more section.
		vy = hdr(g, x, vy, w, "DOORS & LOCKS", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "aperire / open door", "Opens nearest door, gate or trapdoor.", "5✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "claudere / close door", "Closes nearest open door.", "5✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "sera / lock door", "Magically locks targeted door for 60s.", "15✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "sera liberum / unlock", "Removes a sera lock.", "8✦");
		vy = hdr(g, x, vy, w, "FIRE & LIGHT", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "accendere / light candle", "Lights nearest candle or campfire.", "8✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "extinguere / extinguish", "Extinguishes nearest flame.", "6✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "lux / summon light", "Places a torch nearby.", "10✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "tenebrae / snuff lights", "Removes all lights within 6 blocks.", "20✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "ignis vivus / set fire", "Sets the block in front on fire.", "12✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "phasmatos lux", "Ignites all candles and fires within 12 blocks.", "30✦");
		vy = hdr(g, x, vy, w, "WEATHER & NATURE", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "pluvia / call rain", "Calls a thunderstorm.", "25✦  60s");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "sol / clear weather", "Clears to sunshine.", "20✦  60s");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "folia", "Rustles nearby leaves and grass.", "8✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "terra mota / tremor", "Minor tremor — nausea + knockup nearby.", "28✦  20s");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "ventus / wind", "Wind gust pushes entities in look direction.", "15✦");
		vy = hdr(g, x, vy, w, "BLOCKS", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "movere", "Shoves the entity you're looking at.", "10✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "frangere / shatter", "Shatters glass or ice in front.", "12✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "frigus terra", "Freezes a water block into ice.", "10✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "aqua viva / melt ice", "Melts ice or snow.", "8✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "crescere / grow", "Grows all crops in a 3×3 around you.", "18✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "putrescere / wither crops", "Withers all crops in a 3×3.", "15✦");
		vy = hdr(g, x, vy, w, "CONCEALMENT", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "velum / invisibility", "Invisibility for 30s. \"The dead don't announce themselves.\" — Qetsiyah", "25✦  30s");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "revelatio / reveal", "Strips Invisibility from nearby entities.", "20✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "imago / decoy", "Fake explosion at a random nearby point.", "12✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "obscura", "Blindness to caster + all nearby for 10s.", "22✦");
		vy = hdr(g, x, vy, w, "SOUND", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "fragor / bang", "Loud bang + explosion particles.", "8✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "silentium loci", "Blindness + Confusion to nearby for 10s.", "18✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "echo", "Cave sound in look direction.", "5✦");
		vy = hdr(g, x, vy, w, "TRACKING", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "sensum / sense", "Distance + direction to nearest entity.", "10✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "oculus / night vision", "Night Vision for 60s. Witches have always seen what others couldn't. That's not a gift. It's an obligation.", "12✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "locatio / locate", "Coordinates of a targeted player.", "18✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "vulnera", "Lists all nearby entities below half health.", "8✦");
		vy = hdr(g, x, vy, w, "WARDING", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "signum / ward", "Invisible trip-wire. Alerts on trigger. 10min. The Bennett house was warded for a hundred years. Nothing supernatural could cross it uninvited.", "20✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "signum remove", "Removes your ward.", "free");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "circle / salt circle", "Burns+weakens hostile mobs crossing it. 30s. Whatever the ancestors feared, they kept out with a line on the floor.", "30✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "circle remove", "Dispels your circle.", "free");
		vy = hdr(g, x, vy, w, "BODY & SPIRIT", C_UTIL, vt, vb);
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "phasmatos vita / stabilise", "Full heal on nearest player + clears poison. Sheila Bennett kept Damon Salvatore alive long enough to regret it. That's the burden of a healing witch.", "45✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "somnus / meditate", "Trance — Blindness + Slowness until expergiscere.", "10✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "expergiscere / wake", "Ends somnus immediately.", "free");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "memoria", "Echoes your last cast spell name.", "2✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "sanguis calor", "Clears Slow/Weakness. Fire Res + Speed for 10s.", "15✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "nexus / link", "50% damage shared with nearest player or mob. 20s. \"I'm not doing this for you. I'm doing this because she asked me to.\" — Bonnie", "40✦");
		vy = row(g, x, vy, w, vt, vb, C_UTIL, "nexus remove", "Severs your nexus link.", "free");
		// ── Lecutio — lightning beam ──────────────────────────────────────────
		vy += 4; // small gap before special entry
		vy = drawLecutioEntry(g, x, vy, w, vt, vb);

		// ── Siphoner section (conditional) ────────────────────────────────────
		if (((GrimoireMenu) this.f_97732_).isSiphoner) {
			// The siphoner section depends on the menu flag at draw time, so the tab's total
			// height changes with it.
			vy += 4;
			vy = hdr(g, x, vy, w, "SIPHONER ABILITIES", C_SIPHONER, vt, vb);
			if (v(vy, vt, vb))
				line(g, "You traded your bloodline for the ability to steal magic.", x, vy, C_MUTED);
			vy += LINE_H;
			vy += 2;
			// The cost column here holds free text such as "hold key" rather than a magic cost;
			// row() right-aligns whatever string it is given.
			vy = row(g, x, vy, w, vt, vb, C_SIPHONER, "Hold ` key", "Siphon beam — drains magic from undead, mobs with effects, or witches. No natural regen.", "hold key");
			vy = row(g, x, vy, w, vt, vb, C_SIPHONER, "disperse", "Expels excess magic as a raw wave. Pushes entities, breaks glass, clears magic sickness.", "excess magic");

		}
	}

	// ── Lecutio entry (called from drawUtilityTab) ────────────────────────────

	/**
	 * Draws the Lecutio entry inside {@link #drawUtilityTab}, after the last
	 * standard row.
	 */
	private int drawLecutioEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// Header row
		if (v(vy, vt, vb)) {
			// Tinted background with left-edge accent bar in lightning colours
			g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, C_LIGHTNING_D);
			// Same banded header pattern as the Expression entry, in lightning colours. The cost
			// text is measured and drawn from the same literal.
			g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_LIGHTNING);

			g.m_280056_(f_96547_, "⚡  LECUTIO  —  Lightning Beam", x + 4, vy, C_LIGHTNING, false);
			g.m_280056_(f_96547_, "30✦   8s", x + w - f_96547_.m_92895_("30✦   8s"), vy, C_MUTED, false);
		}
		// As in the other special blocks, every line advances y by a fixed amount whether drawn or
		// not, and groups are separated by an extra 3 px.
		vy += LINE_H + 3;

		// Inspiration note
		if (v(vy, vt, vb))
			line(g, "Inspired by the storm Bonnie channels when the ancestors lend her their rage.", x + 2, vy, C_LIGHTNING_D);
		vy += LINE_H;

		// Mechanic description
		if (v(vy, vt, vb))
			line(g, "Fires a concentrated bolt of lightning along your look direction, up to 20 blocks.", x + 2, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "The first entity struck receives the Shocked effect for 10 seconds.", x + 2, vy, C_BODY);
		vy += LINE_H + 3;

		// Shocked status section
		if (v(vy, vt, vb))
			line(g, "While Shocked:", x, vy, C_MUTED2);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  Continuous magic damage every few ticks.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  Visible electricity crackles across the entity.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  Entering water chains the shock to all living entities within 5 blocks,", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  dealing a burst of damage and applying Shocked to each of them too.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  Water chain fires at most once every 2 seconds per shocked entity.", x, vy, C_MUTED);
		vy += LINE_H + 3;

		// Aliases
		if (v(vy, vt, vb))
			line(g, "Aliases: lecutio / lightning bolt / lightning", x, vy, C_MUTED);
		vy += LINE_H;

		vy += 2;
		if (v(vy, vt, vb))
			g.m_280509_(x, vy, x + w, vy + 1, C_LIGHTNING_D);
		vy += 3;
		// Returns the y past the closing rule and its 3 px gap.
		return vy;
	}

	// ── Rituals tab ──────────────────────────────────────────────────────────

	private void drawRitualsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
		// ── Becoming a witch ──────────────────────────────────────────────
		vy = hdr(g, x, vy, w, "BECOMING A WITCH", C_RITUAL, vt, vb);
		// Rituals tab: long guide text drawn line by line, mixed with a few values read from the
		// menu (witch level, magic cap and trait flags), so its total height varies per player.
		if (v(vy, vt, vb))
			line(g, "Stand inside the 8-candle circle at night and type pact in chat.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Then eat a Golden Apple. Lightning strikes. You are a witch.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Build the candle circle", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "8 lit candles in a ring around the spot you will stand:", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  4 cardinal   — N  S  E  W  — each 2 blocks from centre", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  4 diagonal   — NE NW SE SW — each 2 blocks from centre", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Ground type does not matter. All 8 must be lit.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Perform the ritual", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "1.  Stand in the centre block at night.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "2.  Type  pact  in chat. Candles should flicker.", x, vy, C_SPELL, false);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "3.  Eat a Golden Apple (regular, not enchanted).", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Lightning strikes N S E W. Candles extinguish. You become witch level 1.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Your innate magic cap is rolled randomly (20–2000).", x, vy, C_MUTED);
		vy += LINE_H + 8;

		// ── Witch level ascension ─────────────────────────────────────────
		vy = hdr(g, x, vy, w, "WITCH LEVEL ASCENSION ✦ Nether Stars", C_STAR, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Raise your witch level beyond 1 using the 8-candle circle and Nether Stars.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Each level gained also increases your magic cap by +3,000.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Maximum witch level through this ritual is 10.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "How to ascend", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "1.  Stand in the centre of the 8-candle circle.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "2.  Have the required Nether Stars anywhere in your inventory.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "3.  Type  i call upon a star  in chat.", x, vy, C_STAR, false);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Stars are consumed. Level increases by 1. Candles extinguish.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Star costs per level-up", C_STAR_DIM, vt, vb);
		// Two-column star cost table
		String[] leftCol = {
				"Lv 1 → 2  :   1 star",
				"Lv 3 → 4  :  10 stars",
				"Lv 5 → 6  :  20 stars",
				"Lv 7 → 8  :  30 stars",
				"Lv 9 → 10 :  40 stars",
		};
		String[] rightCol = {
				"Lv 2 → 3  :   5 stars",
				"Lv 4 → 5  :  15 stars",
				"Lv 6 → 7  :  25 stars",
				"Lv 8 → 9  :  35 stars",
				"",
		};
		// Two columns of the cost table: left at x and right at x + w/2, 230 px in. Rows are
		// paired by index, and an empty right string leaves its cell blank, which is how the final
		// left row stands alone.
		for (int i = 0; i < leftCol.length; i++) {
			if (v(vy, vt, vb)) {
				g.m_280056_(f_96547_, leftCol[i], x, vy, C_BODY, false);
				if (!rightCol[i].isEmpty()) {
					g.m_280056_(f_96547_, rightCol[i], x + w / 2, vy, C_BODY, false);
				}
			}
			vy += LINE_H;
		}

		// Show next cost if player is mid-ladder
		GrimoireMenu m = this.f_97732_;
		// Shows the next cost only for levels 1 to 9. Level 10 or higher gets the pinnacle line,
		// and level 0 or below shows neither.
		int wl = m.witchLevel;
		if (wl >= 1 && wl < 10) {
			// Indexed by the current level, so costs[wl] is the price of going from wl to wl + 1.
			// For level 4, costs[4] = 15 and the line reads "Lv 4 → 5 ... 15 Nether Stars"; level
			// 1 costs 1, and the plural "s" is dropped. These numbers must match the printed table
			// above.
			int[] costs = { 0, 1, 5, 10, 15, 20, 25, 30, 35, 40 };
			int nextCost = wl < costs.length ? costs[wl] : 40;
			vy += 2;
			if (v(vy, vt, vb))
				line(g, "Your next ascension (Lv " + wl + " → " + (wl + 1) + ") costs " + nextCost + " Nether Star" + (nextCost == 1 ? "" : "s") + ".", x, vy, C_STAR);
			vy += LINE_H;
		} else if (wl >= 10) {
			vy += 2;
			if (v(vy, vt, vb))
				line(g, "You have reached the pinnacle. No star can elevate you further.", x, vy, C_STAR_DIM);
			vy += LINE_H;
		}

		vy += 6;

		// ── Cauldron rituals ──────────────────────────────────────────────
		vy = hdr(g, x, vy, w, "CAULDRON RITUALS", C_RITUAL, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Place a lit candle on each of the 4 blocks directly next to the cauldron.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Right-click the cauldron while holding the item.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		// Each cauldron item is one rrow; the note column carries a short tag rather than a cost.
		vy = rrow(g, x, vy, w, vt, vb, "Blaze Rod",
				"Raises witch level by 1. Requires bloodline knowledge. Maximum level is 5.",
				"max: 5");
		vy = rrow(g, x, vy, w, vt, vb, "Fermented Spider Eye",
				"0.5% chance of Nature's Reject. 20% chance of Doppleganger. Otherwise nothing — the cauldron falls still.",
				"rare");
		vy = rrow(g, x, vy, w, vt, vb, "Spider Eye",
				"Siphoner's Pact. Bloodline knowledge burns away. You will never generate magic naturally but can steal it from others.",
				"irreversible");

		vy += 6;
		// ── Rite of Original Blood ────────────────────────────────────────────
		vy = hdr(g, x, vy, w, "THE RITE OF ORIGINAL BLOOD", C_ORIGINAL, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Creates one vial of original_blood — drinking it grants vampire:original_vampire.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "This is the most powerful vampire transformation available.", x, vy, C_ORIGINAL_D);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Requirements", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "  Witch level 3 or above.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  15,000 magic — consumed on use.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  A fully charged Ritual Dagger (see below).", x, vy, C_BODY);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "The Ritual Dagger", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "The dagger must have three souls bound to it before it can be used.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Right-click a player at 4 hearts or below with the dagger to drain their soul.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "The dagger's tooltip shows which souls are bound and which are still missing.", x, vy, C_MUTED);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Soul data is stored on the item — it persists through death, relog and crashes.", x, vy,
					C_MUTED);
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Souls required (any order)", C_ORIGINAL, vt, vb);
		// The description column sits at a fixed 90 px offset rather than a measured one, so each
		// soul label must stay narrower than 90 px to avoid overlap.
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, "  ✦ Werewolf soul", x, vy, C_LYCAN, false);
			g.m_280056_(f_96547_, "— victim must have vampire:lycanthropy", x + 90, vy, C_MUTED, false);
		}
		vy += LINE_H;
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, "  ✦ Siphoner soul", x, vy, C_SIPHONER, false);
			g.m_280056_(f_96547_, "— victim must have vampire:siphoner", x + 90, vy, C_MUTED, false);
		}
		vy += LINE_H;
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, "  ✦ Vampire soul", x, vy, C_BLOOD, false);
			g.m_280056_(f_96547_, "— victim must have vampire:vampire_base", x + 90, vy, C_MUTED, false);
		}
		vy += LINE_H + 4;

		vy = hdr(g, x, vy, w, "Performing the rite", C_GOLD, vt, vb);
		if (v(vy, vt, vb))
			line(g, "1.  Collect all three souls on the dagger (check tooltip for progress).", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "2.  Make sure you have witch level 3+ and at least 15,000 magic.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "3.  Place lit candles on the 4 blocks adjacent to a cauldron.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "4.  Right-click the cauldron with the charged dagger.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "The cauldron consumes the dagger and your magic. Original blood appears in your hand.", x, vy, C_MUTED);
		vy += LINE_H + 6;
		// ── Candle circle rituals ─────────────────────────────────────────
		vy = hdr(g, x, vy, w, "CANDLE CIRCLE RITUALS", C_RITUAL, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Same 8-candle ring. Stand in the centre and type the word in chat.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Candles extinguish after every ritual. No time restriction.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		// These rituals pass an empty note, leaving the right-hand column blank.
		vy = rrow(g, x, vy, w, vt, vb, "vitalis", "Full HP restore + Regen III + Absorption II + Fire Resistance for 30s.", "");
		vy = rrow(g, x, vy, w, vt, vb, "calesco", "Fills your magic bar completely to its cap.", "");
		vy = rrow(g, x, vy, w, vt, vb, "sensum", "Night Vision for 5 minutes. All nearby entities get Glowing — visible through walls.", "");
		vy = rrow(g, x, vy, w, vt, vb, "verto", "Starts the hybrid transformation. Requires both lycanthropy and Nature's Reject. Irreversible.", "irreversible");
		vy = rrow(g, x, vy, w, vt, vb, "purgatio", "Removes all negative effects including magic sickness, Wither, Poison, Blindness and Slowness.", "");
		vy = rrow(g, x, vy, w, vt, vb, "praesidium", "Resistance II + Absorption II + Fire Resistance on you and all nearby players for 30s.", "");

		vy += 6;
		// ── Sepulchrum Apertum — tomb incantation ────────────────────────────
		vy = drawTombIncantationEntry(g, x, vy, w, vt, vb);

		vy += 6;
		// ── Silentium Ibi Resonat — Daylight Ring cursing ritual ──────────────
		vy = drawSilentiumEntry(g, x, vy, w, vt, vb);
		vy += 6;
		// ── Your Magic ────────────────────────────────────────────────────
		vy = hdr(g, x, vy, w, "YOUR MAGIC", C_SPELL, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Every witch gets a randomly rolled magic cap — between 20 and 2000.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Extremes are rare. Most witches land somewhere in the middle.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Each star ascension adds +3,000 on top of your base cap.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Regen scales with witch level (0.1/tick at lv1 up to 0.7/tick at lv5, higher at lv6+).", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "Siphoners generate no magic naturally — they steal it with the ` key.", x, vy, C_BODY);
		vy += LINE_H + 6;
		// The cap line appears only when the max is positive. The label is picked by the first
		// threshold the cap falls under: 900 is not under 700 but is under 1100, so it reads
		// "common", and 1800 or more reads "exceptional".
		if (m.magicBarMax > 0) {
			if (v(vy, vt, vb)) {
				String capDesc = m.magicBarMax < 150 ? "almost nothing"
						: m.magicBarMax < 400 ? "below average"
								: m.magicBarMax < 700 ? "modest"
										: m.magicBarMax < 1100 ? "common"
												: m.magicBarMax < 1500 ? "strong"
														: m.magicBarMax < 1800 ? "gifted" : "exceptional";
				line(g, "Your cap: " + (int) m.magicBarMax + " (" + capDesc + ")", x, vy, C_BODY);
			}
			vy += LINE_H;
		}
		vy += 4;

		// ── Birth Traits ──────────────────────────────────────────────────
		vy += 2;
		vy = hdr(g, x, vy, w, "BIRTH TRAITS", C_LEVEL, vt, vb);
		if (v(vy, vt, vb))
			line(g, "Rolled secretly on first login. Only one fires per player.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "No message on failure — you never know if you rolled.", x, vy, C_MUTED);
		vy += LINE_H + 4;

		// Each trait() entry draws a coloured name line, then the wrapped description, then a 2 px
		// gap.
		vy = trait(g, x, vy, w, vt, vb, C_REJECT, "Nature's Reject   0.5%",
				"Outside the natural order. Enables the Verto transformation into a hybrid.");
		vy = trait(g, x, vy, w, vt, vb, C_LYCAN, "Lycanthropy   1%",
				"The wolf blood sleeps inside you. The full moon will not let you ignore the call.");
		vy = trait(g, x, vy, w, vt, vb, C_DOPPLE, "Doppleganger   0.67%",
				"Mimic-soul. Magic cap +50 flat on top of your roll. Regenerates at 1.5x speed.");
		vy = trait(g, x, vy, w, vt, vb, C_TWIN, "Twin   0.83%",
				"Dual soul. Magic cap is roll x2 + 25. Regen 1.5x faster. Siphoner twins can hold 1000 past their cap before magic sickness.");

		// Player trait summary
		boolean hasAny = m.isNaturesReject || m.hasLycanthropy || m.isDoppleganger || m.isTwin;
		// The personal summary checks and lists four flags; hasSunwho, which the header badge
		// strip reads, is not part of it.
		if (hasAny) {
			vy += 4;
			if (v(vy, vt, vb))
				g.m_280509_(x, vy, x + w, vy + 1, C_DIVIDER);
			vy += 3;
			if (v(vy, vt, vb))
				line(g, "Your traits:", x, vy, C_LEVEL);
			vy += LINE_H;
			if (m.isNaturesReject) {
				if (v(vy, vt, vb))
					line(g, "  Nature's Reject", x, vy, C_REJECT);
				vy += LINE_H;
			}
			if (m.hasLycanthropy) {
				if (v(vy, vt, vb))
					line(g, "  Lycanthropy", x, vy, C_LYCAN);
				vy += LINE_H;
			}
			if (m.isDoppleganger) {
				if (v(vy, vt, vb))
					line(g, "  Doppleganger", x, vy, C_DOPPLE);
				vy += LINE_H;
			}
			if (m.isTwin) {
				if (v(vy, vt, vb))
					line(g, "  Twin", x, vy, C_TWIN);
				vy += LINE_H;
			}
		}
	}

	// ── Tomb Incantation entry ────────────────────────────────────────────────

	/**
	 * Draws the {@code sepulchrum apertum} entry inside {@link #drawRitualsTab}.
	 */
	private int drawTombIncantationEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {

		// Tinted header row — stone accent
		if (v(vy, vt, vb)) {
			// Tinted header row in stone colours, with the cost right-aligned by its measured
			// width.
			g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, C_TOMB_DIM); // tinted background
			g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_TOMB_GLOW); // left bar
			g.m_280056_(f_96547_, "⚰  SEPULCHRUM APERTUM  ⚰", x + 4, vy, C_TOMB_GLOW, false);
			String cost = "300 magic   8 blocks";
			g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_MUTED, false);
		}
		vy += LINE_H + 3;

		// Flavour line — tomb-coloured dim
		if (v(vy, vt, vb))
			line(g, "Speak the words of opening. Nearby sealed tombs answer your call.", x + 2, vy, C_TOMB_DIM);
		vy += LINE_H;

		// Effect summary — one sentence, normal body colour
		if (v(vy, vt, vb))
			line(g, "All TombBlocks within 8 blocks unseal — their collision and lock removed.", x + 2, vy, C_BODY);
		vy += LINE_H + 4;

		// Requirements block
		if (v(vy, vt, vb))
			line(g, "Requirements:", x, vy, C_MUTED2);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "  Witch lineage (bloodline_knowledge or siphoner advancement)", x, vy, C_BODY);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "  300 magic — drained on cast", x, vy, C_BODY);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "  At least one sealed TombBlock within 8 blocks", x, vy, C_BODY);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "  You must not be silenced", x, vy, C_BODY);
		vy += LINE_H + 4;

		// How-to block
		if (v(vy, vt, vb))
			line(g, "How to cast:", x, vy, C_MUTED2);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "1.  Stand within 8 blocks of a sealed tomb.", x, vy, C_BODY);
		vy += LINE_H;

		if (v(vy, vt, vb)) {
			// Incantation word gets tomb colour to draw attention
			g.m_280056_(f_96547_, "2.  Type  ", x, vy, C_BODY, false);
			// A three-part line: each segment starts where the previous measured text ends, so
			// only the incantation words take the accent colour. Changing a segment's text means
			// changing its width call in step.
			int off = f_96547_.m_92895_("2.  Type  ");
			g.m_280056_(f_96547_, "sepulchrum apertum", x + off, vy, C_TOMB_GLOW, false);
			g.m_280056_(f_96547_, "  in chat.", x + off + f_96547_.m_92895_("sepulchrum apertum"), vy, C_BODY, false);
		}
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "3.  All sealed tombs within 8 blocks open. 300 magic is consumed.", x, vy, C_BODY);
		vy += LINE_H + 4;

		// No-circle note — important distinction from candle rituals
		if (v(vy, vt, vb))
			line(g, "No candle circle required. No cooldown. Can be cast anywhere.", x, vy, C_MUTED);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "If no sealed tomb is nearby, the magic is not spent.", x, vy, C_MUTED);
		vy += LINE_H;

		vy += 2;
		if (v(vy, vt, vb))
			g.m_280509_(x, vy, x + w, vy + 1, C_TOMB_DIM); // closing rule
		vy += 3;

		// Returns the y past the closing rule and its 3 px gap.
		return vy;
	}

	// ── Silentium Ibi Resonat entry ───────────────────────────────────────────
	// Drawn in drawRitualsTab() after the tomb entry, before the YOUR MAGIC section.

	private int drawSilentiumEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {

		// Tinted header row
		if (v(vy, vt, vb)) {
			// Banded header like the others, except that the cost text uses the warning colour.
			g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, C_SILENCE_D); // tinted background
			g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_SILENCE); // muted purple left bar
			g.m_280056_(f_96547_, "✦  SILENTIUM IBI RESONAT  ✦", x + 4, vy, C_SILENCE, false);
			String cost = "Lv.5+   60% magic   5s channel";
			g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_WARN, false);
		}
		vy += LINE_H + 3;

		// Flavour line
		if (v(vy, vt, vb))
			line(g, "Where the silence resonates, no light may protect.", x + 2, vy, C_SILENCE_D);
		vy += LINE_H;

		// Effect one-liner
		if (v(vy, vt, vb))
			line(g, "Curses every Daylight Ring within 20 blocks — stripping its protection for 3 minutes.", x + 2, vy, C_BODY);
		vy += LINE_H;

		// Heretic note
		if (v(vy, vt, vb))
			line(g, "Heretici (vampire + witch) who cast this will silence their OWN ring alongside their targets.", x + 2, vy, C_SILENCE);
		vy += LINE_H + 4;

		// Warning box inline
		if (v(vy, vt, vb)) {
			// A red-tinted warning box sized for three lines, LINE_H × 3 + 3. It is drawn only
			// when the first of those lines passes v().
			g.m_280509_(x, vy - 1, x + w, vy + LINE_H * 3 + 3, 0x22FF2222);
			g.m_280509_(x, vy - 1, x + 2, vy + LINE_H * 3 + 3, C_WARN);
		}
		if (v(vy, vt, vb))
			line(g, "  This ritual is slow. Five full seconds of channelling. Do not move — leave the", x, vy, C_WARN);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  circle and the ritual collapses. Items and magic are consumed regardless.", x, vy, C_WARN);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  The cost is not trivial — 60% of your maximum magic, gone.", x, vy, C_WARN);
		vy += LINE_H + 5;

		// Cost breakdown
		if (v(vy, vt, vb))
			line(g, "Requirements:", x, vy, C_MUTED2);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "  Witch level 5 or above", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  60% of your magic_bar_max — spent up front, before the channel begins", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  4 Ender Pearls  +  2 Wither Skeleton Skulls in your inventory", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "  A valid 8-candle circle. You must remain inside it.", x, vy, C_BODY);
		vy += LINE_H + 4;

		// How-to
		if (v(vy, vt, vb))
			line(g, "How to cast:", x, vy, C_MUTED2);
		vy += LINE_H;

		if (v(vy, vt, vb))
			line(g, "1.  Build the 8-candle circle and stand in the centre.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, "2.  Type  ", x, vy, C_BODY, false);
			// Same measured three-segment layout as in the tomb entry.
			int off = f_96547_.m_92895_("2.  Type  ");
			g.m_280056_(f_96547_, "silentium ibi resonat", x + off, vy, C_SILENCE, false);
			g.m_280056_(f_96547_, "  in chat.", x + off + f_96547_.m_92895_("silentium ibi resonat"), vy, C_BODY, false);
		}
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "3.  Items and magic are consumed immediately. Do not move.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "4.  Hold your position for 5 seconds. A progress bar will appear.", x, vy, C_BODY);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "5.  Visual lightning fires. All rings in range are cursed for 3 minutes.", x, vy, C_BODY);
		vy += LINE_H + 4;

		// Curse window notes
		if (v(vy, vt, vb))
			line(g, "A suppressed ring cannot be re-enabled during its curse window.", x, vy, C_MUTED);
		vy += LINE_H;
		if (v(vy, vt, vb))
			line(g, "After expiry the curse lifts automatically — no action required.", x, vy, C_MUTED);
		vy += LINE_H;

		vy += 2;
		if (v(vy, vt, vb))
			g.m_280509_(x, vy, x + w, vy + 1, C_SILENCE_D);
		vy += 3;

		return vy;
	}

	// ── Shared row renderers ──────────────────────────────────────────────────

	private int hdr(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
		// Section header: the label plus a two-row underline that keeps the label colour's RGB at
		// alpha 0x33 and then 0x11. It always returns vy + 13 (LINE_H + 3), visible or not.
		if (v(vy, vt, vb)) {
			// Underline rule
			g.m_280509_(x, vy + LINE_H - 1, x + w, vy + LINE_H, (col & 0x00FFFFFF) | 0x33000000);
			g.m_280509_(x, vy + LINE_H, x + w, vy + LINE_H + 1, (col & 0x00FFFFFF) | 0x11000000);
			g.m_280056_(f_96547_, label, x, vy, col, false);
		}
		return vy + LINE_H + 3;
	}

	/**
	 * Standard entry: the name on the left in nameCol and the cost right-aligned to end at x + w,
	 * then the description wrapped at 72 characters with a 3 px indent. Height is LINE_H per line
	 * plus 1 px, so a one-line description takes 21 px and a two-line one 31 px.
	 */
	private int row(GuiGraphics g, int x, int vy, int w, int vt, int vb,
			int nameCol, String name, String desc, String cost) {
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, name, x, vy, nameCol, false);
			int cw = f_96547_.m_92895_(cost);
			g.m_280056_(f_96547_, cost, x + w - cw, vy, C_MUTED, false);
		}
		vy += LINE_H;
		for (String ln : wrap(desc, 72)) {
			if (v(vy, vt, vb))
				g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
			vy += LINE_H;
		}
		return vy + 1;
	}

	/**
	 * Ritual entry like row(), but with a fixed name colour, a note instead of a cost, and a 2 px
	 * trailing gap. An empty note measures as zero width and shows no text.
	 */
	private int rrow(GuiGraphics g, int x, int vy, int w, int vt, int vb,
			String item, String desc, String note) {
		if (v(vy, vt, vb)) {
			g.m_280056_(f_96547_, item, x, vy, C_RITUAL, false);
			int nw = f_96547_.m_92895_(note);
			g.m_280056_(f_96547_, note, x + w - nw, vy, C_MUTED, false);
		}
		vy += LINE_H;
		for (String ln : wrap(desc, 72)) {
			if (v(vy, vt, vb))
				g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
			vy += LINE_H;
		}
		return vy + 2;
	}

	/**
	 * Trait entry like row() without a right-hand column; it also ends with 2 px.
	 */
	private int trait(GuiGraphics g, int x, int vy, int w, int vt, int vb,
			int col, String name, String desc) {
		if (v(vy, vt, vb))
			g.m_280056_(f_96547_, name, x, vy, col, false);
		vy += LINE_H;
		for (String ln : wrap(desc, 72)) {
			if (v(vy, vt, vb))
				g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
			vy += LINE_H;
		}
		return vy + 2;
	}

	// ── Utility ───────────────────────────────────────────────────────────────

	// True when a line at vy falls inside the visible clip range
	private boolean v(int vy, int vt, int vb) {
		// A line is drawn when its top lies anywhere from LINE_H above the clip top down to the
		// clip bottom, so a row cut off at the top edge still draws and the clip trims it. Callers
		// must advance y whether or not this returns true.
		return vy >= vt - LINE_H && vy < vb;
	}

	/**
	 * Draws text without a shadow. The six-argument overload below takes an explicit flag, and its
	 * callers here pass false, which gives the same result.
	 */
	private void line(GuiGraphics g, String t, int x, int y, int col) {
		g.m_280056_(f_96547_, t, x, y, col, false);
	}

	private void line(GuiGraphics g, String t, int x, int y, int col, boolean shadow) {
		g.m_280056_(f_96547_, t, x, y, col, shadow);
	}

	/**
	 * Turns a spell key from the menu into a display name for the Bound and Last lines. Listed
	 * keys map to fixed names. Otherwise a "phasmatos_" prefix becomes a ⚡ marker and a "misc_"
	 * prefix a 🕯 marker, so "phasmatos_glacies" shows as "⚡ glacies" and "misc_lux" as "🕯 lux";
	 * any other key is shown unchanged.
	 */
	private static String shortName(String key) {
		return switch (key) {
			case "freeze" -> "Glacies";
			case "pain" -> "Tribum";
			case "ignite" -> "Incendia";
			case "sleep" -> "Somnum";
			case "silence" -> "Silence";
			case "push" -> "Motus";
			case "pull" -> "Pullum";
			case "shockwave" -> "Aeris";
			case "shield" -> "Manet";
			case "bind" -> "Exspiravit";
			case "root" -> "Root";
			case "corrupt" -> "Ad Tenebris";
			case "drain" -> "Ad Sanguinem";
			case "blast" -> "Ad Mortem";
			case "heal" -> "Heal";
			case "repel" -> "Repel";
			case "weaken" -> "Weaken";
			case "blind" -> "Blind";
			case "slow" -> "Slow";
			case "focus" -> "Focus";
			case "dark_cycle" -> "Expression";
			case "blink" -> "Transire";
			case "disperse" -> "Disperse";
			case "siphon" -> "Siphon";
			// Matched before the default branch, so this key shows "Lecutio" rather than the
			// generic misc_ form.
			case "misc_lecutio" -> "Lecutio";
			default -> key.startsWith("phasmatos_") ? "⚡ " + key.substring("phasmatos_".length())
					: key.startsWith("misc_") ? "🕯 " + key.substring("misc_".length())
							: key;
		};
	}

	/**
	 * Splits text into display lines of at most maxChars characters, breaking at the last space at
	 * or before that index. With maxChars 5, "aaa bbb ccc" cuts at index 3 to give "aaa", then
	 * "bbb ccc" cuts to "bbb", and "ccc" remains.
	 */
	private static List<String> wrap(String text, int maxChars) {
		List<String> out = new ArrayList<>();
		// Each newline starts a new paragraph, and a blank paragraph becomes an empty line.
		// Trailing newlines add nothing, since String.split drops trailing empty parts.
		for (String para : text.split("\n")) {
			if (para.isEmpty()) {
				out.add("");
				continue;
			}
			String p = para;
			while (p.length() > maxChars) {
				// lastIndexOf searches backward from index maxChars, so a space exactly there
				// yields a full-length line. A result of 0 or −1 (a space only at the start, or
				// none at all) falls back to a hard cut at maxChars, so the loop always shortens
				// p.
				int cut = p.lastIndexOf(' ', maxChars);
				if (cut <= 0)
					cut = maxChars;
				out.add(p.substring(0, cut));
				// Leading spaces of the remainder are stripped, together with the space at the cut
				// point, so continuation lines never start indented.
				p = p.substring(cut).stripLeading();
			}
			// A remainder made only of spaces becomes empty after stripping and is skipped.
			if (!p.isEmpty())
				out.add(p);
		}
		return out;
	}
}
