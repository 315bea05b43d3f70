// Stand-in for Minecraft 1.20.1's AirItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class AirItem extends Item {
	private final Block block;

	public AirItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
	}
}
