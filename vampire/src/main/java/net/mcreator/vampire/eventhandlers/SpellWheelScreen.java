package net.mcreator.vampire.eventhandlers;

import java.util.List;

import net.mcreator.vampire.TribridSpellSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Spell Wheel overlay (client only). Keys 1-8 cast that slot directly; Q closes the wheel.
 * The active category (a built-in class tab or a player-made custom page) decides which
 * catalog the picker offers; custom pages can bind any ability from the player's accessible
 * sources.
 *
 * Every slot shows its ability icon, or a glyph on its element colour. An info panel below
 * the ring shows the selected slot's name, description and how to cast it.
 *
 * Rebinding: the pen button opens a scrollable ability picker for the selected slot. The gear
 * button opens the customise editor (reorder tabs, hide tabs, create/rename/delete custom pages).
 */
public class SpellWheelScreen extends Screen {
	/**
	 * A 22 px slot plus a 2 px border on each side is a 26 px box, so SLOT_HALF 13 is half of the
	 * bordered box.
	 */
	private static final int SLOT_SIZE = 22;
	private static final int SLOT_BORDER = 2;
	private static final int SLOT_HALF = 13;
	private static final int DIAMOND_RADIUS = 20;
	private static final int MIN_RADIUS = 45;
	// Smallest radius the ring may shrink to when vertical space is tight.
	private static final int ABSOLUTE_MIN_RADIUS = (int) Math.max(Math.ceil(26 / Math.sin(Math.toRadians(45))) + 3, SLOT_HALF + 23);
	/**
	 * The floor above works out to 40: ceil(26 / sin 45°) = ceil(36.77) = 37, plus 3, which beats
	 * 13+23 = 36. That is below MIN_RADIUS, so only the second shrink loop reaches it.
	 */
	private static final int MAX_RADIUS = 130;
	private static final int BOTTOM_CONTENT = 118; // space reserved below the ring (panel + hint)
	private static final int TOP_CONTENT = 74; // space reserved above the ring (title + tab dots)
	private static final int HUD_MARGIN = 60; // bottom screen margin
	private static final int PANEL_H = 52;
	private static final int PICKER_ROW_H = 24;
	// Category tab dots above the title band.
	private static final int DOT_SIZE = 6;
	private static final int DOT_GAP = 4;
	// CUSTOMISE EDITOR panel geometry (sized off the tab count in editorRect()).
	private static final int ED_W = 250;
	private static final int ED_ROW = 18;
	private static final int ED_BTN = 14;
	// Tribrid accent colours.
	private static final int TB_BRIGHT = 0xFF4AB8FF; // bright cyan accent
	private static final int TB_SOFT = 0xFF9FD8FF; // soft accent · selected slot border

	// ---------- state ----------
	private SpellWheelData.Category category = null;
	private int selectedSlot = 0;
	private boolean pickerOpen = false;
	private int pickerScroll = 0;

	// CUSTOMISE editor + its inline rename box — only one overlay open at a time.
	private boolean editorOpen = false;
	private int editorScroll = 0;
	private EditBox renameBox = null;
	private SpellWheelData.Category renamingCat = null;

	private boolean isTribrid, isTraveler, isVampire, isVampireOriginal, isWerewolf, isWolfForm, isWerewolfStrong, isHybrid;

	// layout (computed in init)
	private int centerX, centerY, radius, panelW;
	private final int[] slotX = new int[8];
	private final int[] slotY = new int[8];

	// ---------- icons (client, with graceful fallback) ----------
	// Ability icons from textures/gui/abilities/<key>.png, cached per key. Abilities whose
	// texture is missing use the glyph + colour slot instead.
	private static final int ICON_TEX_SIZE = 32;
	private static final java.util.Map<String, net.minecraft.resources.ResourceLocation> ICON_CACHE = new java.util.HashMap<>();
	private static final net.minecraft.resources.ResourceLocation NO_ICON = new net.minecraft.resources.ResourceLocation("vampire", "textures/gui/abilities/_none.png");

	// Only plain resource-path keys may build an icon path; anything else reads as empty.
	private static String cleanKey(String key) {
		if (key == null)
			return "";
		key = key.trim();
		// Trimmed, then lowercase letters, digits and underscore only. Anything else, including an
		// empty string, yields "", which shows as an empty slot.
		return key.matches("[a-z0-9_]+") ? key : "";
	}

	private static net.minecraft.resources.ResourceLocation abilityIcon(String key) {
		key = cleanKey(key);
		// Cycle keys never get an icon texture; they always use the glyph.
		if (key.isEmpty() || SpellWheelData.isCycleKey(key))
			return null;
		net.minecraft.resources.ResourceLocation c = ICON_CACHE.get(key);
		if (c == null) {
			var rl = net.minecraft.resources.ResourceLocation.m_135820_("vampire:textures/gui/abilities/" + key + ".png");
			// The resource lookup runs once per key; a miss is cached as NO_ICON so missing
			// textures don't query the resource manager every frame.
			boolean exists = rl != null && net.minecraft.client.Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent();
			c = exists ? rl : NO_ICON;
			ICON_CACHE.put(key, c);
		}
		// NO_ICON is compared by identity; it is only a sentinel and is never drawn.
		return c == NO_ICON ? null : c;
	}

	// Draw a square icon with its top-left corner at (x,y), `size` px.
	private static void drawIcon(GuiGraphics gfx, net.minecraft.resources.ResourceLocation tex, int x, int y, int size) {
		// The full 32x32 texture is scaled into a size-by-size square.
		gfx.m_280411_(tex, x, y, size, size, 0, 0, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE);
	}

	public SpellWheelScreen() {
		super(Component.m_237113_("Spell Wheel"));
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Fresh editor state every open (never a stale rename box from a previous GUI instance).
		this.renameBox = null;
		this.renamingCat = null;
		// Clearing the static cache here means icon existence is looked up again each time layout
		// runs, not only once per game.
		ICON_CACHE.clear();
		this.centerX = this.f_96543_ / 2;
		// The info panel is centred, at most 240 px wide.
		this.panelW = Math.min(240, this.f_96543_ - 30);

		// The replies are not awaited; refreshFlags() below reads whatever the client flags hold
		// now, and the per-tick refresh picks up the answers.
		if (VampireAbilitySystem.FLAGS != null)
			VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.RequestFlagsPacket());
		if (TribridSpellSystem.FLAGS != null)
			TribridSpellSystem.FLAGS.sendToServer(new TribridSpellSystem.RequestFlagPacket());
		refreshFlags();
		// A category already chosen is kept when layout is recomputed; only a fresh screen falls
		// back to the first visible tab.
		if (this.category == null)
			this.category = visibleCategories().get(0);
		fixCategory();

		// Ring radius scales with the window (MIN_RADIUS..MAX_RADIUS) and shrinks in steps of
		// 3 while the ring plus the reserved content above and below doesn't fit.
		this.radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, (int) (Math.min(this.f_96543_, this.f_96544_) * 0.19f)));
		while (this.radius > MIN_RADIUS && 2 * this.radius + TOP_CONTENT + BOTTOM_CONTENT > this.f_96544_ - HUD_MARGIN - 10)
			this.radius -= 3;

		// Shrink further (down to ABSOLUTE_MIN_RADIUS) while there is no legal centre, then
		// centre the ring between the top and bottom bounds.
		while (this.radius > ABSOLUTE_MIN_RADIUS && 2 * this.radius + TOP_CONTENT + BOTTOM_CONTENT > this.f_96544_ - HUD_MARGIN - 10)
			this.radius -= 2;
		// With no vertical room the second loop can end one step under the floor: from 45 it steps
		// 43, 41, 39. For a 427x240 window: radius 39, lo = 240-60-118-39 = 23, hi = 74+10+39 =
		// 123, so centerY = 73.
		int lo = this.f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - this.radius; // lowest legal center
		int hi = TOP_CONTENT + 10 + this.radius; // highest legal center
		if (hi <= lo)
			this.centerY = hi + (lo - hi) / 2; // free band large enough ⇒ center it
		else
			this.centerY = (hi + lo) / 2; // too small ⇒ best compromise within the clamp
		for (int i = 0; i < 8; i++) {
			// Slot 0 sits at the top. Screen y grows downward, so slots advance clockwise in 45°
			// steps: 2 is right, 4 is bottom, 6 is left.
			double a = Math.toRadians(-90 + i * 45);
			this.slotX[i] = this.centerX + (int) (this.radius * Math.cos(a));
			this.slotY[i] = this.centerY + (int) (this.radius * Math.sin(a));
		}
	}

	private void refreshFlags() {
		this.isTribrid = TribridSpellSystem.ClientTribridFlag.isTribrid;
		this.isTraveler = TravelerPossessionSystem.ClientTravelerFlag.isTraveler;
		this.isVampire = VampireAbilitySystem.ClientVampireFlag.isVampire;
		this.isVampireOriginal = VampireAbilitySystem.ClientVampireFlag.isOriginal;
		this.isWerewolf = WerewolfAbilitySystem.ClientWerewolfFlag.isWerewolf;
		this.isWolfForm = WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm;
		this.isWerewolfStrong = WerewolfAbilitySystem.ClientWerewolfFlag.isStrong;
		this.isHybrid = WerewolfAbilitySystem.ClientWerewolfFlag.isHybrid;
	}

	private boolean isAvailable(SpellWheelData.Category c) {
		return switch (c) {
			case TRIBRID -> this.isTribrid;
			case TRAVELER -> this.isTraveler;
			case VAMPIRE -> this.isVampire;
			case WEREWOLF_HUMAN, WEREWOLF_WOLF -> this.isWerewolf;
			case WEREWOLF_HYBRID -> this.isHybrid;
			default -> true; // every other category is always available
		};
	}

	// Keep the active tab visible: a werewolf tab that is no longer shown switches to its
	// counterpart form's tab, anything else falls back to the first visible tab.
	private void fixCategory() {
		List<SpellWheelData.Category> vis = visibleCategories();
		if (this.category != null && vis.contains(this.category))
			return;
		// Picker rows belong to the old category, so the picker closes only when the active tab
		// really changes.
		this.pickerOpen = false;
		if (this.category == SpellWheelData.Category.WEREWOLF_HUMAN && vis.contains(SpellWheelData.Category.WEREWOLF_WOLF))
			this.category = SpellWheelData.Category.WEREWOLF_WOLF;
		else if (this.category == SpellWheelData.Category.WEREWOLF_WOLF && vis.contains(SpellWheelData.Category.WEREWOLF_HUMAN))
			this.category = SpellWheelData.Category.WEREWOLF_HUMAN;
		else if (this.category == SpellWheelData.Category.WEREWOLF_HYBRID && vis.contains(SpellWheelData.Category.WEREWOLF_WOLF))
			this.category = SpellWheelData.Category.WEREWOLF_WOLF;
		else
			this.category = vis.get(0);
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		refreshFlags();
		// Re-read every tick, so a form change or a late flag reply from the server swaps or
		// removes tabs while the wheel stays open.
		fixCategory();
		if (this.renameBox != null)
			this.renameBox.m_94120_(); // live caret blink
	}

	// Saved tab order; when it lacks the hybrid tab, that tab is inserted right after the
	// human werewolf tab (or at the end).
	private List<SpellWheelData.Category> layoutOrder() {
		// This works on a copy; the editor lists SpellWheelLayout.order() as is, without this
		// insertion.
		List<SpellWheelData.Category> o = new java.util.ArrayList<>(SpellWheelLayout.order());
		if (!o.contains(SpellWheelData.Category.WEREWOLF_HYBRID)) {
			int i = o.indexOf(SpellWheelData.Category.WEREWOLF_HUMAN);
			o.add(i >= 0 ? i + 1 : o.size(), SpellWheelData.Category.WEREWOLF_HYBRID);
		}
		return o;
	}

	// The ACTIVE wheel: shown, available tabs in layout order; in wolf form the human tab
	// becomes the wolf tab and the hybrid tab is left out. An empty result falls back to
	// traditional so the wheel is never empty.
	private List<SpellWheelData.Category> visibleCategories() {
		List<SpellWheelData.Category> out = new java.util.ArrayList<>();
		for (SpellWheelData.Category rep : layoutOrder()) {
			// The TRADITIONAL fallback below is added even when that tab is hidden, so vis.get(0)
			// callers never see an empty list.
			if (SpellWheelLayout.isHidden(rep) || !isAvailable(rep))
				continue;
			if (rep == SpellWheelData.Category.WEREWOLF_HYBRID && this.isWolfForm)
				continue;
			SpellWheelData.Category c = rep;
			if (rep == SpellWheelData.Category.WEREWOLF_HUMAN && this.isWolfForm)
				c = SpellWheelData.Category.WEREWOLF_WOLF;
			out.add(c);
		}
		if (out.isEmpty())
			out.add(SpellWheelData.Category.TRADITIONAL);
		return out;
	}

	// Current wheel binds for the active category, read from the player's variables.
	private String[] currentBinds() {
		// Always eight entries and never null; callers index binds[0..7] directly.
		String[] out = new String[8];
		java.util.Arrays.fill(out, "");
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null || this.category == null)
			return out;
		var vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		String raw = vars == null ? "" : vars.wheel_binds;
		String[] all = SpellWheelData.parseBinds(raw);
		for (int i = 0; i < out.length; i++) {
			int idx = SpellWheelData.index(this.category, i);
			// Indices outside the parsed store, or keys that fail cleanKey, read as an empty slot.
			out[i] = (idx >= 0 && idx < all.length) ? cleanKey(all[idx]) : ""; // never trust the raw store
		}
		// HYBRID DEFAULT: while all eight Hybrid slots are empty, the first two show the
		// transform abilities, without touching the saved binds.
		if (this.category == SpellWheelData.Category.WEREWOLF_HYBRID) {
			boolean allEmpty = true;
			for (String s : out) {
				if (!s.isEmpty()) {
					allEmpty = false;
					break;
				}
			}
			// castSlot reads currentBinds() too, so while the Hybrid page is empty, pressing 1 or
			// 2 casts these shown defaults even though nothing is saved.
			if (allEmpty) {
				out[0] = "ww_partial_shift";
				out[1] = "ww_shift_focus";
			}
		}
		return out;
	}

	// Display name across the ability registries, the cycles and plain spells.
	private static String displayNameFor(String key) {
		if (SpellWheelData.isCycleKey(key))
			return SpellWheelData.cycleDisplayName(key);
		if (TribridSpellSystem.isTribridKey(key))
			return TribridSpellSystem.displayName(key);
		if (WerewolfAbilitySystem.isAbilityKey(key))
			return WerewolfAbilitySystem.displayName(key);
		if (VampireAbilitySystem.isAbilityKey(key))
			return VampireAbilitySystem.displayName(key);
		return SpellChatSystem.spellDisplayName(key);
	}

	private void castSlot(int slot) {
		String[] binds = currentBinds();
		String key = (slot >= 0 && slot < binds.length && binds[slot] != null) ? binds[slot] : "";
		if (key.isEmpty())
			return; // empty slot — nothing to cast
		// A key is routed by the first registry that claims it: Tribrid, then werewolf, then
		// vampire, and only unclaimed keys fall through to the slot-based spell cast.
		if (TribridSpellSystem.isTribridKey(key)) {
			if (TribridSpellSystem.FLAGS != null)
				TribridSpellSystem.FLAGS.sendToServer(new TribridSpellSystem.CastPacket(key));
		} else if (WerewolfAbilitySystem.isAbilityKey(key)) {
			if (WerewolfAbilitySystem.FLAGS != null)
				WerewolfAbilitySystem.FLAGS.sendToServer(new WerewolfAbilitySystem.AbilityCastPacket(key));
		} else if (VampireAbilitySystem.isAbilityKey(key)) {
			if (VampireAbilitySystem.FLAGS != null)
				VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.AbilityCastPacket(key));
		} else {
			// Spells and cycles: the server resolves the bind from category + slot.
			SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(this.category.ordinal(), slot));
		}
	}

	// Tab dot row: centred above the title band.
	private int dotsY() {
		// The title band starts at centerY - radius - 34, so the 6 px dots occupy titleY-12 to
		// titleY-6, leaving a 6 px gap above the band.
		return this.centerY - this.radius - 34 - DOT_SIZE - 6;
	}

	private int dotsStartX(int count) {
		// For 5 tabs: 5*6 + 4*4 = 46 px, starting at centerX - 23. The list is never empty, so
		// count is at least 1.
		int total = count * DOT_SIZE + (count - 1) * DOT_GAP;
		return this.centerX - total / 2;
	}

	private int infoPanelX() {
		return this.centerX - this.panelW / 2;
	}

	private int infoPanelY() {
		return this.centerY + this.radius + 50;
	}

	// Pen and gear buttons sit at the right end of the info panel.
	private int penX() {
		// The 16 px pen ends 8 px inside the panel's right edge, and the gear sits 4 px to its
		// left (20 - 16).
		return infoPanelX() + this.panelW - 24;
	}

	private int gearX() {
		return penX() - 20;
	}

	private int btnY() {
		// Buttons span panel y 18 to 34 of the 52 px panel.
		return infoPanelY() + 26 - 8;
	}

	// Tab colour: custom pages share one colour, built-ins keep their own palette.
	private static int tabColor(SpellWheelData.Category c, boolean active) {
		// Custom pages are tested first because they would otherwise land in the default palette.
		if (SpellWheelData.isCustom(c))
			return active ? 0xFF6FE0D0 : 0xFF2F6F68;
		return switch (c) {
			case TRIBRID -> active ? 0xFF4AB8FF : 0xFF1F4F7A;
			case VAMPIRE -> active ? 0xFFFF4A52 : 0xFF7A2228;
			case WEREWOLF_HUMAN, WEREWOLF_WOLF -> active ? 0xFFFFA630 : 0xFF8A5214;
			case WEREWOLF_HYBRID -> active ? 0xFFE04AA8 : 0xFF70234F;
			default -> active ? 0xFFE8D8FF : 0xFF5A5268;
		};
	}

	// ---------- render ----------
	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(gfx);
		String[] binds = currentBinds();
		// Captured before the overlays are drawn, so wheel hovers and tooltips stay off for the
		// whole frame an overlay is open.
		boolean overlayOpen = this.pickerOpen || this.editorOpen;

		// The Tribrid tab uses its own cyan palette.
		boolean tb = this.category == SpellWheelData.Category.TRIBRID;

		// Tab dots: one per visible category; the active one is framed in white, hovering one
		// names it (not while an overlay is open).
		List<SpellWheelData.Category> tabs = visibleCategories();
		int dy = dotsY();
		int dx = dotsStartX(tabs.size());
		SpellWheelData.Category hoveredTab = null;
		for (int t = 0; t < tabs.size(); t++) {
			SpellWheelData.Category c = tabs.get(t);
			boolean active = (c == this.category);
			int x = dx + t * (DOT_SIZE + DOT_GAP);
			boolean hov = !overlayOpen && mouseX >= x && mouseX <= x + DOT_SIZE && mouseY >= dy && mouseY <= dy + DOT_SIZE;
			if (hov)
				hoveredTab = c;
			if (active)
				gfx.m_280509_(x - 1, dy - 1, x + DOT_SIZE + 1, dy + DOT_SIZE + 1, 0xFFFFFFFF);
			gfx.m_280509_(x, dy, x + DOT_SIZE, dy + DOT_SIZE, hov ? 0xFFFFFFFF : tabColor(c, active));
		}

		// Title band with the < > category arrows beside it.
		int titleHalf = Math.min(115, this.panelW / 2);
		int titleY = this.centerY - this.radius - 34;
		gfx.m_280509_(this.centerX - titleHalf, titleY, this.centerX + titleHalf, titleY + 18, tb ? 0xCC0E1A2E : 0xCC1A1A1E); // translucent overlay
		if (tb) {
			// Tribrid: cyan underline + cyan end posts.
			gfx.m_280509_(this.centerX - titleHalf, titleY + 17, this.centerX + titleHalf, titleY + 18, TB_BRIGHT);
			gfx.m_280509_(this.centerX - titleHalf, titleY, this.centerX - titleHalf + 3, titleY + 18, TB_BRIGHT);
			gfx.m_280509_(this.centerX + titleHalf - 3, titleY, this.centerX + titleHalf, titleY + 18, TB_BRIGHT);
		}
		gfx.m_280137_(this.f_96547_, trimToWidth(SpellWheelLayout.displayName(this.category).toUpperCase(), titleHalf * 2 - 8), this.centerX, titleY + 5, tb ? 0x9FD8FF : 0xE8D8FF);
		boolean hoverPrev = mouseX >= this.centerX - titleHalf - 18 && mouseX <= this.centerX - titleHalf - 2 && mouseY >= titleY && mouseY <= titleY + 18;
		boolean hoverNext = mouseX >= this.centerX + titleHalf + 2 && mouseX <= this.centerX + titleHalf + 18 && mouseY >= titleY && mouseY <= titleY + 18;
		gfx.m_280137_(this.f_96547_, "<", this.centerX - titleHalf - 10, titleY + 5, hoverPrev ? 0xFFFFFF : 0x9A8FB0);
		gfx.m_280137_(this.f_96547_, ">", this.centerX + titleHalf + 10, titleY + 5, hoverNext ? 0xFFFFFF : 0x9A8FB0);

		// Subtle outer + inner rings so the slots read as ONE wheel (not 8 boxes).
		drawRing(gfx, this.centerX, this.centerY, this.radius + 24, tb ? 0x554AB8FF : 0x552A2A33);
		drawRing(gfx, this.centerX, this.centerY, this.radius - 18, tb ? 0x554AB8FF : 0x552A2A33);
		// Tribrid: an extra, fainter outer ring.
		if (tb)
			drawRing(gfx, this.centerX, this.centerY, this.radius + 30, 0x333A9CE0);

		// Spokes — dotted lines from the diamond center to each slot.
		for (int i = 0; i < 8; i++)
			drawLine(gfx, this.centerX, this.centerY, this.slotX[i], this.slotY[i], tb ? 0x554AB8FF : 0x33FFFFFF);

		// Slots — colored backplates so glyphs stand out on any background.
		for (int i = 0; i < 8; i++) {
			int x = this.slotX[i], y = this.slotY[i];
			boolean isHover = mouseX >= x - SLOT_SIZE / 2 && mouseX <= x + SLOT_SIZE / 2 && mouseY >= y - SLOT_SIZE / 2 && mouseY <= y + SLOT_SIZE / 2;
			boolean isSelected = i == this.selectedSlot;
			String key = binds[i];
			int bg = key.isEmpty() ? 0xFF2A2A30 : SpellWheelData.color(key);
			int selBorder = tb ? TB_SOFT : 0xFFE8D8FF;
			int idleBorder = tb ? 0xFF2A5A86 : 0xFF55505E;
			int border = isSelected ? selBorder : (isHover ? 0xFFFFFFFF : idleBorder);
			gfx.m_280509_(x - SLOT_SIZE / 2 - SLOT_BORDER, y - SLOT_SIZE / 2 - SLOT_BORDER, x + SLOT_SIZE / 2 + SLOT_BORDER, y + SLOT_SIZE / 2 + SLOT_BORDER, border);
			gfx.m_280509_(x - SLOT_SIZE / 2, y - SLOT_SIZE / 2, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2, bg);
			// Icon texture when the ability has one; otherwise its glyph (empty slots show a grey "?").
			net.minecraft.resources.ResourceLocation icon = abilityIcon(key);
			if (icon != null)
				drawIcon(gfx, icon, x - SLOT_SIZE / 2, y - SLOT_SIZE / 2, SLOT_SIZE);
			else {
				String glyph = key.isEmpty() ? "?" : SpellWheelData.glyph(key);
				gfx.m_280137_(this.f_96547_, glyph, x, y - 4, key.isEmpty() ? 0x8A8A94 : 0xFFFFFFFF);
			}
			// Hotkey number badge under the slot (1-8 keybinds).
			gfx.m_280137_(this.f_96547_, String.valueOf(i + 1), x, y + SLOT_SIZE / 2 + 3, tb ? 0x8FC8F0 : 0xB0A8C0);
		}

		// Center diamond: dark core with an outlined rim.
		drawDiamond(gfx, this.centerX, this.centerY, DIAMOND_RADIUS, tb ? 0xFF0F1B2E : 0xFF201F26, tb ? 0xFF4AB8FF : 0xFFC9B8FF);

		// Info panel below the ring: the selected slot's name, description and how to cast it.
		int panelY = infoPanelY();
		int panelX = infoPanelX();
		gfx.m_280509_(panelX, panelY, panelX + this.panelW, panelY + PANEL_H, tb ? 0xE00C1422 : 0xE0121016);
		gfx.m_280509_(panelX, panelY, panelX + this.panelW, panelY + 1, tb ? 0xFF4AB8FF : 0xFF4A3E5C); // top accent line
		// 62 px covers both 16 px buttons, their gap and the margins, so text never runs under
		// them.
		int textW = this.panelW - 62; // clears the pen / gear buttons on the right
		// selectedSlot only ever holds 0..7, so this index is always in range.
		String selKey = binds[this.selectedSlot];
		boolean isWw = WerewolfAbilitySystem.isAbilityKey(selKey);
		boolean isTbKey = TribridSpellSystem.isTribridKey(selKey);
		boolean isVamp = VampireAbilitySystem.isAbilityKey(selKey);
		boolean isAbility = isWw || isTbKey || isVamp;
		String selDisplayName = selKey.isEmpty() ? "(empty slot)" : displayNameFor(selKey);
		String name = "[" + (this.selectedSlot + 1) + "] " + selDisplayName;
		gfx.m_280056_(this.f_96547_, trimToWidth(name, textW), panelX + 10, panelY + 7, isTbKey ? 0x9FD8FF : 0xD8C8FF, false);
		if (isAbility) {
			String desc = isWw ? WerewolfAbilitySystem.description(selKey) :
				(isTbKey ? TribridSpellSystem.description(selKey) : VampireAbilitySystem.description(selKey));
			if (desc == null || desc.isEmpty())
				desc = "No description yet.";
			int cdTicks = isWw ? WerewolfAbilitySystem.cooldownTicks(selKey, this.isWerewolfStrong) :
				(isTbKey ? TribridSpellSystem.cooldownTicks(selKey) : VampireAbilitySystem.cooldownTicks(selKey, this.isVampireOriginal));
			gfx.m_280056_(this.f_96547_, trimToWidth(desc, textW), panelX + 10, panelY + 19, 0x9A90AA, false);
			// Ticks become whole seconds by integer division: 30 ticks shows "1s", 10 ticks shows
			// "0s".
			gfx.m_280056_(this.f_96547_, trimToWidth("Press " + (this.selectedSlot + 1) + " or right-click • Cooldown " + (cdTicks / 20) + "s", textW), panelX + 10, panelY + 31, 0x7C7490, false);
		} else {
			gfx.m_280056_(this.f_96547_, trimToWidth(selKey.isEmpty() ? "Press a number or click the pencil to bind." : ("Press " + (this.selectedSlot + 1) + " or right-click to cast."), textW),
				panelX + 10, panelY + 19, 0x9A90AA, false);
		}

		// Pen (bind) and gear (customise) buttons; no hover while an overlay is open.
		int by = btnY();
		boolean penHover = !overlayOpen && mouseX >= penX() && mouseX <= penX() + 16 && mouseY >= by && mouseY <= by + 16;
		gfx.m_280509_(penX(), by, penX() + 16, by + 16, penHover ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(this.f_96547_, "\u270e", penX() + 8, by + 4, 0xFFFFFFFF);
		boolean gearHover = !overlayOpen && mouseX >= gearX() && mouseX <= gearX() + 16 && mouseY >= by && mouseY <= by + 16;
		gfx.m_280509_(gearX(), by, gearX() + 16, by + 16, gearHover ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(this.f_96547_, "\u2699", gearX() + 8, by + 4, 0xFFFFFFFF); // gear = customise

		// Controls hint under the panel.
		gfx.m_280137_(this.f_96547_, "1-8: cast • ←→/A-D: tab • Scroll: slot/tab • Q: close", this.centerX, panelY + PANEL_H + 6, 0x8A8294);

		// Drawn after the wheel but before the overlays, so the picker and editor cover everything
		// else.
		super.m_88315_(gfx, mouseX, mouseY, partialTick);

		// Picker overlay (scrollable list of abilities for this category).
		if (this.pickerOpen)
			renderPicker(gfx, mouseX, mouseY);
		// Customise editor overlay.
		if (this.editorOpen)
			renderEditor(gfx, mouseX, mouseY, partialTick);

		// Tooltips — none while an overlay is open.
		if (!overlayOpen) {
			if (penHover)
				gfx.m_280557_(this.f_96547_, Component.m_237113_("Bind an ability to this slot"), mouseX, mouseY);
			else if (gearHover)
				gfx.m_280557_(this.f_96547_, Component.m_237113_("Customise tabs & custom pages"), mouseX, mouseY);
			else if (hoveredTab != null)
				gfx.m_280557_(this.f_96547_, Component.m_237113_(SpellWheelLayout.displayName(hoveredTab)), mouseX, mouseY);
		}
	}

	// ---------- pickers ----------
	private static final class PickRow {
		/**
		 * key and header both null means the "Clear slot" row; a non-null header means a section
		 * header.
		 */
		final String key; // non-null => selectable ability row; null => header-only (or "clear")
		final String header; // section header text, null for plain rows
		PickRow(String key, String header) {
			this.key = key;
			this.header = header;
		}
	}

	// Source categories whose catalogs a custom page draws from: the always-on ones always,
	// gated ones only while the gate holds.
	private List<SpellWheelData.Category> accessibleSources() {
		List<SpellWheelData.Category> src = new java.util.ArrayList<>();
		src.add(SpellWheelData.Category.TRADITIONAL);
		src.add(SpellWheelData.Category.DARK);
		src.add(SpellWheelData.Category.ANCESTRAL);
		src.add(SpellWheelData.Category.BUFFS);
		src.add(SpellWheelData.Category.MISC);
		if (this.isTribrid)
			src.add(SpellWheelData.Category.TRIBRID);
		if (this.isTraveler)
			src.add(SpellWheelData.Category.TRAVELER);
		if (this.isVampire)
			src.add(SpellWheelData.Category.VAMPIRE);
		if (this.isWerewolf) {
			// Both werewolf form catalogs are offered regardless of the current form.
			src.add(SpellWheelData.Category.WEREWOLF_HUMAN);
			src.add(SpellWheelData.Category.WEREWOLF_WOLF);
		}
		if (this.isHybrid)
			src.add(SpellWheelData.Category.WEREWOLF_HYBRID);
		return src;
	}

	// Picker rows: a built-in tab lists its own catalog; a custom page lists every accessible
	// source's catalog under section headers, skipping keys already listed.
	private List<PickRow> pickerRows() {
		List<PickRow> rows = new java.util.ArrayList<>();
		// The clear row is always first, on built-in tabs and custom pages alike.
		rows.add(new PickRow(null, null)); // clear the slot
		if (!SpellWheelData.isCustom(this.category)) {
			for (String k : SpellWheelData.catalog(this.category))
				rows.add(new PickRow(k, null));
		} else {
			// A key offered by two sources is listed only under the first source in
			// accessibleSources() order.
			java.util.Set<String> seen = new java.util.HashSet<>();
			for (SpellWheelData.Category src : accessibleSources()) {
				List<PickRow> section = new java.util.ArrayList<>();
				for (String k : SpellWheelData.catalog(src))
					if (seen.add(k))
						section.add(new PickRow(k, null));
				// A source whose keys were all listed already gets no header at all.
				if (section.isEmpty())
					continue;
				rows.add(new PickRow(null, src.label)); // header row — visible, never clickable
				rows.addAll(section);
			}
		}
		return rows;
	}

	private int[] pickerRect(int rowCount) {
		int w = 220;
		// Right of the ring, kept on-screen.
		int x = Math.min(this.f_96543_ - w - 10, this.centerX + this.radius + 60);
		// Fixed top; grows downward, clamped to the screen (rows scroll inside).
		int y = 30;
		// For 10 rows: 11*24 + 24 = 288 px; on a 240 px tall screen it is capped at 180.
		int h = Math.min(this.f_96544_ - HUD_MARGIN, (rowCount + 1) * PICKER_ROW_H + 24);
		return new int[] {
			x,
			y,
			w,
			h
		};
	}

	private void renderPicker(GuiGraphics gfx, int mouseX, int mouseY) {
		List<PickRow> rows = pickerRows();
		int[] r = pickerRect(rows.size());
		int px = r[0], py = r[1], pw = r[2], ph = r[3];
		int rowH = PICKER_ROW_H;

		boolean tb = this.category == SpellWheelData.Category.TRIBRID;
		gfx.m_280509_(px, py, px + pw, py + ph, 0xF00E0C12);
		gfx.m_280509_(px, py, px + pw, py + 1, tb ? 0xFF4AB8FF : 0xFF7A5FB0); // bright top line marks a bind popup

		String title = "Bind: Ability " + (this.selectedSlot + 1);
		if (SpellWheelData.isCustom(this.category))
			title += " • any ability";
		gfx.m_280056_(this.f_96547_, trimToWidth(title, pw - 30), px + 8, py + 6, 0xD8C8FF, false);
		// Close "X".
		boolean xHover = mouseX >= px + pw - 16 && mouseX <= px + pw - 4 && mouseY >= py + 4 && mouseY <= py + 14;
		gfx.m_280056_(this.f_96547_, "X", px + pw - 14, py + 6, xHover ? 0xFFFFFF : 0xAAAAAA, false);

		int listTop = py + 20;
		int listBottom = py + ph - 4;
		// For ph = 288: (288-24)/24 = 11 rows, enough for 10 rows. For ph = 180: 6 rows, and the
		// rest scroll.
		int visibleRows = (listBottom - listTop) / rowH;
		int maxScroll = Math.max(0, rows.size() - visibleRows);
		// The scroll handler leaves pickerScroll unbounded, so this clamp is what keeps it valid;
		// the click handler relies on the value as last clamped here.
		this.pickerScroll = Math.max(0, Math.min(this.pickerScroll, maxScroll));

		int di = 0;
		for (int row = this.pickerScroll; row < rows.size() && di < visibleRows; row++, di++) {
			int ry = listTop + di * rowH;
			PickRow pr = rows.get(row);
			if (pr.header != null) {
				gfx.m_280509_(px, ry, px + pw, ry + rowH, 0x60302848); // section band
				gfx.m_280056_(this.f_96547_, trimToWidth(pr.header.toUpperCase(), pw - 16), px + 8, ry + (rowH - 8) / 2, 0xC9B8FF, false);
				continue;
			}
			boolean rowHover = mouseX >= px && mouseX <= px + pw && mouseY >= ry && mouseY <= ry + rowH;
			if (rowHover)
				gfx.m_280509_(px, ry, px + pw, ry + rowH, 0x40FFFFFF);
			if (pr.key == null) {
				// "Clear slot" row — binds an empty key.
				gfx.m_280056_(this.f_96547_, "\u2716 Clear slot", px + 8, ry + (rowH - 8) / 2, 0xE08A8A, false);
			} else {
				// Icon when the ability has one; otherwise a colour square.
				net.minecraft.resources.ResourceLocation icon = abilityIcon(pr.key);
				int textX = px + 18;
				if (icon != null) {
					int isz = rowH - 4;
					drawIcon(gfx, icon, px + 4, ry + 2, isz);
					textX = px + 4 + isz + 6;
				} else {
					int sw = SpellWheelData.color(pr.key);
					gfx.m_280509_(px + 6, ry + (rowH - 8) / 2, px + 14, ry + (rowH - 8) / 2 + 8, sw);
				}
				gfx.m_280056_(this.f_96547_, trimToWidth(displayNameFor(pr.key), px + pw - 6 - textX), textX, ry + (rowH - 8) / 2, 0xE8E0F0, false);
			}
		}
	}

	// -------- customise editor --------
	// Panel geometry from the tab count: tabs + "+ new" + "reset" rows.
	private int[] editorRect() {
		int total = SpellWheelLayout.order().size() + 2;
		int w = Math.min(ED_W, this.f_96543_ - 8);
		int x = Math.max(4, this.centerX - w / 2);
		int y = 20;
		// For 12 tabs: 14 rows * 18 + 38 = 290 px, capped at screen height - 40.
		int h = Math.min(this.f_96544_ - 40, total * ED_ROW + 38); // 20 header + rows + 16 hint + margins
		return new int[] {
			x,
			y,
			w,
			h
		};
	}

	// Button i (0 up, 1 down, 2 visibility, 3 rename, 4 delete) — buttons not drawn for a
	// row still RESERVE their slot, so the rest of the row never jumps.
	private int editorBtnX(int i) {
		int[] r = editorRect();
		// Button 0 starts 86 px in from the right edge (6 + 5*16), and button 4 ends 8 px in (6 +
		// 16 - 14).
		return r[0] + r[2] - 6 - (5 - i) * (ED_BTN + 2);
	}

	private String editorLabel(SpellWheelData.Category c) {
		if (c == SpellWheelData.Category.WEREWOLF_HUMAN)
			return "Werewolf (changes with form)";
		if (c == SpellWheelData.Category.WEREWOLF_HYBRID)
			return "Werewolf: Hybrid (human form)";
		return SpellWheelLayout.displayName(c);
	}

	// The tab that currently OPENS the wheel (first order entry that is available + visible).
	private SpellWheelData.Category firstShownTab(List<SpellWheelData.Category> order) {
		for (SpellWheelData.Category c : order)
			if (!SpellWheelLayout.isHidden(c) && isAvailable(c))
				return c;
		return null;
	}

	private void drawBtn(GuiGraphics gfx, int bx, int by, String glyph, int mx, int my, boolean on) {
		// Hover needs the button enabled; the right and bottom edges are excluded.
		boolean hov = on && mx >= bx && mx < bx + ED_BTN && my >= by && my < by + ED_BTN;
		gfx.m_280509_(bx, by, bx + ED_BTN, by + ED_BTN, hov ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(this.f_96547_, glyph, bx + ED_BTN / 2, by + 3, on ? 0xFFFFFF : 0x55505E);
	}

	private void renderEditor(GuiGraphics gfx, int mx, int my, float pt) {
		List<SpellWheelData.Category> order = SpellWheelLayout.order();
		int[] r = editorRect();
		int x = r[0], y = r[1], w = r[2], h = r[3];
		int listTop = y + 20, listBottom = y + h - 16;
		int visibleRows = Math.max(1, (listBottom - listTop) / ED_ROW);
		int total = order.size() + 2;
		// This clamp also turns the Integer.MAX_VALUE jump after creating a page into "scroll to
		// the last page".
		this.editorScroll = Math.max(0, Math.min(this.editorScroll, Math.max(0, total - visibleRows)));

		gfx.m_280509_(x, y, x + w, y + h, 0xF00E0C12);
		gfx.m_280509_(x, y, x + w, y + 1, 0xFF7A5FB0);
		gfx.m_280056_(this.f_96547_, "Customise wheel", x + 8, y + 6, 0xD8C8FF, false);
		// Close "X".
		boolean xHover = mx >= x + w - 16 && mx <= x + w - 4 && my >= y + 4 && my <= y + 14;
		gfx.m_280056_(this.f_96547_, "X", x + w - 14, y + 6, xHover ? 0xFFFFFF : 0xAAAAAA, false);

		// The star marks the raw order entry, without the wolf-form remap, so in wolf form it
		// still sits on the human werewolf row.
		SpellWheelData.Category start = firstShownTab(order);
		int di = 0;
		for (int row = this.editorScroll; row < total && di < visibleRows; row++, di++) {
			int ry = listTop + di * ED_ROW;
			boolean hov = mx >= x && mx <= x + w && my >= ry && my < ry + ED_ROW;
			if (hov)
				gfx.m_280509_(x, ry, x + w, ry + ED_ROW, 0x30FFFFFF);
			int ty = ry + (ED_ROW - 8) / 2;
			if (row < order.size()) {
				SpellWheelData.Category c = order.get(row);
				boolean avail = isAvailable(c), hid = SpellWheelLayout.isHidden(c);
				boolean dim = !avail || hid; // locked or hidden: dimmed label + fill
				// Mini tab-colour fill (the tab's own palette, dimmed when unavailable/hidden).
				gfx.m_280509_(x + 6, ry + 6, x + 12, ry + 12, tabColor(c, !dim));
				int nx = x + 18;
				if (c == start) {
					gfx.m_280056_(this.f_96547_, "\u2605", nx, ty, 0xFFD060, false); // ★ opens the wheel
					nx += 10;
				}
				// The label is skipped on the row being renamed so the text box isn't drawn over
				// it.
				if (this.renameBox == null || this.renamingCat != c) { // rename box owns the row while editing
					String label = editorLabel(c) + (avail ? "" : " (locked)");
					gfx.m_280056_(this.f_96547_, trimToWidth(label, editorBtnX(0) - 4 - nx), nx, ty, dim ? 0x6A6478 : 0xE8E0F0, false);
				}
				int by = ry + 2;
				drawBtn(gfx, editorBtnX(0), by, "\u25b2", mx, my, row > 0);
				drawBtn(gfx, editorBtnX(1), by, "\u25bc", mx, my, row < order.size() - 1);
				drawBtn(gfx, editorBtnX(2), by, hid ? "\u25cb" : "\u25c9", mx, my, true); // ○ hidden / ◉ shown
				if (SpellWheelData.isCustom(c)) {
					drawBtn(gfx, editorBtnX(3), by, "\u270e", mx, my, true); // pen = rename
					drawBtn(gfx, editorBtnX(4), by, "\u2716", mx, my, true); // x = delete
				}
			} else if (row == order.size()) {
				boolean can = SpellWheelLayout.canCreateCustom();
				gfx.m_280056_(this.f_96547_, can ? "+ New custom page" : "Custom page limit reached", x + 8, ty, can ? 0x8AE0C8 : 0x6A6478, false);
			} else {
				gfx.m_280056_(this.f_96547_, "\u21ba Reset order & visibility", x + 8, ty, 0xE08A8A, false);
			}
		}
		gfx.m_280056_(this.f_96547_, trimToWidth("\u2605 opens first • custom pages hold any ability you have", w - 12), x + 6, y + h - 12, 0x8A8294, false);

		if (this.renameBox != null)
			this.renameBox.m_88315_(gfx, mx, my, pt);
	}

	// Inline rename: a narrow box drops over the row label (Enter commits, Esc cancels).
	private void startRename(SpellWheelData.Category c, int rowIdx) {
		int[] r = editorRect();
		// This must mirror the row positions in renderEditor: the list starts 20 px below the
		// panel top and is offset by the current scroll.
		int ry = r[1] + 20 + (rowIdx - this.editorScroll) * ED_ROW;
		int bx = r[0] + 18;
		int bw = Math.max(40, editorBtnX(0) - 4 - bx);
		this.renameBox = new EditBox(this.f_96547_, bx, ry + 3, bw, 12, Component.m_237113_("Page name"));
		// Names are capped at 16 characters.
		this.renameBox.m_94199_(16);
		this.renameBox.m_94144_(SpellWheelLayout.displayName(c));
		this.m_7787_(this.renameBox);
		this.renameBox.m_93692_(true);
		this.m_7522_(this.renameBox);
		this.renamingCat = c;
	}

	private void commitRename() {
		if (this.renameBox != null && this.renamingCat != null)
			SpellWheelLayout.rename(this.renamingCat, this.renameBox.m_94155_());
		endRename();
	}

	private void cancelRename() {
		endRename();
	}

	private void endRename() {
		if (this.renameBox != null)
			this.m_169411_(this.renameBox);
		this.renameBox = null;
		this.renamingCat = null;
	}

	// Editor clicks: the rename box gets first dibs (clicking elsewhere commits), then the
	// button grid. ABSORBS all clicks while open (the wheel is unreachable → no accidental
	// switches/opens underneath).
	private boolean editorClick(double mx, double my, int button) {
		if (this.renameBox != null) {
			if (this.renameBox.m_5953_(mx, my))
				return this.renameBox.m_6375_(mx, my, button);
			// The box is committed and removed first, so the rest of the click sees no rename box
			// and can hit a button on any row.
			commitRename(); // click elsewhere commits, then the click processes normally
		}
		// This also swallows right and middle clicks anywhere on the screen while the editor is
		// open.
		if (button != 0)
			return true;
		List<SpellWheelData.Category> order = SpellWheelLayout.order();
		int[] r = editorRect();
		int x = r[0], y = r[1], w = r[2], h = r[3];
		// Close X in the header band.
		if (mx >= x + w - 16 && mx <= x + w - 4 && my >= y + 4 && my <= y + 14) {
			this.editorOpen = false;
			return true;
		}
		int listTop = y + 20, listBottom = y + h - 16;
		int visibleRows = Math.max(1, (listBottom - listTop) / ED_ROW);
		int total = order.size() + 2;
		int di = 0;
		for (int row = this.editorScroll; row < total && di < visibleRows; row++, di++) {
			int ry = listTop + di * ED_ROW;
			if (my < ry || my >= ry + ED_ROW || mx < x || mx > x + w)
				continue;
			if (row < order.size()) {
				SpellWheelData.Category c = order.get(row);
				// Exact button hit.
				int b = -1;
				// Buttons are 16 px apart and 14 px wide, so at most one matches. A click in a 2
				// px gap or on the label leaves b at -1 and does nothing, but is still consumed.
				for (int i = 0; i < 5; i++)
					if (mx >= editorBtnX(i) && mx < editorBtnX(i) + ED_BTN)
						b = i;
				switch (b) {
					case 0 -> SpellWheelLayout.move(c, -1);
					case 1 -> SpellWheelLayout.move(c, 1);
					case 2 -> SpellWheelLayout.toggleHidden(c);
					case 3 -> {
						// Rename and delete slots are hit-tested on every row even though their
						// buttons are drawn only for custom pages, hence the guard.
						if (SpellWheelData.isCustom(c))
							startRename(c, row);
					}
					case 4 -> {
						if (SpellWheelData.isCustom(c))
							SpellWheelLayout.deleteCustom(c);
					}
					default -> {}
				}
				fixCategory(); // hide/move/delete may change which tab is active
			} else if (row == order.size()) {
				if (SpellWheelLayout.createCustom() != null)
					this.editorScroll = Integer.MAX_VALUE; // jump to the new page row
			} else {
				SpellWheelLayout.resetOrder();
				fixCategory();
			}
			return true;
		}
		return true; // swallow: the editor modals everything under it
	}

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		int titleHalf = Math.min(115, this.panelW / 2);
		int titleY = this.centerY - this.radius - 34;

		// Editor owns every click while open.
		if (this.editorOpen)
			return editorClick(mx, my, button);

		// Picker open: handle row clicks / close-x, swallow everything else.
		if (this.pickerOpen) {
			List<PickRow> rows = pickerRows();
			int[] r = pickerRect(rows.size());
			int px = r[0], py = r[1], pw = r[2], ph = r[3];
			// Close "X" cancels without binding.
			if (mx >= px + pw - 16 && mx <= px + pw - 4 && my >= py + 4 && my <= py + 14) {
				this.pickerOpen = false;
				return true;
			}
			int listTop = py + 20;
			int listBottom = py + ph - 4;
			int visibleRows = (listBottom - listTop) / PICKER_ROW_H;
			int di = 0;
			for (int row = this.pickerScroll; row < rows.size() && di < visibleRows; row++, di++) {
				int ry = listTop + di * PICKER_ROW_H;
				if (mx < px || mx > px + pw || my < ry || my > ry + PICKER_ROW_H)
					continue;
				PickRow pr = rows.get(row);
				// A header click is consumed but leaves the picker open.
				if (pr.header != null)
					return true; // section header — not selectable, do NOT close
				String key = pr.key == null ? "" : pr.key;
				// A null key (the "Clear slot" row) is sent as an empty string, so the same packet
				// both binds and clears; the bind also goes by category ordinal.
				SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.BindSlotPacket(this.category.ordinal(), this.selectedSlot, key));
				this.pickerOpen = false;
				return true;
			}
			return true; // swallow others (modal)
		}

		// Tab dots: a click jumps straight to that category.
		if (button == 0) {
			List<SpellWheelData.Category> tabs = visibleCategories();
			int dy = dotsY();
			int dx = dotsStartX(tabs.size());
			// Each dot's hit area is widened 2 px on every side; with a 4 px gap, neighbouring
			// areas share one column, and the left dot wins.
			if (my >= dy - 2 && my <= dy + DOT_SIZE + 2)
				for (int t = 0; t < tabs.size(); t++) {
					int x = dx + t * (DOT_SIZE + DOT_GAP);
					if (mx >= x - 2 && mx <= x + DOT_SIZE + 2) {
						this.category = tabs.get(t);
						this.pickerOpen = false;
						return true;
					}
				}
		}
		// Title tab arrows: < > cycle the wheel category.
		if (button == 0 && my >= titleY && my <= titleY + 18) {
			if (mx >= this.centerX - titleHalf - 18 && mx <= this.centerX - titleHalf - 2) {
				cycleCategory(-1);
				return true;
			}
			if (mx >= this.centerX + titleHalf + 2 && mx <= this.centerX + titleHalf + 18) {
				cycleCategory(1);
				return true;
			}
		}
		// Pen / gear mini-button.
		int by = btnY();
		if (button == 0 && my >= by && my <= by + 16) {
			if (mx >= penX() && mx <= penX() + 16) {
				// Only reached with both overlays closed; each new picker starts at the top.
				this.pickerOpen = true;
				this.pickerScroll = 0;
				return true;
			}
			if (mx >= gearX() && mx <= gearX() + 16) {
				this.editorOpen = true;
				this.editorScroll = 0;
				this.pickerOpen = false;
				return true;
			}
		}
		// Slots.
		for (int i = 0; i < 8; i++) {
			int x = this.slotX[i], y = this.slotY[i];
			if (mx >= x - SLOT_SIZE / 2 && mx <= x + SLOT_SIZE / 2 && my >= y - SLOT_SIZE / 2 && my <= y + SLOT_SIZE / 2) {
				// A left click only selects; casting needs a right click or a number key.
				if (button == 0) {
					this.selectedSlot = i;
					return true;
				}
				if (button == 1) {
					// Right-click casts immediately.
					this.selectedSlot = i;
					// The cast is sent, then the screen closes.
					castSlot(i);
					this.m_7379_();
					return true;
				}
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		// Editor list scrolls; scrolling cancels a half-typed rename (the row keeps moving).
		if (this.editorOpen) {
			// The rename box was placed at a fixed row position, so it would drift off its row
			// once the list scrolls; it is dropped without committing.
			if (this.renameBox != null)
				cancelRename();
			// signum makes each notch move exactly one row, whatever the delta's magnitude.
			this.editorScroll -= (int) Math.signum(delta);
			return true;
		}
		if (this.pickerOpen) {
			this.pickerScroll -= (int) Math.signum(delta);
			return true;
		}
		// Scroll down = next slot, up = previous; moving past slot 8 goes to the next tab's
		// slot 1, moving past slot 1 goes to the previous tab's slot 8.
		int dir = (delta < 0) ? 1 : -1;
		int newSlot = this.selectedSlot + dir;
		// With one visible tab, cycleCategory keeps it, so the slot just wraps from 8 to 1.
		if (newSlot > 7) {
			cycleCategory(1);
			newSlot = 0;
		} else if (newSlot < 0) {
			cycleCategory(-1);
			newSlot = 7;
		}
		this.selectedSlot = newSlot;
		return true;
	}

	@Override
	public boolean m_5534_(char c, int modifiers) {
		// Character input goes to the rename box whenever one exists.
		if (this.renameBox != null) // editor rename box soaks up typing first
			return this.renameBox.m_5534_(c, modifiers);
		return super.m_5534_(c, modifiers);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Once an editor rename box is open, EVERY key belongs to the text field: Enter or
		// numpad Enter commits, Escape leaves the rename without committing.
		if (this.renameBox != null) {
			// GLFW key codes: 257 Enter, 335 keypad Enter, 256 Escape.
			if (keyCode == 257 || keyCode == 335) {
				commitRename();
				return true;
			}
			if (keyCode == 256) { // Esc = cancel rename only, NOT the whole screen
				cancelRename();
				return true;
			}
			// Every other key, including Q, A, D and the digits, is consumed here, so no wheel
			// shortcut fires while renaming.
			this.renameBox.m_7933_(keyCode, scanCode, modifiers);
			return true;
		}
		if (keyCode == 256) {
			// Esc closes an open overlay first; only then the screen.
			if (this.editorOpen) {
				this.editorOpen = false;
				return true;
			}
			if (this.pickerOpen) {
				this.pickerOpen = false;
				return true;
			}
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
		// Q closes the wheel.
		if (keyCode == 81) {
			this.m_7379_();
			return true;
		}
		// Behind an overlay, arrows, A/D and digits fall through to the default handling instead
		// of switching tabs or casting.
		if (this.pickerOpen || this.editorOpen) // numbers/tabs are inert behind the popups
			return super.m_7933_(keyCode, scanCode, modifiers);
		if (keyCode == 263 || keyCode == 65) { // Left / A
			cycleCategory(-1);
			return true;
		}
		if (keyCode == 262 || keyCode == 68) { // Right / D
			cycleCategory(1);
			return true;
		}
		int slot = -1;
		if (keyCode >= 49 && keyCode <= 56)
			slot = keyCode - 49; // 1-8
		else if (keyCode >= 321 && keyCode <= 328)
			slot = keyCode - 321; // numpad 1-8
		if (slot >= 0) {
			this.selectedSlot = slot;
			castSlot(slot);
			this.m_7379_();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	// Truncate to fit a pixel width (font.width measured, not assumed).
	private String trimToWidth(String text, int maxWidth) {
		if (this.f_96547_.m_92895_(text) <= maxWidth)
			return text;
		String ellipsis = "...";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Width is re-measured per character. If not even one character fits, the result is
			// "..." alone, which can itself be wider than maxWidth.
			if (this.f_96547_.m_92895_(sb.toString() + c + ellipsis) > maxWidth)
				break;
			sb.append(c);
		}
		return sb + ellipsis;
	}

	// Should NOT pause game — keybind HUD, not menu.
	@Override
	public boolean m_7043_() {
		// The game keeps running while the wheel is open.
		return false;
	}

	private void cycleCategory(int dir) {
		List<SpellWheelData.Category> visible = visibleCategories();
		int idx = visible.indexOf(this.category);
		if (idx < 0) // category no longer visible — restart from the front
			idx = 0;
		// floorMod wraps backwards: index 0, dir -1, 5 tabs gives index 4.
		this.category = visible.get(Math.floorMod(idx + dir, visible.size()));
		this.pickerOpen = false;
	}

	// Full circle outline drawn from 90 small squares.
	private static void drawRing(GuiGraphics gfx, int cx, int cy, int r, int color) {
		// Dots every 4°; at radius 130 they are about 9 px apart, so the ring reads as dotted.
		int segments = 90;
		for (int i = 0; i < segments; i++) {
			double a = (Math.PI * 2 * i) / segments;
			int x = cx + (int) (r * Math.cos(a));
			int y = cy + (int) (r * Math.sin(a));
			gfx.m_280509_(x - 1, y - 1, x + 1, y + 1, color);
		}
	}

	// Dotted line approximation between two points.
	private static void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
		// 25 dots including both ends, positions truncated toward zero.
		int steps = 24;
		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			int x = (int) (x0 + (x1 - x0) * t);
			int y = (int) (y0 + (y1 - y0) * t);
			gfx.m_280509_(x, y, x + 1, y + 1, color);
		}
	}

	// Filled diamond via horizontal scanlines, then a one-pixel rim.
	private static void drawDiamond(GuiGraphics gfx, int cx, int cy, int r, int fill, int outline) {
		for (int dy = -r; dy <= r; dy++) {
			// r = 20 gives 41 scanlines; the rows at dy = ±r have zero width, so the tips come
			// from the rim.
			int w = r - Math.abs(dy);
			gfx.m_280509_(cx - w, cy + dy, cx + w, cy + dy + 1, fill);
		}
		for (int i = 0; i <= r; i++) { // rim
			gfx.m_280509_(cx - i, cy - r + i, cx - i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx + i, cy - r + i, cx + i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx - i, cy + r - i, cx - i + 1, cy + r - i + 1, outline);
			gfx.m_280509_(cx + i, cy + r - i, cx + i + 1, cy + r - i + 1, outline);
		}
	}
}
