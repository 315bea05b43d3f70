// Stand-in for Minecraft 1.20.1's TextColor: only the members this mod calls, plain behaviour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
	private final int value;

	private TextColor(int value) {
		this.value = value & 0xFFFFFF;
	}

	public static TextColor m_131266_(int rgb) {
		return new TextColor(rgb);
	}

	static TextColor fromLegacyFormat(ChatFormatting f) {
		return f.isColor() ? new TextColor(f.getColor()) : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextColor t && t.value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		// Always hex; Minecraft gives the format's name for legacy colours.
		return String.format("#%06X", value);
	}
}
