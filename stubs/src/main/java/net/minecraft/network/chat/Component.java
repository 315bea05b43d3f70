// Stand-in for Minecraft 1.20.1's Component: only the members this mod calls, plain behaviour.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
	Style m_7383_();

	List<Component> m_7360_();

	MutableComponent m_6881_();

	static MutableComponent m_237113_(String text) {
		return new MutableComponent(text, null);
	}

	static MutableComponent m_237115_(String key) {
		return new MutableComponent(null, key);
	}

	static MutableComponent m_237119_() {
		return new MutableComponent("", null);
	}
}
