/*
 * Holds a fixed snapshot of grimoire values: fromPacket passes them in, and the private
 * constructor copies them into final public fields that nothing changes afterward. Its overrides
 * return true for every player and the same constant for every slot index.
 */
package net.mcreator.vampire.eventhandlers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The grimoire's book screen has no slots: this menu only carries what GrimoirePacket sent, for
 * GrimoireScreen to read. It is built on the client (GrimoireClient) with container id 0, so it
 * has no MenuType.
 */
public class GrimoireMenu extends AbstractContainerMenu {
	public final int witchLevel;
	public final double magicBar;
	public final double magicBarMax;
	/**
	 * Both strings are stored exactly as passed, so a null from the caller stays null here.
	 */
	public final String boundSpell;
	public final String lastCastSpell;
	public final boolean isSiphoner;
	public final boolean isNaturesReject;
	public final boolean isDoppleganger;
	public final boolean isTwin;
	public final boolean hasLycanthropy;
	public final boolean hasSunwho;

	private GrimoireMenu(int containerId, int witchLevel, double magicBar, double magicBarMax, String boundSpell, String lastCastSpell, boolean isSiphoner, boolean isNaturesReject,
			boolean isDoppleganger, boolean isTwin, boolean hasLycanthropy, boolean hasSunwho) {
		super(null, containerId);
		this.witchLevel = witchLevel;
		this.magicBar = magicBar;
		this.magicBarMax = magicBarMax;
		this.boundSpell = boundSpell;
		this.lastCastSpell = lastCastSpell;
		this.isSiphoner = isSiphoner;
		this.isNaturesReject = isNaturesReject;
		this.isDoppleganger = isDoppleganger;
		this.isTwin = isTwin;
		this.hasLycanthropy = hasLycanthropy;
		this.hasSunwho = hasSunwho;
	}

	/** Same argument order as GrimoireClient.open and the packet. */
	public static GrimoireMenu fromPacket(int containerId, Inventory inventory, int witchLevel, double magicBar, double magicBarMax, String boundSpell, String lastCastSpell,
			boolean isSiphoner, boolean isNaturesReject, boolean isDoppleganger, boolean isTwin, boolean hasLycanthropy, boolean hasSunwho) {
		// Two doubles, two strings and six booleans are passed by position. Swapping two values of
		// the same type still compiles but puts them in the wrong fields.
		return new GrimoireMenu(containerId, witchLevel, magicBar, magicBarMax, boundSpell, lastCastSpell, isSiphoner, isNaturesReject, isDoppleganger, isTwin, hasLycanthropy, hasSunwho);
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}

	@Override
	public ItemStack m_7648_(Player player, int slot) {
		// No slots exist, so whatever slot index arrives, nothing moves and the same constant is
		// returned.
		return ItemStack.f_41583_;
	}
}
