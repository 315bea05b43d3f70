/*
 * Defines a Block with no behaviour of its own, configured only by a property chain identical to
 * ChalkBoard1Block's.
 */
package net.mcreator.vampire.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ChairFixBlock extends Block {
	public ChairFixBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60913_(1f, 3f).m_60955_());
	}
}
