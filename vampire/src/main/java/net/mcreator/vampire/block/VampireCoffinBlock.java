/*
 * Defines a BaseEntityBlock that creates one VampireCoffinTileEntity per placed coffin and
 * declares an animated entity render shape.
 */
package net.mcreator.vampire.block;

import net.mcreator.vampire.block.entity.VampireCoffinTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Drawn by its GeckoLib block-entity renderer (VampireCoffinTileRenderer), not by a block model.
 */
public class VampireCoffinBlock extends BaseEntityBlock {
	public VampireCoffinBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60913_(2f, 3f).m_60955_());
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		// ENTITYBLOCK_ANIMATED makes the chunk renderer skip a static model, so the coffin's whole
		// look comes from the block entity.
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		// Each coffin gets its own entity and, through it, its own GeckoLib instance cache.
		return new VampireCoffinTileEntity(pos, state);
	}
}
