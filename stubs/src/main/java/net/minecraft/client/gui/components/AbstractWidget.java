// Stand-in for Minecraft 1.20.1's AbstractWidget: only the members this mod calls, plain behaviour (bounds, active/visible, click and hover tests).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
	protected int width;
	protected int height;
	private int x;
	private int y;
	private Component message;
	protected boolean isHovered;
	public boolean f_93623_ = true;
	public boolean visible = true;
	private boolean focused;
	private Tooltip tooltip;

	public AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		if (!this.visible)
			return;
		this.isHovered = mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
		this.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
		// The tooltip shows at once and only on hover; vanilla also shows it on keyboard focus,
		// can delay it, and passes it to the screen to draw last.
		if (this.isHovered && this.tooltip != null)
			guiGraphics.m_280557_(font(), this.tooltip.message(), mouseX, mouseY);
	}

	protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

	protected static Font font() {
		Minecraft mc = Minecraft.m_91087_();
		// Falls back to a new Font when no Minecraft has been built.
		return mc != null ? mc.f_91062_ : new Font();
	}

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	public void onClick(double mouseX, double mouseY) {
	}

	public void onRelease(double mouseX, double mouseY) {
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// No click sound is played, unlike vanilla.
		if (this.f_93623_ && this.visible && button == 0 && this.clicked(mouseX, mouseY)) {
			this.onClick(mouseX, mouseY);
			return true;
		}
		return false;
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button == 0) {
			this.onRelease(mouseX, mouseY);
			return true;
		}
		return false;
	}

	protected boolean clicked(double mouseX, double mouseY) {
		return this.f_93623_ && this.visible && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
	}

	@Override
	public boolean m_5953_(double mouseX, double mouseY) {
		return this.clicked(mouseX, mouseY);
	}

	@Override
	public void m_93692_(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean m_93696_() {
		return this.focused;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}
}
