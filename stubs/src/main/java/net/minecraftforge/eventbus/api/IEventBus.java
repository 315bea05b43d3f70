// Stand-in for Forge 47's IEventBus: only the members this mod and the host call.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
	void register(Object target);

	boolean post(Event event);
}
