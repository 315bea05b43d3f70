// Stand-in for Minecraft 1.20.1's TimeCommand: the vanilla /time command, plain behaviour.
// time set day|noon|night|midnight|<time>, time add <time>, time query daytime|gametime|day
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("set")
						.then(Commands.m_82127_("day").executes(c -> setTime(c.getSource(), 1000)))
						.then(Commands.m_82127_("noon").executes(c -> setTime(c.getSource(), 6000)))
						.then(Commands.m_82127_("night").executes(c -> setTime(c.getSource(), 13000)))
						.then(Commands.m_82127_("midnight").executes(c -> setTime(c.getSource(), 18000)))
						.then(Commands.m_82129_("time", TimeArgument.time()).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time")))))
				.then(Commands.m_82127_("add")
						.then(Commands.m_82129_("time", TimeArgument.time()).executes(c -> addTime(c.getSource(), IntegerArgumentType.getInteger(c, "time")))))
				.then(Commands.m_82127_("query")
						.then(Commands.m_82127_("daytime").executes(c -> queryTime(c.getSource(), getDayTime(c.getSource().getLevel()))))
						.then(Commands.m_82127_("gametime").executes(c -> queryTime(c.getSource(), (int) (c.getSource().getLevel().m_46467_() % Integer.MAX_VALUE))))
						.then(Commands.m_82127_("day").executes(c -> queryTime(c.getSource(), (int) (c.getSource().getLevel().m_46468_() / 24000L % Integer.MAX_VALUE))))));
	}

	private static int getDayTime(ServerLevel level) {
		return (int) (level.m_46468_() % 24000L);
	}

	private static int queryTime(CommandSourceStack source, int time) {
		// The reply here is a literal English string, unlike Minecraft, which sends the
		// translatable key commands.time.query with the time as its argument.
		source.m_288197_(() -> Component.m_237113_("The time is " + time), false);
		return time;
	}

	public static int setTime(CommandSourceStack source, int time) {
		for (ServerLevel level : source.m_81377_().m_129785_())
			level.m_8615_(time);
		// This reply is also plain literal text, where Minecraft sends the translatable key
		// commands.time.set; addTime's reply differs from Minecraft in the same way.
		source.m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
		return getDayTime(source.getLevel());
	}

	public static int addTime(CommandSourceStack source, int time) {
		for (ServerLevel level : source.m_81377_().m_129785_())
			level.m_8615_(level.m_46468_() + time);
		int now = getDayTime(source.getLevel());
		source.m_288197_(() -> Component.m_237113_("Set the time to " + now), true);
		return now;
	}
}
