// Stand-in for Minecraft 1.20.1's BlockPosArgument: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
	public static BlockPosArgument blockPos() {
		return new BlockPosArgument();
	}

	/** The position, which must lie inside the world's build height (-64 to 319); every position counts as loaded. */
	public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		BlockPos pos = getBlockPos(ctx, name);
		if (pos.m_123342_() < -64 || pos.m_123342_() >= 320)
			throw new CommandSyntaxException("That position is out of this world!");
		return pos;
	}

	public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
		return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
	}

	@Override
	public Coordinates parse(StringReader reader) throws CommandSyntaxException {
		return WorldCoordinates.parseInt(reader);
	}
}
