// Stand-in for Minecraft 1.20.1's InventoryMenu: only the members this mod calls, plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory screen menu (container id 0). */
public class InventoryMenu extends AbstractContainerMenu {
	private final Player owner;

	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(null, 0);
		this.owner = owner;
	}

	@Override public boolean m_6875_(Player player) { return player == owner; }
	@Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
}
