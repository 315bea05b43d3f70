// Stand-in for Minecraft 1.20.1's ResourceLocationArgument: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/** A namespaced id, read as vanilla's ResourceLocation.read does: the characters allowed in an id, then checked. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
	public static ResourceLocationArgument id() {
		return new ResourceLocationArgument();
	}

	public static ResourceLocation getId(CommandContext<CommandSourceStack> ctx, String name) {
		return ctx.getArgument(name, ResourceLocation.class);
	}

	public static Advancement getAdvancement(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		ResourceLocation id = getId(ctx, name);
		Advancement a = ctx.getSource().m_81377_().m_129889_().m_136041_(id);
		if (a == null)
			throw new CommandSyntaxException("Unknown advancement: " + id);
		return a;
	}

	private static boolean isAllowedInResourceLocation(char c) {
		return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
	}

	@Override
	public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		while (reader.canRead() && isAllowedInResourceLocation(reader.peek()))
			reader.skip();
		String s = reader.getString().substring(start, reader.getCursor());
		ResourceLocation id = s.indexOf(':') != s.lastIndexOf(':') ? null : ResourceLocation.m_135820_(s);
		// Rejecting an empty path is stricter than vanilla, which accepts input like "minecraft:"
		// or nothing at all as an id with an empty path.
		if (id == null || id.m_135815_().isEmpty()) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Invalid ID", reader.getString(), start);
		}
		return id;
	}
}
