// Stand-in for Minecraft 1.20.1's CampfireBlock: only the members this mod calls, plain behaviour (lit or not; no cooking).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CampfireBlock extends BaseEntityBlock {
	public CampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61443_, true));
	}

	/**
	 * No block entity here, where Minecraft makes a campfire block entity that cooks items.
	 */
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.f_61443_); }
}
