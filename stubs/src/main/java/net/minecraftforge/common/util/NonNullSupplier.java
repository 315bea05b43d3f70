// Stand-in for Forge 47's NonNullSupplier: only the members this mod calls, plain behaviour.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
	T get();
}
