/*
 * Shows one tall page image scaled to fit the window width inside a scrollable band between a top
 * and bottom margin, with a Close button that returns to the screen it was opened from.
 * recalcLayout derives the scale, draw size, band edges and maxScroll from the window size, and
 * runs both at setup and after every resize. The render method and the wheel, drag and key
 * handlers all share scrollY, which each of them keeps within 0..maxScroll. Whether the image
 * exists is checked once at setup; if it is missing, the page is replaced by help text.
 */
package net.mcreator.vampire.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Ritual Grimoire — full-page image screen.
 *
 * Displays the grimoire artwork at its native 820x1712 pixels, scaled down to
 * fit the game window width when needed, and scrolled vertically top-to-bottom
 * so the whole page can be read.
 */
public class RitualGrimoireImageScreen extends Screen {

    // path/namespace MUST match where the file actually sits. Expected:
    // src/main/resources/assets/<modid>/textures/screens/ritual_grimoire.png
    private static final ResourceLocation IMAGE =
            new ResourceLocation("vampire",
                    "textures/screens/ritual_grimoire.png");

    private static final int IMG_W = 820;
    private static final int IMG_H = 1712;
    private static final int TOP_MARGIN = 22;
    private static final int BOTTOM_MARGIN = 30;
    /** Horizontal breathing room kept on each side. */
    private static final int SIDE_PADDING = 20;

    /**
     * The screen that the Close button and m_7379_ switch back to.
     */
    private final Screen parent;

    /**
     * Offset in scaled screen pixels from the top of the page to the top of the band; always kept
     * within 0..maxScroll.
     */
    private double scrollY = 0;

    private double scale = 1.0;
    private int drawW, drawH;
    private int viewTop, viewBottom;
    private int drawX;
    private int maxScroll;

    private boolean textureMissing = false;

    // drag to scroll
    private boolean dragging = false;
    private double dragStartMouseY;
    private double dragStartScroll;

    public RitualGrimoireImageScreen(Screen parent) {
        super(Component.m_237113_("Grimoire Page"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Layout runs before the button is added, so scrollY is clamped against the current window
        // before the first frame is drawn.
        recalcLayout();

        Optional<?> res = Minecraft.m_91087_()
                .m_91098_().m_213713_(IMAGE);
        // An empty Optional from the resource lookup means the file was not found, and the render
        // method then shows help text instead of the page.
        textureMissing = res.isEmpty();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"),
                        btn -> Minecraft.m_91087_().m_91152_(parent))
                .m_252987_(this.f_96543_ / 2 - 40, this.f_96544_ - 24, 80, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    public boolean m_7043_() {
        return false;
    }

    private void recalcLayout() {
        // Fit the page to the window width, shrinking it when the window is
        // too narrow but never enlarging it past its native size, minus a small
        // breathing margin so it never touches the edges.
        int availW = Math.max(40, this.f_96543_ - 40);
        // Example: a window 480 wide gives availW 440 and scale about 0.537, so drawW is 440,
        // drawH is 919 and drawX is 20.
        scale = Math.min(1.0, availW / (double) IMG_W);

        drawW = (int) Math.round(IMG_W * scale);
        drawH = (int) Math.round(IMG_H * scale);
        drawX  = (this.f_96543_ - drawW) / 2;

        viewTop = TOP_MARGIN;
        viewBottom = this.f_96544_ - BOTTOM_MARGIN;

        // With a window 270 high, the band runs from 22 to 240 (218 pixels), so maxScroll is 919 -
        // 218 = 701. A page shorter than the band gets 0, which turns scrolling off.
        maxScroll = Math.max(0, drawH - (viewBottom - viewTop));
        if (scrollY > maxScroll) scrollY = maxScroll;
        if (scrollY < 0) scrollY = 0;
    }

    @Override
    public void m_6574_(Minecraft mc, int width, int height) {
        super.m_6574_(mc, width, height);
        recalcLayout();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280137_(this.f_96547_, "Rites of Candle & Cauldron", this.f_96543_ / 2, 6, 0xFFE8D09A);

        if (textureMissing) {
            g.m_280137_(this.f_96547_, "§cCouldn't find the page image.", this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFFFFFF);
            g.m_280137_(this.f_96547_, "Expected: " + IMAGE, this.f_96543_ / 2, this.f_96544_ / 2 - 6, 0xFFAAAA);
            g.m_280137_(this.f_96547_, "Check the mod id matches and the file sits at", this.f_96543_ / 2, this.f_96544_ / 2 + 8, 0xFFAAAA);
            g.m_280137_(this.f_96547_, "src/main/resources/assets/<modid>/textures/screens/", this.f_96543_ / 2, this.f_96544_ / 2 + 20, 0xFFAAAA);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }

        // Clip the page to the scrollable band between the margins.
        g.m_280588_(0, viewTop, this.f_96543_, viewBottom);

        // At scrollY = maxScroll, the page bottom lands at viewTop - maxScroll + drawH, which is
        // exactly viewBottom.
        int drawY = viewTop - (int) Math.round(scrollY);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(drawX, drawY, 0.0F);
        g.m_280168_().m_85841_((float) scale, (float) scale, 1.0f);
        // The page is blitted at its native size, and the pose scale shrinks it to drawW x drawH.
        // Passing the full texture size keeps UVs mapped 1:1.
        g.m_280163_(IMAGE, 0, 0, 0f, 0f, IMG_W, IMG_H, IMG_W, IMG_H);
        g.m_280168_().m_85849_();

        // Clipping must end here, or the hint drawn below viewBottom would be cut off.
        g.m_280618_();

        // simple edge fades so the scroll window is obvious
        g.m_280024_(0, viewTop, this.f_96543_, viewTop + 10, 0xCC000000, 0x00000000);
        g.m_280024_(0, viewBottom - 10, this.f_96543_, viewBottom, 0x00000000, 0xCC000000);

        if (maxScroll > 0) {
            // Example: scrollY 350 of 701 rounds to 50, so "50%" is shown.
            int pct = (int) Math.round((scrollY / (double) maxScroll) * 100.0);
            String hint = pct <= 0 ? "▼ scroll to read ▼"
                    : (pct >= 100 ? "— end of page —" : pct + "%");
            // The hint is right-aligned to end 48 pixels left of centre, which keeps it clear of
            // the 80-wide Close button centred below it.
            g.m_280488_(this.f_96547_, hint, this.f_96543_ / 2 - 48 - this.f_96547_.m_92895_(hint), this.f_96544_ - 18, 0xFFAAAAAA);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A wheel delta of 1 moves the page 30 pixels back toward the top.
        scrollY -= delta * 30;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScroll) scrollY = maxScroll;
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Drags start only with the left button inside the band. The click still goes to super,
        // and the Close button sits below the band, so the two don't conflict.
        if (button == 0 && mouseY >= viewTop && mouseY <= viewBottom) {
            dragging = true;
            dragStartMouseY = mouseY;
            dragStartScroll = scrollY;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // The page follows the pointer: moving the mouse down 20 pixels lowers scrollY by 20.
            scrollY = dragStartScroll - (mouseY - dragStartMouseY);
            if (scrollY < 0) scrollY = 0;
            if (scrollY > maxScroll) scrollY = maxScroll;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any button release ends a drag.
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Page keys move by one band height, so one page step never skips past content the band
        // could show.
        int page = viewBottom - viewTop;
        if (keyCode == 264) { scrollY = Math.min(maxScroll, scrollY + 16); return true; } // down
        if (keyCode == 265) { scrollY = Math.max(0, scrollY - 16);       return true; } // up
        if (keyCode == 266) { scrollY = Math.max(0, scrollY - page);     return true; } // pgUp
        if (keyCode == 267) { scrollY = Math.min(maxScroll, scrollY + page); return true; } // pgDown
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
