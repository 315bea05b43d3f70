// Stand-in for Minecraft 1.20.1's Ingredient: only the members this mod calls, plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
	public static final Ingredient f_43901_ = new Ingredient(List.of());

	private final List<ItemStack> items;

	protected Ingredient(List<ItemStack> items) { this.items = items; }

	public static Ingredient m_151265_() { return f_43901_; }

	@Override
	public boolean test(ItemStack stack) {
		for (ItemStack s : items) if (s.m_150930_(stack.m_41720_())) return true;
		return false;
	}
}
