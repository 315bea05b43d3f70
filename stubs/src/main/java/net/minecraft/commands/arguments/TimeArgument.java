// Stand-in for Minecraft 1.20.1's TimeArgument: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

/** A number of ticks: a number with an optional unit, d (24000 ticks), s (20 ticks) or t (1 tick, the default). */
public class TimeArgument implements ArgumentType<Integer> {
	private static final Map<String, Integer> UNITS = Map.of("d", 24000, "s", 20, "t", 1, "", 1);
	private final int minimum;

	private TimeArgument(int minimum) {
		this.minimum = minimum;
	}

	public static TimeArgument time() {
		return new TimeArgument(0);
	}

	public static TimeArgument time(int minimum) {
		return new TimeArgument(minimum);
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		float f = reader.readFloat();
		String unit = reader.readUnquotedString();
		int i = UNITS.getOrDefault(unit, 0);
		if (i == 0)
			throw new CommandSyntaxException("Invalid unit", reader.getString(), reader.getCursor());
		int ticks = Math.round(f * i);
		if (ticks < minimum)
			throw new CommandSyntaxException("The tick count must not be less than " + minimum + ", found " + ticks, reader.getString(), reader.getCursor());
		return ticks;
	}
}
