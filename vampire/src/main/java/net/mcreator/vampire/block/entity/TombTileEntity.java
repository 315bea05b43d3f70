/*
 * Defines an empty block entity bound to VampireModBlockEntities.TOMB; the tomb's sealed flag
 * lives in TombBlock's SEALED state, not here.
 */
package net.mcreator.vampire.block.entity;

import net.mcreator.vampire.init.VampireModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TombTileEntity extends BlockEntity {
	public TombTileEntity(BlockPos pos, BlockState state) {
		super(VampireModBlockEntities.TOMB.get(), pos, state);
	}
}
