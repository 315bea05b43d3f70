// Stand-in for Minecraft 1.20.1's EntityDataSerializer: only the members this mod calls, plain behaviour.
package net.minecraft.network.syncher;

/** The kind of a synched value; values here are immutable, so copy returns the same value. */
public interface EntityDataSerializer<T> {
	default T copy(T value) { return value; }

	default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
