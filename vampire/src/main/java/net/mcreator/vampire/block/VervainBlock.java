package net.mcreator.vampire.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plant without collision, so a player can stand in it: BloodSystem drains a vampire
 * whose box overlaps it.
 */
public class VervainBlock extends Block {
	public VervainBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56740_).m_60913_(0f, 0f).m_60955_().m_60910_());
	}
}
