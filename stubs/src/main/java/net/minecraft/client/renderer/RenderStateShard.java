// Stand-in for Minecraft 1.20.1's RenderStateShard: only what RenderType needs, a named render state that sets up nothing.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
	protected final String name;

	protected RenderStateShard(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
