/*
 * Defines a single-stack rare charm that implements the accessory interface with the fixed slot 7
 * and always renders with the glint. Its blood capacity and bite damage bonuses are public
 * constants, so other code can read them, and the tooltip prints them from the same values.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.mcreator.vampire.VampireAccessories;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class CharmOfBleedItem extends Item implements VampireAccessories.IAccessoryItem {

	public CharmOfBleedItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
	}

	@Override
	public int getAccessorySlot() {
		return 7;
	}

	/** Flat bonus added to the wearer's max blood capacity. */
	public static final double BONUS_BLOOD_CAPACITY = 500.0D;

	/** Flat bonus added to every vampiric bite's damage. */
	public static final float BONUS_BITE_DAMAGE = 5.0F;

	@OnlyIn(Dist.CLIENT)
	@Override
	public boolean m_5812_(net.minecraft.world.item.ItemStack itemstack) {
		return true;
	}

	@Override
	public void m_7373_(ItemStack itemstack, net.minecraft.world.level.Level level, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, level, list, flag);
		// The § codes set legacy chat colours line by line, for example §6 gold, §c red and §8
		// dark grey.
		list.add(Component.m_237113_("§6✦ Charm Slot: Charm"));
		// The int casts truncate the constants for display: 500.0 prints as +500 and 5.0 as +5, so
		// a fractional bonus such as 5.5 would show as +5.
		list.add(Component.m_237113_("§c+" + (int) BONUS_BLOOD_CAPACITY + " Blood Capacity"));
		list.add(Component.m_237113_("§4+" + (int) BONUS_BITE_DAMAGE + " Bite Damage"));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§5\"A cursed talisman that thirsts for blood.\""));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§7Saturated with dark magic, this"));
		list.add(Component.m_237113_("§7charm strengthens the predator"));
		list.add(Component.m_237113_("§7within and allows its bearer"));
		list.add(Component.m_237113_("§7to store greater reserves of blood."));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§8Rare Charm"));
	}
}
