/*
 * A plain item that overrides nothing, built from properties given 64 and Rarity.COMMON.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class TwinBloodBottleItem extends Item {
	public TwinBloodBottleItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON));
	}
}
