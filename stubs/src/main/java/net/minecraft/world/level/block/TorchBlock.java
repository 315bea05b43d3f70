// Stand-in for Minecraft 1.20.1's TorchBlock: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TorchBlock extends Block {
	public TorchBlock(BlockBehaviour.Properties properties, ParticleOptions flameParticle) { super(properties); }

	// A standing torch needs a sturdy top face below it.
	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP); }
}
