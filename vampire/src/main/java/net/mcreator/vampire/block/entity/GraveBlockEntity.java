/*
 * Defines an empty block entity bound to VampireModBlockEntities.GRAVE that adds no fields, saved
 * data or tick logic to BlockEntity.
 */
package net.mcreator.vampire.block.entity;

import net.mcreator.vampire.init.VampireModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GraveBlockEntity extends BlockEntity {
	public GraveBlockEntity(BlockPos pos, BlockState state) {
		super(VampireModBlockEntities.GRAVE.get(), pos, state);
	}
}
