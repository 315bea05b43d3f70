// Stand-in for Minecraft 1.20.1's SummonCommand: the vanilla /summon command, plain behaviour.
// summon <entity> [<pos>]: a new entity of the type (vanilla's and the mod's, through ForgeRegistries.ENTITY_TYPES) at pos
// (default: the source's position); living ones get their attributes from DefaultAttributes as they are made. The NBT
// argument is not read by this stand-in.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("entity", ResourceArgument.resource(ForgeRegistries.Keys.ENTITY_TYPES))
						.executes(c -> spawnEntity(c.getSource(), ResourceArgument.getSummonableEntityType(c, "entity"), c.getSource().getPosition()))
						.then(Commands.m_82129_("pos", Vec3Argument.vec3())
								.executes(c -> spawnEntity(c.getSource(), ResourceArgument.getSummonableEntityType(c, "entity"), Vec3Argument.getVec3(c, "pos"))))));
	}

	public static Entity createEntity(CommandSourceStack source, EntityType<?> type, Vec3 pos) throws CommandSyntaxException {
		// Level.isInSpawnableBounds
		if (Math.abs(pos.f_82479_) >= 3.0E7 || Math.abs(pos.f_82481_) >= 3.0E7 || Math.abs(pos.f_82480_) >= 2.0E7)
			throw new CommandSyntaxException("Invalid position for summon");
		ServerLevel level = source.getLevel();
		Entity entity = type.m_20615_(level);
		if (entity == null)
			throw new CommandSyntaxException("Unable to summon entity");
		entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
		if (!level.m_7967_(entity))
			throw new CommandSyntaxException("Unable to summon entity due to duplicate UUIDs");
		return entity;
	}

	private static int spawnEntity(CommandSourceStack source, EntityType<?> type, Vec3 pos) throws CommandSyntaxException {
		Entity entity = createEntity(source, type, pos);
		source.m_288197_(() -> Component.m_237113_("Summoned new ").m_7220_(entity.m_5446_()), true);
		return 1;
	}
}
