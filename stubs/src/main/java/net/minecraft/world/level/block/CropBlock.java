// Stand-in for Minecraft 1.20.1's CropBlock: only the members this mod calls, plain behaviour (an age 0-7).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
	public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

	public CropBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(f_52244_, 0));
	}

	public int m_52365_() { return 7; }
	/**
	 * Always sets this fixed age property, where Minecraft goes through the overridable age
	 * property.
	 */
	public BlockState m_52289_(int age) { return m_49966_().m_61124_(f_52244_, age); }

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
}
