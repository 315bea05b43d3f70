// Stand-in for Minecraft 1.20.1's LightLayer: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

public enum LightLayer {
	SKY(15), BLOCK(0);

	public final int f_45598_;

	LightLayer(int surrounding) { this.f_45598_ = surrounding; }
}
