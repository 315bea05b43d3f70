package net.mcreator.vampire.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The ritual floor. CauldronRitualSystem and SpiritSystem look for it beside a cauldron or under
 * the caster, with lit candles around it.
 */
public class RitualCircleBlock extends Block {
	public RitualCircleBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(1f, 3f).m_60955_());
	}
}
