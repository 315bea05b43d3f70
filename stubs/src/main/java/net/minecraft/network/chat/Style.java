// Stand-in for Minecraft 1.20.1's Style: only the members this mod calls, plain behaviour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
	public static final ResourceLocation f_131100_ = new ResourceLocation("minecraft", "default");
	public static final Style f_131099_ = new Style(null, null, null, null, null);

	private final TextColor color;
	private final Boolean bold;
	private final Boolean italic;
	private final Boolean underlined;
	private final ResourceLocation font;

	private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, ResourceLocation font) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.font = font;
	}

	public Style m_131148_(TextColor c) {
		return new Style(c, bold, italic, underlined, font);
	}

	public Style m_131140_(ChatFormatting f) {
		return m_131148_(f == null ? null : TextColor.fromLegacyFormat(f));
	}

	public Style m_131155_(Boolean i) {
		return new Style(color, bold, i, underlined, font);
	}

	public Style m_131150_(ResourceLocation f) {
		return new Style(color, bold, italic, underlined, f);
	}

	// applyFormat: a colour replaces the colour, a format sets its flag, RESET clears all.
	public Style m_131157_(ChatFormatting f) {
		if (f == ChatFormatting.RESET)
			return f_131099_;
		if (f.isColor())
			return m_131148_(TextColor.fromLegacyFormat(f));
		return switch (f) {
			case BOLD -> new Style(color, true, italic, underlined, font);
			case ITALIC -> new Style(color, bold, true, underlined, font);
			case UNDERLINE -> new Style(color, bold, italic, true, font);
			default -> this;
		};
	}

	/** This style over another: the fields this style sets win, the rest come from the other. */
	Style applyTo(Style other) {
		if (isEmpty())
			return other;
		return new Style(color != null ? color : other.color, bold != null ? bold : other.bold, italic != null ? italic : other.italic, underlined != null ? underlined : other.underlined, font != null ? font : other.font);
	}

	boolean isEmpty() {
		return this == f_131099_ || (color == null && bold == null && italic == null && underlined == null && font == null);
	}

	@Override
	public String toString() {
		return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", font=" + font + "}";
	}
}
