// Stand-in for Minecraft 1.20.1's BlockStateArgument: only the members the stand-in's vanilla commands call, plain behaviour.
// Reads a block id (through ForgeRegistries.BLOCKS) and optional properties in [name=value,...]; an NBT part {...} is not read.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike vanilla, whose block() takes a CommandBuildContext, this stub's block() takes nothing. It
 * also offers no suggestions or examples beyond ArgumentType's defaults.
 */
public class BlockStateArgument implements ArgumentType<BlockInput> {
	public static BlockStateArgument block() {
		return new BlockStateArgument();
	}

	public static BlockInput getBlock(CommandContext<CommandSourceStack> ctx, String name) {
		return ctx.getArgument(name, BlockInput.class);
	}

	@Override
	public BlockInput parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		Block block = ForgeRegistries.BLOCKS.getValue(id);
		if (block == null) {
			reader.setCursor(start);
			// Errors here carry plain message strings. Vanilla instead throws its translatable
			// error types for an unknown block, a missing or repeated property, a bad value and an
			// unclosed bracket.
			throw new CommandSyntaxException("Unknown block type '" + id + "'", reader.getString(), start);
		}
		BlockState state = block.m_49966_();
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			reader.skipWhitespace();
			Set<Property<?>> seen = new HashSet<>();
			while (reader.canRead() && reader.peek() != ']') {
				reader.skipWhitespace();
				int at = reader.getCursor();
				String key = reader.readString();
				Property<?> property = block.m_49965_().m_61081_(key);
				if (property == null) {
					reader.setCursor(at);
					throw new CommandSyntaxException("Block " + id + " does not have property '" + key + "'", reader.getString(), at);
				}
				if (!seen.add(property)) {
					reader.setCursor(at);
					throw new CommandSyntaxException("Property '" + key + "' can only be set once for block " + id, reader.getString(), at);
				}
				reader.skipWhitespace();
				if (!reader.canRead() || reader.peek() != '=')
					throw new CommandSyntaxException("Expected value for property '" + key + "' on block " + id, reader.getString(), reader.getCursor());
				reader.skip();
				reader.skipWhitespace();
				int valueAt = reader.getCursor();
				String value = reader.readString();
				BlockState set = setValue(state, property, value);
				if (set == null) {
					reader.setCursor(valueAt);
					throw new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + key + " property", reader.getString(), valueAt);
				}
				state = set;
				reader.skipWhitespace();
				if (reader.canRead() && reader.peek() == ',') {
					reader.skip();
					continue;
				}
				if (!reader.canRead() || reader.peek() != ']')
					throw new CommandSyntaxException("Expected closing ] for block state properties", reader.getString(), reader.getCursor());
			}
			if (!reader.canRead())
				throw new CommandSyntaxException("Expected closing ] for block state properties", reader.getString(), reader.getCursor());
			reader.skip();
		}
		return new BlockInput(state);
	}

	private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value) {
		Optional<T> v = property.m_6215_(value);
		return v.isPresent() ? state.m_61124_(property, v.get()) : null;
	}
}
