// Stand-in for Minecraft 1.20.1's Font: only the members this mod calls, plain behaviour (vanilla default-font advance widths, word wrapping; no glyphs drawn).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public final int f_92710_ = 9;

	/** Advance width of one character in the vanilla default font (glyph width plus one pixel of spacing). */
	private static int advance(int c) {
		// A fixed table, not the loaded font's glyphs; any unlisted character, non-ASCII included,
		// counts 6.
		switch (c) {
			case '!': case '\'': case ',': case '.': case ':': case ';': case 'i': case '|':
				return 2;
			case '`': case 'l':
				return 3;
			case ' ': case '"': case '(': case ')': case '*': case 'I': case '[': case ']': case 't': case '{': case '}':
				return 4;
			case '<': case '>': case 'f': case 'k':
				return 5;
			case '@': case '~':
				return 7;
			default:
				return 6;
		}
	}

	/**
	 * Unlike vanilla, bold adds no extra pixel per character.
	 */
	public int m_92895_(String text) {
		if (text == null)
			return 0;
		int w = 0;
		boolean format = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (format) {
				format = false;
				continue;
			}
			if (c == '\u00a7') {
				format = true;
				continue;
			}
			w += advance(c);
		}
		return w;
	}

	/**
	 * Styles are lost, because lines are rebuilt from getString().
	 */
	public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && m_92895_(candidate) > maxWidth) {
					lines.add(FormattedCharSequence.forward(line.toString()));
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(candidate);
				}
				while (m_92895_(line.toString()) > maxWidth && line.length() > 1) {
					int cut = line.length();
					while (cut > 1 && m_92895_(line.substring(0, cut)) > maxWidth)
						cut--;
					lines.add(FormattedCharSequence.forward(line.substring(0, cut)));
					line = new StringBuilder(line.substring(cut));
				}
			}
			lines.add(FormattedCharSequence.forward(line.toString()));
		}
		return lines;
	}
}
