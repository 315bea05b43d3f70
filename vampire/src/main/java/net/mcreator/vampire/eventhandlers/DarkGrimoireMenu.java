package net.mcreator.vampire.eventhandlers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The dark grimoire has no slots: this menu only carries what DarkGrimoirePacket sent, for
 * DarkGrimoireScreen to read. It is built on the client (DarkGrimoireClient) with container id 0,
 * so it has no MenuType.
 */
public class DarkGrimoireMenu extends AbstractContainerMenu {
	public final double magicBar;
	public final double magicBarMax;
	public final int magicType;
	public final int corruption;
	public final boolean isSiphoner;
	public final boolean isOnDarkCycle;

	private DarkGrimoireMenu(int containerId, double magicBar, double magicBarMax, int magicType, int corruption, boolean isSiphoner, boolean isOnDarkCycle) {
		super(null, containerId);
		this.magicBar = magicBar;
		this.magicBarMax = magicBarMax;
		this.magicType = magicType;
		this.corruption = corruption;
		this.isSiphoner = isSiphoner;
		this.isOnDarkCycle = isOnDarkCycle;
	}

	/** Same argument order as DarkGrimoireClient.open and the packet. */
	public static DarkGrimoireMenu fromPacket(int containerId, Inventory inventory, double magicBar, double magicBarMax, int magicType, int corruption, boolean isSiphoner,
			boolean isOnDarkCycle) {
		return new DarkGrimoireMenu(containerId, magicBar, magicBarMax, magicType, corruption, isSiphoner, isOnDarkCycle);
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}

	@Override
	public ItemStack m_7648_(Player player, int slot) {
		return ItemStack.f_41583_;
	}
}
