/*
 * Defines a Block with no behaviour of its own; its m_60913_(0.5f, 0.5f) is the lowest pair of any
 * f_56742_ block here.
 */
package net.mcreator.vampire.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SaltCircleBlock extends Block {
	public SaltCircleBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(0.5f, 0.5f).m_60955_());
	}
}
