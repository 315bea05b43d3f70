// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: only the members this mod calls, plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	private final MenuType<?> menuType;
	public final int f_38840_;
	private ItemStack carried = ItemStack.f_41583_;
	public final NonNullList<Slot> slots = NonNullList.create();

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.f_38840_ = containerId;
	}

	public MenuType<?> m_6772_() {
		if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
		return menuType;
	}

	public abstract boolean m_6875_(Player player);
	public abstract ItemStack m_7648_(Player player, int slot);

	public ItemStack m_142621_() { return carried; }
	public void m_142503_(ItemStack stack) { this.carried = stack; }

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	/** A left-click PICKUP on a slot: the carried stack is put down, merged into the same item, or swapped; an empty hand picks the slot's stack up. */
	public void clicked(int slotId, int button, ClickType clickType, Player player) {
		Slot slot = slots.get(slotId);
		ItemStack item = slot.getItem();
		if (!carried.m_41619_() && ItemStack.m_150942_(item, carried)) {
			int n = Math.min(carried.m_41613_(), item.m_41741_() - item.m_41613_());
			item.m_41769_(n);
			carried.m_41774_(n);
			slot.set(item);
		} else {
			slot.set(carried);
			carried = item;
		}
	}

	public void m_38946_() {}
	public void m_6877_(Player player) {}
}
