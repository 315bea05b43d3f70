// Stand-in for Minecraft 1.20.1's EntityArgument: only the members this mod calls, plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * No listSuggestions override, so Brigadier's default offers none; vanilla suggests selectors and
 * player names.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
	private final boolean single;
	private final boolean playersOnly;

	private EntityArgument(boolean single, boolean playersOnly) {
		this.single = single;
		this.playersOnly = playersOnly;
	}

	public static EntityArgument entity() {
		return new EntityArgument(true, false);
	}

	public static EntityArgument entities() {
		return new EntityArgument(false, false);
	}

	public static EntityArgument m_91466_() {
		return new EntityArgument(true, true);
	}

	public static EntityArgument players() {
		return new EntityArgument(false, true);
	}

	public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
	}

	public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		Collection<? extends Entity> l = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
		if (l.isEmpty())
			throw new CommandSyntaxException("No entity was found");
		return l;
	}

	public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
	}

	public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		Collection<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
		if (l.isEmpty())
			throw new CommandSyntaxException("No player was found");
		return l;
	}

	@Override
	public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		EntitySelector s = EntitySelector.parse(reader);
		if (single && s.getMaxResults() > 1)
			throw new CommandSyntaxException(playersOnly ? "Only one player is allowed, but the provided selector allows more than one" : "Only one entity is allowed, but the provided selector allows more than one", reader.getString(), start);
		// Vanilla rejects any entity-including selector here unless it is @s; this test lets one
		// with at most one result, such as @e[limit=1], through.
		if (playersOnly && s.includesEntities() && s.getMaxResults() > 1)
			throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities", reader.getString(), start);
		return s;
	}
}
