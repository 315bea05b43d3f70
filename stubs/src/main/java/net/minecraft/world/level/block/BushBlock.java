// Stand-in for Minecraft 1.20.1's BushBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BushBlock extends Block {
	public BushBlock(BlockBehaviour.Properties properties) { super(properties); }
}
