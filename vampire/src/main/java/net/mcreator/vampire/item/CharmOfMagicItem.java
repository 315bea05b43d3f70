/*
 * Defines a single-stack rare charm that always shows the glint and whose tooltip advertises a
 * magic capacity bonus. Unlike the bleed charm, it does not implement the accessory interface, and
 * its 5000 figure exists only as text inside the tooltip, not as a constant.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class CharmOfMagicItem extends Item {

	public CharmOfMagicItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
	}

	/**
	 * Client-only. Returning true for every stack draws the glint whether or not the stack has
	 * enchantments.
	 */
	@OnlyIn(Dist.CLIENT)
	@Override
	public boolean m_5812_(net.minecraft.world.item.ItemStack itemstack) {
		return true;
	}

	@Override
	public void m_7373_(ItemStack itemstack, net.minecraft.world.level.Level level, List<Component> list, TooltipFlag flag) {
		// The base tooltip is added first, so these lines follow it. The empty literals add spacer
		// lines between the stats, the quote and the description.
		super.m_7373_(itemstack, level, list, flag);
		list.add(Component.m_237113_("§6✦ Charm Slot: Charm"));
		list.add(Component.m_237113_("§d✧ +5000 Magic Capacity"));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§5\"A relic overflowing with arcane energy.\""));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§7Crafted by ancient witches, this"));
		list.add(Component.m_237113_("§7enchanted charm amplifies the"));
		list.add(Component.m_237113_("§7bearer's magical reserves, allowing"));
		list.add(Component.m_237113_("§7for the casting of powerful spells."));
		list.add(Component.m_237113_(""));
		list.add(Component.m_237113_("§8Rare Charm"));
	}
}
