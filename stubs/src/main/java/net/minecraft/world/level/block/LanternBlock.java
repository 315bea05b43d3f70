// Stand-in for Minecraft 1.20.1's LanternBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LanternBlock extends Block {
	public LanternBlock(BlockBehaviour.Properties properties) { super(properties); }
}
