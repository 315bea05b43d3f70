// Stand-in for Minecraft 1.20.1's Screen: only the members this mod calls, plain behaviour (widgets, init/render/key/char/mouse calls, Escape closes).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	protected final Component f_96539_;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	protected Minecraft f_96541_;
	protected Font f_96547_;
	public int f_96543_;
	public int f_96544_;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	public Component m_96636_() {
		return this.f_96539_;
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable r : this.renderables)
			r.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Escape closes the screen as in vanilla, but vanilla's Tab and arrow-key focus navigation is
	 * absent here.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.m_6913_()) {
			this.m_7379_();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	public boolean m_6913_() {
		return true;
	}

	public void m_7379_() {
		this.f_96541_.m_91152_(null);
	}

	protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
		this.renderables.add(widget);
		return this.m_7787_(widget);
	}

	protected <T extends GuiEventListener> T m_7787_(T listener) {
		this.children.add(listener);
		return listener;
	}

	protected void m_169411_(GuiEventListener listener) {
		if (listener instanceof Renderable r)
			this.renderables.remove(r);
		this.children.remove(listener);
	}

	protected void m_169413_() {
		this.renderables.clear();
		this.children.clear();
	}

	@Override
	public List<? extends GuiEventListener> m_6702_() {
		return this.children;
	}

	public final void m_6575_(Minecraft minecraft, int width, int height) {
		this.f_96541_ = minecraft;
		this.f_96547_ = minecraft.f_91062_;
		this.f_96543_ = width;
		this.f_96544_ = height;
		this.m_232761_();
	}

	protected void m_232761_() {
		this.m_169413_();
		this.m_7522_(null);
		this.m_7856_();
	}

	protected void m_7856_() {
	}

	public void m_6574_(Minecraft minecraft, int width, int height) {
		this.m_6575_(minecraft, width, height);
	}

	public void m_86600_() {
	}

	public void m_7861_() {
	}

	public boolean m_7043_() {
		return true;
	}

	/**
	 * This stub always draws the dark gradient; vanilla draws it only when a world is loaded and
	 * otherwise draws the dirt background.
	 */
	public void m_280273_(GuiGraphics guiGraphics) {
		guiGraphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010, 0xD0101010);
	}
}
