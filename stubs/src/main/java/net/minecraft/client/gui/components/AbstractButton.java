// Stand-in for Minecraft 1.20.1's AbstractButton: only the members this mod calls, plain behaviour (click or Enter/Space presses it; its label is drawn as text).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
	public AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void onPress();

	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		int color = this.f_93623_ ? 0xFFFFFF : 0xA0A0A0;
		guiGraphics.m_280137_(font(), getMessage().getString(), getX() + this.width / 2, getY() + (this.height - 8) / 2, color | 0xFF000000);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		this.onPress();
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!this.f_93623_ || !this.visible)
			return false;
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			this.onPress();
			return true;
		}
		return false;
	}
}
