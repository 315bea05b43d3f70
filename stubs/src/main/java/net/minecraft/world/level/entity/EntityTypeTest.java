// Stand-in for Minecraft 1.20.1's EntityTypeTest: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
	static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
		return new EntityTypeTest<>() {
			@SuppressWarnings("unchecked")
			public T m_141992_(B b) { return type.isInstance(b) ? (T) b : null; }
			public Class<? extends B> m_142225_() { return type; }
		};
	}

	T m_141992_(B b);
	Class<? extends B> m_142225_();
}
