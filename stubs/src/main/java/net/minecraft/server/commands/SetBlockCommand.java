// Stand-in for Minecraft 1.20.1's SetBlockCommand: the vanilla /setblock command, plain behaviour.
// setblock <pos> <block>[<state>] [destroy|keep|replace]: replace (the default) sets the block, keep only where there is
// air, destroy breaks the old block first (with its drops). Setting the state already there fails, as in vanilla.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class SetBlockCommand {
	public enum Mode {
		REPLACE, DESTROY
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("pos", BlockPosArgument.blockPos())
						.then(Commands.m_82129_("block", BlockStateArgument.block())
								.executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.REPLACE, false))
								.then(Commands.m_82127_("destroy").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.DESTROY, false)))
								.then(Commands.m_82127_("keep").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.REPLACE, true)))
								.then(Commands.m_82127_("replace").executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"), BlockStateArgument.getBlock(c, "block"), Mode.REPLACE, false))))));
	}

	private static int setBlock(CommandSourceStack source, BlockPos pos, BlockInput block, Mode mode, boolean keep) throws CommandSyntaxException {
		ServerLevel level = source.getLevel();
		if (keep && !level.m_8055_(pos).m_60795_())
			throw new CommandSyntaxException("Could not set the block");
		boolean place;
		if (mode == Mode.DESTROY) {
			level.m_7740_(pos, true, null, 512);
			place = !block.getState().m_60795_() || !level.m_8055_(pos).m_60795_();
		} else {
			// Before replacing, vanilla clears the old block entity through Clearable.tryClear;
			// this stub skips that step.
			place = true;
		}
		if (place && !block.place(level, pos, 2))
			throw new CommandSyntaxException("Could not set the block");
		// After placing, vanilla calls level.blockUpdated with the new block; this stub does not.
		source.m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
		return 1;
	}
}
