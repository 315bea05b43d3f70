// Stand-in for Minecraft 1.20.1's EditBox: only the members this mod calls, plain behaviour (a text value with a cursor, typing and deleting).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Unlike vanilla's EditBox there is no selection, filter, responder or editable flag, and
 * modifiers are ignored, so Ctrl shortcuts such as copy and paste do nothing here.
 */
public class EditBox extends AbstractWidget implements Renderable {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private int frame;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void m_94144_(String text) {
		this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
		this.cursorPos = this.value.length();
	}

	public String m_94155_() {
		return this.value;
	}

	public void m_94199_(int length) {
		this.maxLength = length;
		if (this.value.length() > length)
			m_94144_(this.value.substring(0, length));
	}

	public void m_94120_() {
		this.frame++;
	}

	public void insertText(String text) {
		StringBuilder ok = new StringBuilder();
		for (char c : text.toCharArray())
			if (c >= ' ' && c != 127 && c != '\u00a7')
				ok.append(c);
		int room = this.maxLength - this.value.length();
		String add = ok.length() > room ? ok.substring(0, Math.max(0, room)) : ok.toString();
		this.value = this.value.substring(0, this.cursorPos) + add + this.value.substring(this.cursorPos);
		this.cursorPos += add.length();
	}

	private boolean canConsumeInput() {
		return this.visible && this.m_93696_();
	}

	@Override
	public boolean m_5534_(char codePoint, int modifiers) {
		if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7')
			return false;
		insertText(Character.toString(codePoint));
		return true;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput())
			return false;
		switch (keyCode) {
			case GLFW.GLFW_KEY_BACKSPACE:
				if (this.cursorPos > 0) {
					this.value = this.value.substring(0, this.cursorPos - 1) + this.value.substring(this.cursorPos);
					this.cursorPos--;
				}
				return true;
			case GLFW.GLFW_KEY_DELETE:
				if (this.cursorPos < this.value.length())
					this.value = this.value.substring(0, this.cursorPos) + this.value.substring(this.cursorPos + 1);
				return true;
			case GLFW.GLFW_KEY_LEFT:
				this.cursorPos = Math.max(0, this.cursorPos - 1);
				return true;
			case GLFW.GLFW_KEY_RIGHT:
				this.cursorPos = Math.min(this.value.length(), this.cursorPos + 1);
				return true;
			case GLFW.GLFW_KEY_HOME:
				this.cursorPos = 0;
				return true;
			case GLFW.GLFW_KEY_END:
				this.cursorPos = this.value.length();
				return true;
			default:
				return false;
		}
	}

	/**
	 * A click is accepted here without moving the cursor, whereas vanilla places the cursor at the
	 * clicked character.
	 */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		return this.visible && this.clicked(mouseX, mouseY) && button == 0;
	}

	/**
	 * Only the text is drawn here; vanilla also draws the border and the cursor, and scrolls long
	 * text.
	 */
	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		guiGraphics.m_280056_(this.font, this.value, getX() + 4, getY() + (this.height - 8) / 2, 0xE0E0E0, true);
	}
}
