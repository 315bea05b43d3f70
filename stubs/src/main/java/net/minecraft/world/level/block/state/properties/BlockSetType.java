// Stand-in for Minecraft 1.20.1's BlockSetType: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
	public static final BlockSetType f_271198_ = new BlockSetType("oak");
}
