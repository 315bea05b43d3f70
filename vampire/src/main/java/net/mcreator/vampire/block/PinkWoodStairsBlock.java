/*
 * Defines a StairBlock on top of the pink wood planks, whose default state is passed as a
 * supplier, so it is looked up when StairBlock asks rather than fixed here.
 */
package net.mcreator.vampire.block;

import net.mcreator.vampire.init.VampireModBlocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PinkWoodStairsBlock extends StairBlock {
	public PinkWoodStairsBlock() {
		super(() -> VampireModBlocks.PINK_WOOD_PLANKS.get().m_49966_(), BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60913_(2f, 3f));
	}
}
