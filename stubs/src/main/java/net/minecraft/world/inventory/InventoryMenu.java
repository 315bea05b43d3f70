// Stand-in for Minecraft 1.20.1's InventoryMenu: only the members this mod calls, plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory screen menu (container id 0): the main inventory's rows, then the hotbar, where vanilla's 176x166 screen has them (no crafting, armour or offhand slots). */
public class InventoryMenu extends AbstractContainerMenu {
	private final Player owner;

	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(null, 0);
		this.owner = owner;
		for (int i = 0; i < 36; i++)
			this.addSlot(new Slot(inventory, (i + 9) % 36, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
	}

	@Override public boolean m_6875_(Player player) { return player == owner; }
	@Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
}
