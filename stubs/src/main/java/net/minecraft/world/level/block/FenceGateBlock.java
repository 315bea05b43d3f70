// Stand-in for Minecraft 1.20.1's FenceGateBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends HorizontalDirectionalBlock {
	public FenceGateBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); }
}
