// Stand-in for Minecraft 1.20.1's Abilities: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean invulnerable;
	public boolean f_35935_;
	public boolean mayfly;
	public boolean f_35937_;
	public boolean mayBuild = true;
}
