// Stand-in for Minecraft 1.20.1's Gui: only what the stand-in needs; it keeps the chat lines and the action-bar message the client player received.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
	protected final Minecraft minecraft;
	private final List<Component> chat = new ArrayList<>();
	private Component overlayMessage;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void setOverlayMessage(Component message, boolean animateColor) {
		this.overlayMessage = message;
	}

	public Component getOverlayMessage() {
		return overlayMessage;
	}

	public void addChatMessage(Component message) {
		chat.add(message);
	}

	/** The chat lines received so far (stand-in helper). */
	public List<Component> getChatMessages() {
		return chat;
	}
}
