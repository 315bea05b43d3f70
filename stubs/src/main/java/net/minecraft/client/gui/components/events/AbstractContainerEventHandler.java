// Stand-in for Minecraft 1.20.1's AbstractContainerEventHandler: only the members this mod calls, plain behaviour.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
	private GuiEventListener focused;
	private boolean isDragging;

	@Override
	public final boolean m_7282_() {
		return this.isDragging;
	}

	@Override
	public final void m_7897_(boolean dragging) {
		this.isDragging = dragging;
	}

	@Override
	public GuiEventListener m_7222_() {
		return this.focused;
	}

	@Override
	public void m_7522_(GuiEventListener listener) {
		if (this.focused != null)
			this.focused.m_93692_(false);
		if (listener != null)
			listener.m_93692_(true);
		this.focused = listener;
	}
}
