// Stand-in for Forge 47's NonNullFunction: only the members this mod calls, plain behaviour.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
	R apply(T t);
}
