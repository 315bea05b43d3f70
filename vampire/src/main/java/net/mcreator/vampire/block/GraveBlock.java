/*
 * Pairs a Block built with TombstoneBlock's exact property chain with a block entity, so every
 * placed grave gets a GraveBlockEntity at its position.
 */
package net.mcreator.vampire.block;

import net.mcreator.vampire.block.entity.GraveBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GraveBlock extends Block implements EntityBlock {
	public GraveBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(1.5f, 6f).m_60955_());
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		// Creates a new, empty entity on each call; GraveBlockEntity stores nothing, so only its
		// presence matters.
		return new GraveBlockEntity(pos, state);
	}
}
