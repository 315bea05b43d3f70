// Stand-in for Minecraft 1.20.1's KillCommand: the vanilla /kill command, plain behaviour.
// kill [<targets>]: kills the targets (the source's own entity without one).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
				.executes(c -> kill(c.getSource(), List.of(self(c.getSource()))))
				.then(Commands.m_82129_("targets", EntityArgument.entities()).executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
	}

	static Entity self(CommandSourceStack source) throws CommandSyntaxException {
		if (source.m_81373_() == null)
			throw new CommandSyntaxException("An entity is required to run this command here");
		return source.m_81373_();
	}

	private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
		for (Entity e : targets)
			e.m_6074_();
		// The feedback is literal English text in this stub, while Minecraft sends translatable
		// messages that each client shows in its own language.
		if (targets.size() == 1)
			source.m_288197_(() -> Component.m_237113_("Killed ").m_7220_(targets.iterator().next().m_5446_()), true);
		else
			source.m_288197_(() -> Component.m_237113_("Killed " + targets.size() + " entities"), true);
		return targets.size();
	}
}
