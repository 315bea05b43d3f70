// Stand-in for Minecraft 1.20.1's PlaceCommand: the vanilla /place command, its structure form only, plain behaviour.
// place structure <structure> [<pos>]: generates the structure's start in the chunk of pos (default: the source's position).
// The stand-in has no world-gen and no templates, so this stands in for both: the start is recorded, as world-gen records
// it, in the level's StructureManager for every chunk its bounding box covers, and no blocks are built.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceKeyArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class PlaceCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("place").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("structure")
						.then(Commands.m_82129_("structure", ResourceKeyArgument.key(Registries.f_256944_))
								.executes(c -> placeStructure(c.getSource(), ResourceKeyArgument.getStructure(c, "structure"), BlockPos.m_274561_(c.getSource().getPosition().f_82479_, c.getSource().getPosition().f_82480_, c.getSource().getPosition().f_82481_)))
								.then(Commands.m_82129_("pos", BlockPosArgument.blockPos())
										.executes(c -> placeStructure(c.getSource(), ResourceKeyArgument.getStructure(c, "structure"), BlockPosArgument.getLoadedBlockPos(c, "pos")))))));
	}

	public static int placeStructure(CommandSourceStack source, Structure structure, BlockPos pos) throws CommandSyntaxException {
		ServerLevel level = source.getLevel();
		StructureStart start = structure.generate(level, new ChunkPos(pos));
		if (!start.m_73603_())
			throw new CommandSyntaxException("Failed to place structure");
		BoundingBox box = start.m_73601_();
		for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++)
			for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++)
				level.m_215010_().addReferenceForStructure(new ChunkPos(cx, cz), start);
		String id = level.m_9598_().m_175515_(Registries.f_256944_).m_7981_(structure).toString();
		source.m_288197_(() -> Component.m_237113_("Generated structure \"" + id + "\" at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
		return 1;
	}
}
