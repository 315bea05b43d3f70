// Stand-in for Forge 47's FMLCommonSetupEvent: common setup on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
