// Stand-in for Minecraft 1.20.1's FormattedCharSink: only the members this mod calls, plain behaviour.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
	boolean m_6411_(int position, Style style, int codePoint);
}
