// Stand-in for Minecraft 1.20.1's FluidState: only the members this mod calls, plain behaviour (no fluids are modelled: every state is empty).
package net.minecraft.world.level.material;

public final class FluidState {
	public static final FluidState EMPTY = new FluidState();

	private FluidState() {}

	public boolean m_76178_() { return true; }
}
