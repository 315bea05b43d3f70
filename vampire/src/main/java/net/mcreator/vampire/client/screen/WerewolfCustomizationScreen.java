/*
 * Builds a four-tab client settings screen switched with the 1–4 keys. Each tab's init method
 * copies saved values from the player's persistent data tag into index and offset fields, then
 * adds buttons whose callbacks change only those fields. The render methods redraw the panel from
 * the same fields every frame, and the werewolf tab adds a turning wolf preview. A tab's Save
 * button writes the fields back to the tag, sends the vampire and werewolf choices over the
 * channels to the server, then calls m_7379_. The vampire and werewolf tabs share the eye size,
 * offset, model height and skin override keys.
 */
package net.mcreator.vampire.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.vampire.VampireEyeRenderer;
import net.mcreator.vampire.procedures.WerewolfAngerSystem;
import net.mcreator.vampire.procedures.WerewolfSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Holds one tab's edit state at a time in its fields; the active tab is picked by mode, and every
 * tab change rebuilds that tab's buttons from the saved tag.
 */
@OnlyIn(Dist.CLIENT)
public class WerewolfCustomizationScreen extends Screen {

    // ── Tabs ──────────────────────────────────────────────────────────────────
    private enum Mode { VAMPIRE, WEREWOLF, SIPHONER, PSYCHIC }
    /**
     * Starts on the werewolf tab; the key handler is the only code that changes it, and each
     * change is followed by a call to m_7856_.
     */
    private Mode mode = Mode.WEREWOLF;

    // ── Wolf Constants — Variants & Name Arrays ───────────────────────────────
    private static final String[] WOLF_VARIANTS = { "wolf", "brownwolf", "blackwolf", "silverwolf" };
    private static final String[] WOLF_VARIANT_NAMES = { "Grey", "Brown", "Black", "Silver" };

    // ── Wolf Constants — Sizes ────────────────────────────────────────────────
    public static final String[] WOLF_SIZES = { "large", "normal", "medium", "small" };
    public static final String[] WOLF_SIZE_NAMES = { "Large", "Normal", "Medium", "Small" };
    public static final float[] WOLF_SIZE_SCALES = { 1.35f, 1.00f, 0.75f, 0.50f };

    // ── Wolf Constants — Eye Colors ───────────────────────────────────────────
    private static final String[] EYE_COLORS = { "default", "red", "green", "purple" };
    private static final String[] EYE_COLOR_NAMES = { "Default", "Red", "Green", "Purple" };
    /**
     * Tag key for the raw EYE_COLORS entry; the server instead receives the combined texture
     * variant built from fur and eye color.
     */
    private static final String NBT_EYE_COLOR = "vampire:wolfEyeColor";

    // ── Eye Sizes ─────────────────────────────────────────────────────────────
    private static final String[] EYE_SIZES = VampireEyeRenderer.EYE_SIZES;
    private static final String[] EYE_SIZE_NAMES = { "Small", "Medium", "Large", "Huge" };

    // ── Skin Type Override ────────────────────────────────────────────────────
    private static final String[] SKIN_TYPES      = { "auto", "normal", "slim" };
    private static final String[] SKIN_TYPE_NAMES = { "Auto", "Normal", "Slim" };
    private static final String NBT_SKIN_OVERRIDE = "vampire:skinTypeOverride";

    // ── Hybrid Eye Style — Werewolf or Vampire eyes (Hybrids only) ───────────
    private static final String[] HYBRID_STYLES      = { "werewolf", "vampire" };
    private static final String[] HYBRID_STYLE_NAMES = { "Werewolf", "Vampire" };
    private static final String NBT_HYBRID_STYLE     = "vampire:hybridEyeStyle";

    // ── Siphoner ──────────────────────────────────────────────────────────────
    private static final String[] ARM_TYPES      = { "normal", "slim" };
    private static final String[] ARM_TYPE_NAMES = { "Normal", "Slim" };

    // ── Layout Constants ──────────────────────────────────────────────────────
    private static final int PANEL_WIDTH  = 210;
    private static final int BTN_PREV_X   = 0;
    private static final int BTN_NEXT_X   = 170;
    private static final int BTN_W        = 20;
    private static final int BTN_H        = 18;
    private static final int ROW_STRIDE   = 26;
    private static final int LABEL_X      = 26;
    private static final int VALUE_MID_X  = 118;
    private static final int LABEL_COLOR  = 0xFFDDAA00;
    private static final int VALUE_COLOR  = 0xFFFFFFFF;
    private static final int BG_COLOR     = 0xCC1A1A2E;
    private static final int BORDER_COLOR = 0xFFDDAA00;
    private static final int PREVIEW_SIZE = 110;

    // ── Vampire State ─────────────────────────────────────────────────────────
    private int vampEyeSizeIdx;
    private int vampEyePixelOffset;
    private int vampModelHeightOffset;
    private int vampSkinTypeIdx;
    private int vampHybridStyleIdx;

    // ── Vampire Buttons ───────────────────────────────────────────────────────
    private Button btnVampEyeSizePrev, btnVampEyeSizeNext;
    private Button btnVampPixelDec, btnVampPixelInc;
    private Button btnVampModelDec, btnVampModelInc;
    private Button btnVampSkinPrev, btnVampSkinNext;
    private Button btnVampHybridPrev, btnVampHybridNext;
    private Button btnVampSave, btnVampCancel;

    // ── Werewolf State ────────────────────────────────────────────────────────
    private int wolfVariantIdx;
    private int wolfSizeIdx;
    private int eyeColorIdx;
    private int wolfEyeSizeIdx;
    private int wolfEyePixelOffset;
    private int wolfModelHeightOffset;
    private int wolfSkinTypeIdx;

    // ── Werewolf Buttons ──────────────────────────────────────────────────────
    private Button btnWolfPrev, btnWolfNext;
    private Button btnSizePrev, btnSizeNext;
    private Button btnEyePrev, btnEyeNext;
    private Button btnWolfEyeSizePrev, btnWolfEyeSizeNext;
    private Button btnWolfPixelDec, btnWolfPixelInc;
    private Button btnWolfModelDec, btnWolfModelInc;
    private Button btnWolfSkinPrev, btnWolfSkinNext;
    private Button btnSave, btnCancel;

    // ── Siphoner ──────────────────────────────────────────────────────────────
    private int armTypeIdx;
    private Button btnArmPrev, btnArmNext;
    private Button btnSiphonerSave, btnSiphonerCancel;

    // ── Preview ───────────────────────────────────────────────────────────────
    private float    previewAngleRad   = 0f;
    /**
     * Reused across frames and rebuilt only when the fur or eye index differs from the last build;
     * the -1 starting values below never equal a real index.
     */
    private Wolf     previewWolf       = null;
    private int      lastRenderedVariantIdx = -1;
    private int      lastRenderedEyeIdx     = -1;

    /**
     * Returns the texture variant key that matches an eye color selection.
     */
    public static String resolveTextureVariant(String variant, String eyeColor) {
        // Checked first, so the grey variant maps to "wolf" whatever eye color is passed, null
        // included.
        if ("wolf".equals(variant)) return "wolf";
        // The null test precedes isEmpty, so a null eye color returns the variant instead of
        // throwing; "default" is compared from the literal side, which also tolerates null.
        if ("default".equals(eyeColor) || eyeColor == null || eyeColor.isEmpty()) return variant;
        // Plain concatenation, e.g. "brownwolf" with "red" gives "brownwolfred"; this string is
        // what the preview name and WolfSettingPacket carry.
        return variant + eyeColor;
    }

    // ──────────────────────────────────────────────────────────────────────────
    public WerewolfCustomizationScreen() {
        super(Component.m_237113_("Supernatural Customization"));
    }

    // ── Keyboard shortcuts ────────────────────────────────────────────────────
    // 1 = Vampire, 2 = Werewolf, 3 = Siphoner, 4 = Psychic (placeholder)
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Keys 1 to 4 set the mode and rerun m_7856_, which reloads that tab's fields from the
        // tag, so unsaved edits on the tab being left are dropped; pressing the current tab's key
        // resets it the same way. Returning true keeps these keys from the superclass handler.
        switch (key) {
            case GLFW.GLFW_KEY_1 -> { mode = Mode.VAMPIRE;  this.m_7856_(); return true; }
            case GLFW.GLFW_KEY_2 -> { mode = Mode.WEREWOLF; this.m_7856_(); return true; }
            case GLFW.GLFW_KEY_3 -> { mode = Mode.SIPHONER; this.m_7856_(); return true; }
            case GLFW.GLFW_KEY_4 -> { mode = Mode.PSYCHIC;  this.m_7856_(); return true; }
        }
        // Every other key goes to the superclass unchanged.
        return super.m_7933_(key, scan, mods);
    }

    // ── Init ──────────────────────────────────────────────────────────────────
    @Override
    protected void m_7856_() {
        // m_169413_ runs before any tab builds its buttons, and each tab switch from the key
        // handler repeats this whole sequence.
        this.m_169413_();
        switch (mode) {
            case VAMPIRE  -> initVampire();
            case WEREWOLF -> initWerewolf();
            case SIPHONER -> initSiphoner();
            case PSYCHIC  -> initPsychicPlaceholder();
            // Every Mode constant has its own case above, so this branch is not taken.
            default -> {}
        }
    }

    // ── Vampire Init ──────────────────────────────────────────────────────────
    private void initVampire() {
        var mc = Minecraft.m_91087_();
        // Without a player there is no tag to read, so the tab gets no buttons and the fields keep
        // their previous values.
        if (mc.f_91074_ == null) return;
        CompoundTag meTag = mc.f_91074_.getPersistentData();

        // Load saved eye size
        String savedSize = meTag.m_128461_("vampire:eyeSize");
        // An empty stored size becomes "medium" before the lookup; findIndex's default of 1 covers
        // a non-empty value that matches no entry.
        if (savedSize.isEmpty()) savedSize = "medium";
        // When findIndex returns a found index or an in-range default, the clamp leaves it
        // unchanged; it only bounds an out-of-range value.
        vampEyeSizeIdx = clamp(findIndex(EYE_SIZES, savedSize, 1), 0, EYE_SIZES.length - 1);

        // Load saved offsets
        vampEyePixelOffset    = meTag.m_128451_("vampire:eyePixelOffset");
        vampModelHeightOffset = meTag.m_128451_("vampire:eyeModelHeightOffset");

        // Load saved skin type override
        String savedSkin = meTag.m_128461_(NBT_SKIN_OVERRIDE);
        if (savedSkin.isEmpty()) savedSkin = "auto";
        vampSkinTypeIdx = clamp(findIndex(SKIN_TYPES, savedSkin, 0), 0, SKIN_TYPES.length - 1);

        // Load saved hybrid eye style
        String savedHybrid = meTag.m_128461_(NBT_HYBRID_STYLE);
        if (savedHybrid.isEmpty()) savedHybrid = "werewolf";
        vampHybridStyleIdx = clamp(findIndex(HYBRID_STYLES, savedHybrid, 0), 0, HYBRID_STYLES.length - 1);

        // Positions come from f_96543_ and f_96544_ as they are when this runs; renderVampire
        // recomputes the same panelX and startY, so its text rows line up with these buttons.
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX = cx - PANEL_WIDTH - 24;
        int startY = cy - 84;

        // Row 0: Eye Size
        btnVampEyeSizePrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> vampEyeSizeIdx = (vampEyeSizeIdx - 1 + EYE_SIZES.length) % EYE_SIZES.length)
                .m_252987_(panelX + BTN_PREV_X, startY, BTN_W, BTN_H).m_253136_());
        // Forward steps use (i + 1) % length and backward steps add length before the modulo, so
        // both wrap: with four sizes, back from 0 gives (0 − 1 + 4) % 4 = 3, and forward from 3
        // gives 0.
        btnVampEyeSizeNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> vampEyeSizeIdx = (vampEyeSizeIdx + 1) % EYE_SIZES.length)
                .m_252987_(panelX + BTN_NEXT_X, startY, BTN_W, BTN_H).m_253136_());

        // Row 1: Pixel Offset
        int row1Y = startY + ROW_STRIDE;
        // One pixel per click in either direction; the value is shown with a " px" suffix and
        // saved as an int.
        btnVampPixelDec = this.m_142416_(Button.m_253074_(Component.m_237113_("-"),
                (Button b) -> vampEyePixelOffset--)
                .m_252987_(panelX + BTN_PREV_X, row1Y, BTN_W, BTN_H).m_253136_());
        btnVampPixelInc = this.m_142416_(Button.m_253074_(Component.m_237113_("+"),
                (Button b) -> vampEyePixelOffset++)
                .m_252987_(panelX + BTN_NEXT_X, row1Y, BTN_W, BTN_H).m_253136_());

        // Row 2: Model Height
        int row2Y = startY + ROW_STRIDE * 2;
        btnVampModelDec = this.m_142416_(Button.m_253074_(Component.m_237113_("-"),
                (Button b) -> vampModelHeightOffset--)
                .m_252987_(panelX + BTN_PREV_X, row2Y, BTN_W, BTN_H).m_253136_());
        btnVampModelInc = this.m_142416_(Button.m_253074_(Component.m_237113_("+"),
                (Button b) -> vampModelHeightOffset++)
                .m_252987_(panelX + BTN_NEXT_X, row2Y, BTN_W, BTN_H).m_253136_());

        // Row 3: Skin Type Override
        int row3Y = startY + ROW_STRIDE * 3;
        btnVampSkinPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> vampSkinTypeIdx = (vampSkinTypeIdx - 1 + SKIN_TYPES.length) % SKIN_TYPES.length)
                .m_252987_(panelX + BTN_PREV_X, row3Y, BTN_W, BTN_H).m_253136_());
        btnVampSkinNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> vampSkinTypeIdx = (vampSkinTypeIdx + 1) % SKIN_TYPES.length)
                .m_252987_(panelX + BTN_NEXT_X, row3Y, BTN_W, BTN_H).m_253136_());

        // Row 4: Hybrid Eye Style (Werewolf / Vampire)
        int row4Y = startY + ROW_STRIDE * 4;
        // With only two styles, both the back and forward buttons simply flip between them.
        btnVampHybridPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> vampHybridStyleIdx = (vampHybridStyleIdx - 1 + HYBRID_STYLES.length) % HYBRID_STYLES.length)
                .m_252987_(panelX + BTN_PREV_X, row4Y, BTN_W, BTN_H).m_253136_());
        btnVampHybridNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> vampHybridStyleIdx = (vampHybridStyleIdx + 1) % HYBRID_STYLES.length)
                .m_252987_(panelX + BTN_NEXT_X, row4Y, BTN_W, BTN_H).m_253136_());

        // Row 5: Save + Cancel
        int rowYSave = cy + 100 + 26;
        // Save and Cancel sit at height/2 + 126 on this tab, 26 pixels lower than on the werewolf
        // and siphoner tabs; Save starts at cx − 80 and Cancel at cx + 10, each 70 wide.
        btnVampSave = this.m_142416_(Button.m_253074_(Component.m_237113_("Save"),
                (Button b) -> saveVampire())
                .m_252987_(cx - 80, rowYSave, 70, 20).m_253136_());
        // Cancel only calls m_7379_; the edits live in fields, so nothing reaches the tag.
        btnVampCancel = this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                (Button b) -> this.m_7379_())
                .m_252987_(cx + 10, rowYSave, 70, 20).m_253136_());
    }

    // ── Werewolf Init ─────────────────────────────────────────────────────────
    private void initWerewolf() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        CompoundTag meTag = mc.f_91074_.getPersistentData();

        // Load saved wolf settings
        wolfVariantIdx        = clamp(findIndex(WOLF_VARIANTS, meTag.m_128461_("vampire:wolfVariant"), 0), 0, WOLF_VARIANTS.length - 1);
        wolfSizeIdx           = clamp(findIndex(WOLF_SIZES, meTag.m_128461_("vampire:wolfSize"), 1), 0, WOLF_SIZES.length - 1);
        eyeColorIdx           = clamp(findIndex(EYE_COLORS, meTag.m_128461_(NBT_EYE_COLOR), 0), 0, EYE_COLORS.length - 1);

        // Load saved eye settings
        String savedEyeSize   = meTag.m_128461_("vampire:eyeSize");
        if (savedEyeSize.isEmpty()) savedEyeSize = "medium";
        wolfEyeSizeIdx        = clamp(findIndex(EYE_SIZES, savedEyeSize, 1), 0, EYE_SIZES.length - 1);
        wolfEyePixelOffset    = meTag.m_128451_("vampire:eyePixelOffset");
        wolfModelHeightOffset = meTag.m_128451_("vampire:eyeModelHeightOffset");

        // Load saved skin type override
        String savedSkin      = meTag.m_128461_(NBT_SKIN_OVERRIDE);
        if (savedSkin.isEmpty()) savedSkin = "auto";
        wolfSkinTypeIdx       = clamp(findIndex(SKIN_TYPES, savedSkin, 0), 0, SKIN_TYPES.length - 1);

        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX = cx - PANEL_WIDTH - 24;
        int startY = cy - 84;

        // Row 0: wolf Skin Variant
        btnWolfPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> wolfVariantIdx = (wolfVariantIdx - 1 + WOLF_VARIANTS.length) % WOLF_VARIANTS.length)
                .m_252987_(panelX + BTN_PREV_X, startY, BTN_W, BTN_H).m_253136_());
        btnWolfNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> wolfVariantIdx = (wolfVariantIdx + 1) % WOLF_VARIANTS.length)
                .m_252987_(panelX + BTN_NEXT_X, startY, BTN_W, BTN_H).m_253136_());

        // Row 1: Wolf Size
        int row1Y = startY + ROW_STRIDE;
        btnSizePrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> wolfSizeIdx = (wolfSizeIdx - 1 + WOLF_SIZES.length) % WOLF_SIZES.length)
                .m_252987_(panelX + BTN_PREV_X, row1Y, BTN_W, BTN_H).m_253136_());
        btnSizeNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> wolfSizeIdx = (wolfSizeIdx + 1) % WOLF_SIZES.length)
                .m_252987_(panelX + BTN_NEXT_X, row1Y, BTN_W, BTN_H).m_253136_());

        // Row 2: Eye Color
        int row2Y = startY + ROW_STRIDE * 2;
        // Eye color can be cycled even with grey fur; the row then shows "(N/A)" and
        // resolveTextureVariant drops the color.
        btnEyePrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> eyeColorIdx = (eyeColorIdx - 1 + EYE_COLORS.length) % EYE_COLORS.length)
                .m_252987_(panelX + BTN_PREV_X, row2Y, BTN_W, BTN_H).m_253136_());
        btnEyeNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> eyeColorIdx = (eyeColorIdx + 1) % EYE_COLORS.length)
                .m_252987_(panelX + BTN_NEXT_X, row2Y, BTN_W, BTN_H).m_253136_());

        // Row 3: Eye Size
        int row3Y = startY + ROW_STRIDE * 3;
        btnWolfEyeSizePrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> wolfEyeSizeIdx = (wolfEyeSizeIdx - 1 + EYE_SIZES.length) % EYE_SIZES.length)
                .m_252987_(panelX + BTN_PREV_X, row3Y, BTN_W, BTN_H).m_253136_());
        btnWolfEyeSizeNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> wolfEyeSizeIdx = (wolfEyeSizeIdx + 1) % EYE_SIZES.length)
                .m_252987_(panelX + BTN_NEXT_X, row3Y, BTN_W, BTN_H).m_253136_());

        // Row 4: Pixel Offset
        int row4Y = startY + ROW_STRIDE * 4;
        btnWolfPixelDec = this.m_142416_(Button.m_253074_(Component.m_237113_("-"),
                (Button b) -> wolfEyePixelOffset--)
                .m_252987_(panelX + BTN_PREV_X, row4Y, BTN_W, BTN_H).m_253136_());
        btnWolfPixelInc = this.m_142416_(Button.m_253074_(Component.m_237113_("+"),
                (Button b) -> wolfEyePixelOffset++)
                .m_252987_(panelX + BTN_NEXT_X, row4Y, BTN_W, BTN_H).m_253136_());

        // Row 5: Model Height
        int row5Y = startY + ROW_STRIDE * 5;
        btnWolfModelDec = this.m_142416_(Button.m_253074_(Component.m_237113_("-"),
                (Button b) -> wolfModelHeightOffset--)
                .m_252987_(panelX + BTN_PREV_X, row5Y, BTN_W, BTN_H).m_253136_());
        btnWolfModelInc = this.m_142416_(Button.m_253074_(Component.m_237113_("+"),
                (Button b) -> wolfModelHeightOffset++)
                .m_252987_(panelX + BTN_NEXT_X, row5Y, BTN_W, BTN_H).m_253136_());

        // Row 6: Skin Type Override
        int row6Y = startY + ROW_STRIDE * 6;
        btnWolfSkinPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> wolfSkinTypeIdx = (wolfSkinTypeIdx - 1 + SKIN_TYPES.length) % SKIN_TYPES.length)
                .m_252987_(panelX + BTN_PREV_X, row6Y, BTN_W, BTN_H).m_253136_());
        btnWolfSkinNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> wolfSkinTypeIdx = (wolfSkinTypeIdx + 1) % SKIN_TYPES.length)
                .m_252987_(panelX + BTN_NEXT_X, row6Y, BTN_W, BTN_H).m_253136_());

        // Save + Cancel
        int rowYSave = cy + 100;
        // At height/2 + 100 this row lies between the last option row at height/2 + 72 and the
        // panel's lower edge at height/2 + 168.
        btnSave = this.m_142416_(Button.m_253074_(Component.m_237113_("Save"),
                (Button b) -> saveWerewolf())
                .m_252987_(cx - 80, rowYSave, 70, 20).m_253136_());
        btnCancel = this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                (Button b) -> this.m_7379_())
                .m_252987_(cx + 10, rowYSave, 70, 20).m_253136_());
    }

    // ── Siphoner Init ─────────────────────────────────────────────────────────
    private void initSiphoner() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        CompoundTag me2 = mc.f_91074_.getPersistentData();
        String savedArm = me2.m_128461_("vampire:siphonArmType");
        // With no saved choice, the default is "slim" when m_108564_ returns "slim" and "normal"
        // for anything else.
        if (savedArm.isEmpty())
            savedArm = "slim".equals(mc.f_91074_.m_108564_()) ? "slim" : "normal";
        armTypeIdx = clamp(findIndex(ARM_TYPES, savedArm, 0), 0, ARM_TYPES.length - 1);

        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX = cx - PANEL_WIDTH - 24;
        int startY = cy - 84;

        // Row 0: Arm Type
        btnArmPrev = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"),
                (Button b) -> armTypeIdx = (armTypeIdx - 1 + ARM_TYPES.length) % ARM_TYPES.length)
                .m_252987_(panelX + BTN_PREV_X, startY, BTN_W, BTN_H).m_253136_());
        btnArmNext = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"),
                (Button b) -> armTypeIdx = (armTypeIdx + 1) % ARM_TYPES.length)
                .m_252987_(panelX + BTN_NEXT_X, startY, BTN_W, BTN_H).m_253136_());

        // Save + Cancel
        int rowYSave = cy + 100;
        btnSiphonerSave = this.m_142416_(Button.m_253074_(Component.m_237113_("Save"),
                (Button b) -> saveSiphoner())
                .m_252987_(cx - 80, rowYSave, 70, 20).m_253136_());
        btnSiphonerCancel = this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                (Button b) -> this.m_7379_())
                .m_252987_(cx + 10, rowYSave, 70, 20).m_253136_());
    }

    // ── Psychic Placeholder Init ──────────────────────────────────────────────
    private void initPsychicPlaceholder() {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        // The Save button only calls m_7379_; this tab holds no fields and writes nothing.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save (Psychic)"),
                (Button b) -> this.m_7379_())
                .m_252987_(cx - 50, cy + 40, 100, 20).m_253136_());
    }

    // ── Save: Vampire ─────────────────────────────────────────────────────────
    private void saveVampire() {
        var mc = Minecraft.m_91087_();
        // With no player the screen still calls m_7379_, so a Save click never leaves the screen
        // open.
        if (mc.f_91074_ == null) { this.m_7379_(); return; }

        CompoundTag meTag = mc.f_91074_.getPersistentData();
        // The index comes from the wrapping buttons or the clamped load, so it lies within
        // EYE_SIZES.
        String chosenEyeSize = EYE_SIZES[vampEyeSizeIdx];
        
        // Save NBT
        meTag.m_128359_("vampire:eyeSize", chosenEyeSize);
        meTag.m_128405_("vampire:eyePixelOffset", vampEyePixelOffset);
        meTag.m_128405_("vampire:eyeModelHeightOffset", vampModelHeightOffset);
        // "auto" becomes an empty string, and the same string goes into the packet below, so the
        // server also receives an empty string for "auto".
        String saveSkin = SKIN_TYPES[vampSkinTypeIdx].equals("auto") ? "" : SKIN_TYPES[vampSkinTypeIdx];
        meTag.m_128359_(NBT_SKIN_OVERRIDE, saveSkin);
        String saveHybrid = HYBRID_STYLES[vampHybridStyleIdx];
        meTag.m_128359_(NBT_HYBRID_STYLE, saveHybrid);

        // Sync eye settings to server
        WerewolfSystem.CHANNEL.sendToServer(new WerewolfSystem.EyeSizePacket(chosenEyeSize));
        VampireEyeRenderer.Net.CHANNEL.sendToServer(
                new VampireEyeRenderer.Net.RequestPacket(chosenEyeSize, vampEyePixelOffset, vampModelHeightOffset, saveSkin, saveHybrid));

        this.m_7379_();
    }

    // ── Save: Werewolf ────────────────────────────────────────────────────────
    private void saveWerewolf() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) { this.m_7379_(); return; }

        CompoundTag meTag = mc.f_91074_.getPersistentData();

        // The active flag and the vampire:eyeVariant value are not edited on this screen; they are
        // read from the tag and passed through unchanged in EyeSettingPacket.
        boolean isEyeActive = meTag.m_128471_("vampire:eyeActive");
        int eyeEntityId = meTag.m_128451_("vampire:eyeVariant");
        // EyeSettingPacket receives the eye size as its index into EYE_SIZES, while EyeSizePacket
        // below gets the size name.
        int eyeScale = wolfEyeSizeIdx;

        // Build resolved texture variant string
        String shapeKey = WOLF_VARIANTS[wolfVariantIdx];
        String eyeKey = EYE_COLORS[eyeColorIdx];
        // Combined key such as "blackwolfpurple", or "wolf" for grey fur whatever the eye color;
        // the tag keeps fur and eye separately so the loader can restore both indices.
        String resolvedTextureVariant = resolveTextureVariant(shapeKey, eyeKey);
        String chosenEyeSize = EYE_SIZES[wolfEyeSizeIdx];

        // Save NBT
        meTag.m_128359_("vampire:wolfVariant", shapeKey);
        meTag.m_128359_("vampire:wolfSize", WOLF_SIZES[wolfSizeIdx]);
        meTag.m_128359_(NBT_EYE_COLOR, eyeKey);
        meTag.m_128359_("vampire:eyeSize", chosenEyeSize);
        meTag.m_128405_("vampire:eyePixelOffset", wolfEyePixelOffset);
        meTag.m_128405_("vampire:eyeModelHeightOffset", wolfModelHeightOffset);
        String saveSkin = SKIN_TYPES[wolfSkinTypeIdx].equals("auto") ? "" : SKIN_TYPES[wolfSkinTypeIdx];
        meTag.m_128359_(NBT_SKIN_OVERRIDE, saveSkin);

        // Sync to server
        WerewolfSystem.CHANNEL.sendToServer(new WerewolfSystem.WolfSettingPacket(resolvedTextureVariant, WOLF_SIZES[wolfSizeIdx]));
        WerewolfAngerSystem.CHANNEL.sendToServer(new WerewolfAngerSystem.EyeSettingPacket(isEyeActive, eyeEntityId, eyeScale, resolvedTextureVariant));
        WerewolfSystem.CHANNEL.sendToServer(new WerewolfSystem.EyeSizePacket(chosenEyeSize));
        
        // Also update base eye renderer, keeping the current hybrid style
        String currentHybrid = meTag.m_128461_(NBT_HYBRID_STYLE);
        VampireEyeRenderer.Net.CHANNEL.sendToServer(
                new VampireEyeRenderer.Net.RequestPacket(chosenEyeSize, wolfEyePixelOffset, wolfModelHeightOffset, saveSkin, currentHybrid));

        this.m_7379_();
    }

    // ── Save: Siphoner ────────────────────────────────────────────────────────
    private void saveSiphoner() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) { this.m_7379_(); return; }
        String chosenArm = ARM_TYPES[armTypeIdx];
        // Stored only in the local player's persistent data; unlike the other two save methods, no
        // packet is sent.
        mc.f_91074_.getPersistentData().m_128359_("vampire:siphonArmType", chosenArm);
        this.m_7379_();
    }

    // ── Render ────────────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is called before any panel is filled and super.m_88315_ after the tab and hint
        // text, so the tab's own drawing falls between the two.
        this.m_280273_(gfx);

        switch (mode) {
            case VAMPIRE  -> renderVampire(gfx);
            case WEREWOLF -> renderWerewolf(gfx, partialTick);
            case SIPHONER -> renderSiphoner(gfx);
            case PSYCHIC  -> renderPlaceholder(gfx, "§b✦ PSYCHIC CUSTOMIZATION ✦");
            default -> {}
        }

        // Tab hints
        gfx.m_280137_(this.f_96547_, "§7Press 1-4 to switch tabs", this.f_96543_ / 2, this.f_96544_ / 2 + 80, 0xAAAAAA);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    // ── Vampire Render ────────────────────────────────────────────────────────
    private void renderVampire(GuiGraphics gfx) {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX = cx - PANEL_WIDTH - 24;
        // The panel top is 26 pixels above the first row at height/2 − 84, and the title is drawn
        // 14 pixels above the panel top.
        int panelY = cy - 110;
        int panelH = 278;

        // The fill reaches 8 pixels past the button area on each side, from panelX − 8 to panelX +
        // 218, and the border outlines the same rectangle using width PANEL_WIDTH + 16.
        gfx.m_280509_(panelX - 8, panelY, panelX + PANEL_WIDTH + 8, panelY + panelH, BG_COLOR);
        drawBorder(gfx, panelX - 8, panelY, PANEL_WIDTH + 16, panelH, BORDER_COLOR);

        gfx.m_280137_(this.f_96547_, "§c§l✦ VAMPIRE CUSTOMIZATION ✦", cx, panelY - 14, 0xFFFFFFFF);

        int startY = cy - 84;
        drawRow(gfx, panelX, startY, "Eye Size:", EYE_SIZE_NAMES[vampEyeSizeIdx]);
        drawRow(gfx, panelX, startY + ROW_STRIDE, "Pixel Offset:", vampEyePixelOffset + " px");
        drawRow(gfx, panelX, startY + ROW_STRIDE * 2, "Model Height:", vampModelHeightOffset + " px");
        drawRow(gfx, panelX, startY + ROW_STRIDE * 3, "Skin Type:", SKIN_TYPE_NAMES[vampSkinTypeIdx]);
        drawRow(gfx, panelX, startY + ROW_STRIDE * 4, "Hybrid Look:", HYBRID_STYLE_NAMES[vampHybridStyleIdx]);

        // Notes
        gfx.m_280137_(this.f_96547_, "§7Override model shape (Auto = use skin).", panelX + VALUE_MID_X, startY + ROW_STRIDE * 3 + BTN_H + 6, 0xAAAAAA);
        gfx.m_280137_(this.f_96547_, "§dOnly applies if you're a Hybrid.", panelX + VALUE_MID_X, startY + ROW_STRIDE * 4 + BTN_H + 6, 0xCC77CC);
        // At startY + 154, i.e. height/2 + 70, this note sits below the row 4 note.
        gfx.m_280137_(this.f_96547_, "§cEyes are always red.", panelX + VALUE_MID_X, startY + BTN_H + 6 + 130, 0xFF4444);
    }

    // ── Werewolf Render ───────────────────────────────────────────────────────
    private void renderWerewolf(GuiGraphics gfx, float partialTick) {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX  = cx - PANEL_WIDTH - 24;
        int panelY  = cy - 110;
        int panelH  = 278; // Fits 7 rows at stride 26

        gfx.m_280509_(panelX - 8, panelY, panelX + PANEL_WIDTH + 8, panelY + panelH, BG_COLOR);
        drawBorder(gfx, panelX - 8, panelY, PANEL_WIDTH + 16, panelH, BORDER_COLOR);

        // Preview Panel
        int px = cx + 20;
        int py = cy - 80;
        int pw = 130;
        int ph = 170;
        gfx.m_280509_(px, py, px + pw, py + ph, BG_COLOR);
        drawBorder(gfx, px, py, pw, ph, BORDER_COLOR);
        
        gfx.m_280137_(this.f_96547_, "§6§l✦ WEREWOLF CUSTOMIZATION ✦", cx, panelY - 14, 0xFFFFFFFF);

        int startY = cy - 84;
        drawRow(gfx, panelX, startY,                      "Wolf Fur:",   WOLF_VARIANT_NAMES[wolfVariantIdx]);
        drawRow(gfx, panelX, startY + ROW_STRIDE,        "Wolf Size:",  WOLF_SIZE_NAMES[wolfSizeIdx]);
        drawRow(gfx, panelX, startY + ROW_STRIDE*2,      "Eye Color:",  getDisplayEyeColor());
        drawRow(gfx, panelX, startY + ROW_STRIDE*3,      "Eye Size:",   EYE_SIZE_NAMES[wolfEyeSizeIdx]);
        drawRow(gfx, panelX, startY + ROW_STRIDE * 4,    "Pixel Offset:", wolfEyePixelOffset + " px");
        drawRow(gfx, panelX, startY + ROW_STRIDE * 5,    "Model Height:", wolfModelHeightOffset + " px");
        drawRow(gfx, panelX, startY + ROW_STRIDE * 6,    "Skin Type:", SKIN_TYPE_NAMES[wolfSkinTypeIdx]);

        // Notes
        gfx.m_280137_(this.f_96547_, "§7Human-form glow size.", panelX + VALUE_MID_X, startY + ROW_STRIDE*3 + BTN_H + 6, 0xAAAAAA);
        // Notes use the row offset of the row they follow: the eye-size note falls under row 3,
        // and this yellow note under row 2, the eye color row.
        gfx.m_280137_(this.f_96547_, "§eEyes are always yellow.", panelX + VALUE_MID_X, startY + ROW_STRIDE*2 + BTN_H + 6, 0xDDAA00);
        gfx.m_280137_(this.f_96547_, "§7Override model shape (Auto = use skin).", panelX + VALUE_MID_X, startY + ROW_STRIDE*6 + BTN_H + 6, 0xAAAAAA);

        // Render Wolf Preview
        gfx.m_280137_(this.f_96547_, "§6Preview", px + pw/2, py + 5, 0xFFFFFFFF);
        // Adds partialTick × 0.021 radians per frame, e.g. a partialTick of 0.5 adds 0.0105; the
        // modulo keeps the angle below 2π.
        previewAngleRad = (previewAngleRad + partialTick * 0.021F) % (2F * (float)Math.PI);
        // The drawable area is inset 10 pixels at each side and 18 at the top, below the caption,
        // leaving 110 × 146.
        renderPreview(gfx, px + 10, py + 18, pw - 20, ph - 24);
    }

    // ── Siphoner Render ───────────────────────────────────────────────────────
    private void renderSiphoner(GuiGraphics gfx) {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        int panelX = cx - PANEL_WIDTH - 24;
        int panelY = cy - 110;
        // A shorter panel for the single row: 174 pixels tall, ending at height/2 + 64.
        int panelH = 174;

        gfx.m_280509_(panelX - 8, panelY, panelX + PANEL_WIDTH + 8, panelY + panelH, BG_COLOR);
        drawBorder(gfx, panelX - 8, panelY, PANEL_WIDTH + 16, panelH, BORDER_COLOR);

        gfx.m_280137_(this.f_96547_, "§d§l✦ SIPHONER CUSTOMIZATION ✦", cx, panelY - 14, 0xFFFFFFFF);

        int startY = cy - 84;
        drawRow(gfx, panelX, startY, "Arm Type:", ARM_TYPE_NAMES[armTypeIdx]);

        gfx.m_280137_(this.f_96547_, "§7Matches your player skin model.", panelX + VALUE_MID_X, startY + BTN_H + 6, 0xAAAAAA);
    }

    // ── Placeholder Render ────────────────────────────────────────────────────
    private void renderPlaceholder(GuiGraphics gfx, String title) {
        // Draws only a title 40 pixels above centre, with no panel.
        gfx.m_280137_(this.f_96547_, title, this.f_96543_ / 2, this.f_96544_ / 2 - 40, 0xFFFFFFFF);
    }

    private String getDisplayEyeColor() {
        // Mirrors resolveTextureVariant: with grey fur and any eye color past index 0, the label
        // gains "(N/A)" because the choice leaves the texture key as "wolf".
        if ("wolf".equals(WOLF_VARIANTS[wolfVariantIdx]) && eyeColorIdx != 0) {
            return EYE_COLOR_NAMES[eyeColorIdx] + " §7(N/A)";
        }
        return EYE_COLOR_NAMES[eyeColorIdx];
    }

    // ── Preview ───────────────────────────────────────────────────────────────
    private void renderPreview(GuiGraphics gfx, int px, int py, int boxW, int boxH) {
        var mc = Minecraft.m_91087_();
        ClientLevel mcLevel = mc.f_91073_;
        // The Wolf constructor takes the level, so without one the preview is skipped for that
        // frame.
        if (mcLevel == null) return;

        String target = resolveTextureVariant(WOLF_VARIANTS[wolfVariantIdx], EYE_COLORS[eyeColorIdx]);
        // Only a fur or eye index change creates a new Wolf; size changes just alter the scale
        // below, and the angle reuses the same entity.
        if (previewWolf == null || lastRenderedVariantIdx != wolfVariantIdx || lastRenderedEyeIdx != eyeColorIdx) {
            previewWolf = new Wolf(EntityType.f_20499_, mcLevel);
            previewWolf.m_21557_(true);
            previewWolf.f_19794_ = true;
            previewWolf.m_20242_(true);
            previewWolf.m_6842_(false);

            lastRenderedVariantIdx = wolfVariantIdx;
            lastRenderedEyeIdx = eyeColorIdx;
        }
        // The renderer reads the texture variant from the "wv:" custom name
        previewWolf.m_6593_(Component.m_237113_("wv:" + target));

        // 38 scaled by the size entry and rounded: Large gives round(51.3) = 51, Normal 38, Medium
        // round(28.5) = 29, Small 19.
        float baseSize = 38.0f;
        float multiplier = WOLF_SIZE_SCALES[wolfSizeIdx];
        int size = Math.round(baseSize * multiplier);
        // Horizontally centred in the box and 10 pixels above its bottom; with the box from
        // renderWerewolf this is width/2 + 85 and height/2 + 74.
        int entX = px + boxW / 2;
        int entY = py + boxH - 10;

        renderWolfInBox(gfx, entX, entY, size, previewAngleRad, previewWolf);
    }

    /**
     * Static, so it works only on the wolf passed in; it changes that wolf's animation and
     * rotation fields for the draw and puts the rotation fields back afterwards.
     */
    private static void renderWolfInBox(GuiGraphics gfx, int x, int y, int size, float rotYaw, Wolf wolf) {
        // Advance the walk animation
        wolf.f_267362_.m_267566_(0.0F, 0.4F);
        // Incremented once per call, so it grows with every frame the preview is drawn.
        wolf.f_19797_++;

        // All eight body, yaw, head and pitch values, current and previous, are saved so they can
        // be zeroed for the draw and restored afterwards.
        float saveBodyYRot  = wolf.f_20883_;
        float saveBodyYRotO = wolf.f_20884_;
        float saveYRot      = wolf.m_146908_();
        float saveYRotO     = wolf.f_19859_;
        float saveHeadYRot  = wolf.f_20885_;
        float saveHeadYRotO = wolf.f_20886_;
        float saveXRot      = wolf.m_146909_();
        float saveXRotO     = wolf.f_19860_;

        // The previous values are zeroed along with the current ones so both copies match, which
        // leaves the wolf's own rotation out of the draw; all turning comes from the quaternion
        // below.
        wolf.f_20883_ = 0f; wolf.f_20884_ = 0f;
        wolf.m_146922_(0f);       wolf.f_19859_ = 0f;
        wolf.f_20885_ = 0f; wolf.f_20886_ = 0f;
        wolf.m_146926_(0f);       wolf.f_19860_ = 0f;

        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 100.0F);
        pose.m_85841_(size, size, size);

        // JOML's mul post-multiplies, so the result is Z half-turn × X tilt × Y turntable: points
        // spin about the model's vertical axis first, are then tilted −20° about X, then turned
        // half round Z, so the tilt stays fixed while the wolf spins.
        Quaternionf orientation = new Quaternionf().rotationZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotationX((float) Math.toRadians(-20));
        orientation.mul(tilt);
        Quaternionf turntable = new Quaternionf().rotationY(rotYaw);
        orientation.mul(turntable);
        pose.m_252781_(orientation);

        // Shared wolf variant renderer
        WerewolfSystem.WolfVariantRenderer renderer = WerewolfSystem.ClientWolfStore.getOrCreateRenderer();
        MultiBufferSource.BufferSource buf = gfx.m_280091_();

        // Render wolf at full brightness
        renderer.m_7392_(wolf, 0, 1, pose, buf, 15728880);
        buf.m_109911_();

        pose.m_85849_();

        // Restored in the same pairs they were saved, after drawing, so the zeroing does not
        // outlast this call.
        wolf.f_20883_ = saveBodyYRot; wolf.f_20884_ = saveBodyYRotO;
        wolf.m_146922_(saveYRot);     wolf.f_19859_ = saveYRotO;
        wolf.f_20885_ = saveHeadYRot; wolf.f_20886_ = saveHeadYRotO;
        wolf.m_146926_(saveXRot);     wolf.f_19860_ = saveXRotO;
    }

    // ── Row Helper ────────────────────────────────────────────────────────────
    private void drawRow(GuiGraphics gfx, int panelX, int y, String label, String value) {
        // The label starts at panelX + 26 and the value is centred on panelX + 118, between the
        // two buttons; both are drawn 5 pixels below the row top to sit within the 18-pixel button
        // height.
        gfx.m_280056_(this.f_96547_, "§6" + label, panelX + LABEL_X, y + 5, LABEL_COLOR, false);
        gfx.m_280137_(this.f_96547_, "§f" + value, panelX + VALUE_MID_X, y + 5, VALUE_COLOR);
    }

    private void drawBorder(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        // Four 1-pixel fills: top, bottom, left, right; the sides span the full height, so corners
        // are painted twice. For the main panels w = 226 and h = 278.
        gfx.m_280509_(x, y, x + w, y + 1,         color);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, color);
        gfx.m_280509_(x, y, x + 1, y + h,         color);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    // ── Utility ───────────────────────────────────────────────────────────────
    private int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * Exact, case-sensitive match where the first hit wins; null or no match returns def
     * unchanged, and callers then clamp the result.
     */
    private int findIndex(String[] arr, String key, int def) {
        if (key == null) return def;
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return def;
    }
}
