// Stand-in for Minecraft 1.20.1's WeatherCommand: the vanilla /weather command, plain behaviour.
// weather clear|rain|thunder [<duration>]: the duration is a time (ticks, or with a unit: 30s, 1d); without one, a random
// length as vanilla's weather cycle draws it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;

public class WeatherCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("weather").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("clear").executes(c -> setClear(c.getSource(), -1))
						.then(Commands.m_82129_("duration", TimeArgument.time(1)).executes(c -> setClear(c.getSource(), IntegerArgumentType.getInteger(c, "duration")))))
				.then(Commands.m_82127_("rain").executes(c -> setRain(c.getSource(), -1))
						.then(Commands.m_82129_("duration", TimeArgument.time(1)).executes(c -> setRain(c.getSource(), IntegerArgumentType.getInteger(c, "duration")))))
				.then(Commands.m_82127_("thunder").executes(c -> setThunder(c.getSource(), -1))
						.then(Commands.m_82129_("duration", TimeArgument.time(1)).executes(c -> setThunder(c.getSource(), IntegerArgumentType.getInteger(c, "duration"))))));
	}

	// -1: a random length between min and max (inclusive), as ServerLevel's RAIN_DELAY, RAIN_DURATION and THUNDER_DURATION.
	private static int getDuration(CommandSourceStack source, int time, int min, int max) {
		return time == -1 ? min + source.getLevel().f_46441_.m_188503_(max - min + 1) : time;
	}

	private static int setClear(CommandSourceStack source, int time) {
		source.getLevel().m_8606_(getDuration(source, time, 12000, 180000), 0, false, false);
		source.m_288197_(() -> Component.m_237113_("Set the weather to clear"), true);
		return time;
	}

	private static int setRain(CommandSourceStack source, int time) {
		source.getLevel().m_8606_(0, getDuration(source, time, 12000, 24000), true, false);
		source.m_288197_(() -> Component.m_237113_("Set the weather to rain"), true);
		return time;
	}

	private static int setThunder(CommandSourceStack source, int time) {
		source.getLevel().m_8606_(0, getDuration(source, time, 3600, 15600), true, true);
		source.m_288197_(() -> Component.m_237113_("Set the weather to rain & thunder"), true);
		return time;
	}
}
