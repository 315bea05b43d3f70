// Stand-in for Minecraft 1.20.1's Slot: only the members the stand-in calls, plain behaviour (one place of a container, drawn at x y in its screen).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
	private final int slot;
	private final Container container;
	public int index;
	public final int x;
	public final int y;

	public Slot(Container container, int slot, int x, int y) {
		this.container = container;
		this.slot = slot;
		this.x = x;
		this.y = y;
	}

	public ItemStack getItem() {
		return container.m_8020_(slot);
	}

	public void set(ItemStack stack) {
		container.m_6836_(slot, stack);
		container.m_6596_();
	}
}
