/*
 * Item with no behaviour of its own, capped at one per stack, with common rarity.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class MoonlightRingCreationItem extends Item {
	public MoonlightRingCreationItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
	}
}
