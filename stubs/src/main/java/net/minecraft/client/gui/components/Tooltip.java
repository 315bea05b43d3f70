// Stand-in for Minecraft 1.20.1's Tooltip: only the members this mod calls, plain behaviour (the message is kept).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
	private final Component message;

	private Tooltip(Component message) {
		this.message = message;
	}

	public static Tooltip m_257550_(Component message) {
		return new Tooltip(message);
	}

	/** The tooltip text (stand-in helper). */
	public Component message() {
		return message;
	}
}
