// Stand-in for Minecraft 1.20.1's WorldCoordinates: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three world coordinates (absolute or ~ relative to the source). Local ^ coordinates are not read by this stand-in. */
public class WorldCoordinates implements Coordinates {
	private final WorldCoordinate x, y, z;

	public WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Vec3 getPosition(CommandSourceStack source) {
		Vec3 at = source.getPosition();
		return new Vec3(x.get(at.f_82479_), y.get(at.f_82480_), z.get(at.f_82481_));
	}

	private static void next(StringReader reader, int start) throws CommandSyntaxException {
		if (!reader.canRead() || reader.peek() != ' ') {
			reader.setCursor(start);
			// This is a plain message, where vanilla throws Vec3Argument's translatable
			// incomplete-coordinates error after resetting the cursor the same way.
			throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), start);
		}
		reader.skip();
	}

	public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		WorldCoordinate x = WorldCoordinate.parseInt(reader);
		next(reader, start);
		WorldCoordinate y = WorldCoordinate.parseInt(reader);
		next(reader, start);
		return new WorldCoordinates(x, y, WorldCoordinate.parseInt(reader));
	}

	public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
		int start = reader.getCursor();
		WorldCoordinate x = WorldCoordinate.parseDouble(reader, centerCorrect);
		next(reader, start);
		WorldCoordinate y = WorldCoordinate.parseDouble(reader, false);
		next(reader, start);
		return new WorldCoordinates(x, y, WorldCoordinate.parseDouble(reader, centerCorrect));
	}
}
