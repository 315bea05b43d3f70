// Stand-in for Forge 47's NonNullConsumer: only the members this mod calls, plain behaviour.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
	void accept(T t);
}
