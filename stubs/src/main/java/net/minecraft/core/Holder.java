// Stand-in for Minecraft 1.20.1's Holder: only the members this mod calls, plain behaviour (Forge's Holder is a Supplier).
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.tags.TagKey;

public interface Holder<T> extends Supplier<T> {
	T m_203334_();
	boolean m_203656_(TagKey<T> tag);

	@Override
	default T get() { return m_203334_(); }

	static <T> Holder<T> m_205709_(T value) { return new Holder.Direct<>(value); }

	record Direct<T>(T value) implements Holder<T> {
		public T m_203334_() { return value; }
		public boolean m_203656_(TagKey<T> tag) { return false; }
	}

	class Reference<T> implements Holder<T> {
		private final T value;
		private final Set<TagKey<T>> tags = new HashSet<>();

		public Reference(T value) { this.value = value; }

		public T m_203334_() { return value; }
		public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

		// The host binds tag membership (from data packs or its own lists) here.
		public void m_205769_(Collection<TagKey<T>> more) { tags.addAll(more); }
	}
}
