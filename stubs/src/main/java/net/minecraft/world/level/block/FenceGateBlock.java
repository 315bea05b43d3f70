// Stand-in for Minecraft 1.20.1's FenceGateBlock: only the members this mod calls, plain behaviour (open or shut).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends HorizontalDirectionalBlock {
	public FenceGateBlock(BlockBehaviour.Properties properties, WoodType type) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61446_, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, BlockStateProperties.f_61446_); }
}
