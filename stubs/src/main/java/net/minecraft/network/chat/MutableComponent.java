// Stand-in for Minecraft 1.20.1's MutableComponent: only the members this mod calls, plain behaviour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.f_131099_;

	MutableComponent(String literal, String key) {
		this.literal = literal;
		this.key = key;
	}

	@Override
	public String getString() {
		// A translatable text reads as the client's en_us text for its key (the host is a client).
		StringBuilder sb = new StringBuilder(literal != null ? literal : Language.getInstance().getOrDefault(key));
		for (Component c : siblings)
			sb.append(c.getString());
		return sb.toString();
	}

	@Override
	public Style m_7383_() {
		return style;
	}

	@Override
	public List<Component> m_7360_() {
		return siblings;
	}

	/**
	 * Copies each sibling deeply; Minecraft's copy reuses the same siblings in a new list.
	 */
	@Override
	public MutableComponent m_6881_() {
		MutableComponent c = new MutableComponent(literal, key);
		c.style = style;
		for (Component s : siblings)
			c.siblings.add(s.m_6881_());
		return c;
	}

	public MutableComponent m_6270_(Style s) {
		style = s;
		return this;
	}

	public MutableComponent m_7220_(Component c) {
		siblings.add(c);
		return this;
	}

	public MutableComponent m_130948_(Style s) {
		style = s.applyTo(style);
		return this;
	}

	public MutableComponent m_130940_(ChatFormatting f) {
		style = style.m_131157_(f);
		return this;
	}

	public MutableComponent m_130944_(ChatFormatting... fs) {
		for (ChatFormatting f : fs)
			style = style.m_131157_(f);
		return this;
	}

	/**
	 * Plain text, unlike Minecraft, whose toString also shows style and siblings.
	 */
	@Override
	public String toString() {
		return getString();
	}
}
