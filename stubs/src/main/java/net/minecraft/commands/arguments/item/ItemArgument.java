// Stand-in for Minecraft 1.20.1's ItemArgument: only the members the stand-in's vanilla commands call, plain behaviour.
// Reads an item id (vanilla's and the mod's items, through ForgeRegistries.ITEMS); an NBT part {...} is not read by this stand-in.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemArgument implements ArgumentType<ItemInput> {
	public static ItemArgument item() {
		return new ItemArgument();
	}

	public static <S> ItemInput getItem(CommandContext<S> ctx, String name) {
		return ctx.getArgument(name, ItemInput.class);
	}

	@Override
	public ItemInput parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		Item item = ForgeRegistries.ITEMS.getValue(id);
		if (item == null) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Unknown item '" + id + "'", reader.getString(), start);
		}
		return new ItemInput(item);
	}
}
