// Stand-in for Forge 47's IModBusEvent: marks events that fire on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
