/*
 * Declares a rare item that stacks to one and adds no behavior of its own.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class TravelerDaggerItem extends Item {

    public TravelerDaggerItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }
}
