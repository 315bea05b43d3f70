// Stand-in for Minecraft 1.20.1's BlockInput: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockInput {
	private final BlockState state;

	public BlockInput(BlockState state) {
		this.state = state;
	}

	public BlockState getState() {
		return state;
	}

	/** Sets the block; false when the level refused it (e.g. the very same state is already there). */
	public boolean place(ServerLevel level, BlockPos pos, int flags) {
		return level.m_7731_(pos, state, flags);
	}
}
