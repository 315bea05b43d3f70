// Stand-in for Minecraft 1.20.1's ItemInput: only the members the stand-in's vanilla commands call, plain behaviour.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemInput {
	private final Item item;

	public ItemInput(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	/** A stack of count; with checkSize, more than the item stacks to is an error (as vanilla's allowOversizedStacks). */
	public ItemStack createItemStack(int count, boolean checkSize) throws CommandSyntaxException {
		ItemStack stack = new ItemStack(item, count);
		if (checkSize && count > stack.m_41741_())
			throw new CommandSyntaxException(serialize() + " can only stack up to " + stack.m_41741_());
		return stack;
	}

	public String serialize() {
		return String.valueOf(ForgeRegistries.ITEMS.getKey(item));
	}
}
