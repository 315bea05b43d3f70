package net.mcreator.vampire.eventhandlers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The ancestral grimoire has no slots: this menu only carries what AncestralGrimoirePacket sent,
 * for AncestralGrimoireScreen to read. It is built on the client (AncestralGrimoireClient) with
 * container id 0, so it has no MenuType.
 */
public class AncestralGrimoireMenu extends AbstractContainerMenu {
	public final double magicBar;
	public final double magicBarMax;
	public final int magicType;
	public final int spiritCount;
	public final boolean isAncestralLocked;

	private AncestralGrimoireMenu(int containerId, double magicBar, double magicBarMax, int magicType, int spiritCount, boolean isAncestralLocked) {
		super(null, containerId);
		this.magicBar = magicBar;
		this.magicBarMax = magicBarMax;
		this.magicType = magicType;
		this.spiritCount = spiritCount;
		this.isAncestralLocked = isAncestralLocked;
	}

	/** Same argument order as AncestralGrimoireClient.open and the packet. */
	public static AncestralGrimoireMenu fromPacket(int containerId, Inventory inventory, double magicBar, double magicBarMax, int magicType, int spiritCount,
			boolean isAncestralLocked) {
		return new AncestralGrimoireMenu(containerId, magicBar, magicBarMax, magicType, spiritCount, isAncestralLocked);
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
