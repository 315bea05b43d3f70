// Stand-in for Minecraft 1.20.1's FireBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends BaseFireBlock {
	public FireBlock(BlockBehaviour.Properties properties) { super(properties, 1.0F); }
}
