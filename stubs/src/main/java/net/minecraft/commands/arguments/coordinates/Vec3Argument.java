// Stand-in for Minecraft 1.20.1's Vec3Argument: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
	private final boolean centerCorrect;

	private Vec3Argument(boolean centerCorrect) {
		this.centerCorrect = centerCorrect;
	}

	public static Vec3Argument vec3() {
		return new Vec3Argument(true);
	}

	public static Vec3Argument vec3(boolean centerCorrect) {
		return new Vec3Argument(centerCorrect);
	}

	public static Vec3 getVec3(CommandContext<CommandSourceStack> ctx, String name) {
		return ctx.getArgument(name, Coordinates.class).getPosition(ctx.getSource());
	}

	@Override
	public Coordinates parse(StringReader reader) throws CommandSyntaxException {
		// Vanilla reads a leading ^ as local coordinates; here every input goes to
		// WorldCoordinates, which rejects ^.
		return WorldCoordinates.parseDouble(reader, centerCorrect);
	}
}
