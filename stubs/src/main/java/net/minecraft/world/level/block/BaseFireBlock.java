// Stand-in for Minecraft 1.20.1's BaseFireBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
	public BaseFireBlock(BlockBehaviour.Properties properties, float fireDamage) { super(properties); }

	// The fire that fits the spot; this stand-in has ordinary fire only.
	public static BlockState m_49245_(BlockGetter level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }
}
