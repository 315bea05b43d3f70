// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only the members this mod calls, plain behaviour.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	boolean m_13731_(FormattedCharSink sink);

	static FormattedCharSequence m_13714_(String text, Style style) {
		return sink -> {
			for (int i = 0, pos = 0; i < text.length(); pos++) {
				int cp = text.codePointAt(i);
				if (!sink.m_6411_(pos, style, cp)) return false;
				i += Character.charCount(cp);
			}
			return true;
		};
	}

	// For the stand-in's text-keeping Font and GuiGraphics: the plain text, and a sequence of plain text.
	static FormattedCharSequence forward(String text) { return m_13714_(text, Style.f_131099_); }

	default String getString() {
		StringBuilder sb = new StringBuilder();
		m_13731_((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
		return sb.toString();
	}
}
