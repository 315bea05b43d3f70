// Stand-in for Minecraft 1.20.1's WorldCoordinate: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: absolute, or relative to the source's position with a leading ~. */
public class WorldCoordinate {
	private final boolean relative;
	private final double value;

	public WorldCoordinate(boolean relative, double value) {
		this.relative = relative;
		this.value = value;
	}

	public double get(double base) {
		return relative ? value + base : value;
	}

	private static boolean isRelative(StringReader reader) {
		if (reader.peek() != '~')
			return false;
		reader.skip();
		return true;
	}

	private static void checkStart(StringReader reader, String missing) throws CommandSyntaxException {
		if (reader.canRead() && reader.peek() == '^')
			throw new CommandSyntaxException("Cannot mix world & local coordinates (everything must either use ^ or not)", reader.getString(), reader.getCursor());
		if (!reader.canRead())
			throw new CommandSyntaxException(missing, reader.getString(), reader.getCursor());
	}

	/** A block coordinate: a whole number, or ~ with an optional whole offset. */
	public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
		checkStart(reader, "Expected a block position");
		boolean relative = isRelative(reader);
		double d = reader.canRead() && reader.peek() != ' ' ? (relative ? reader.readDouble() : reader.readInt()) : 0.0;
		return new WorldCoordinate(relative, d);
	}

	/** A position coordinate; with centerCorrect, a whole absolute number means the middle of its block (+0.5). */
	public static WorldCoordinate parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
		checkStart(reader, "Expected a coordinate");
		boolean relative = isRelative(reader);
		int start = reader.getCursor();
		double d = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
		String s = reader.getString().substring(start, reader.getCursor());
		if (relative && s.isEmpty())
			return new WorldCoordinate(true, 0.0);
		if (!s.contains(".") && !relative && centerCorrect)
			d += 0.5;
		return new WorldCoordinate(relative, d);
	}
}
