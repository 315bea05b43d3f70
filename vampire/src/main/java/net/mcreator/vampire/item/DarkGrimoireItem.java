/*
 * Defines a single-stack, common item whose use does nothing in the world; on the server it sends
 * the dark grimoire packet to the user and returns the held stack untouched.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.network.DarkGrimoirePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class DarkGrimoireItem extends Item {
	public DarkGrimoireItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
	}

	/** Right-click opens the dark grimoire: the server sends its packet, and the client opens the screen. */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Use runs on both logical sides, and only the server-side player matches, so the packet
		// goes out once per use.
		if (player instanceof ServerPlayer sp)
			DarkGrimoirePacket.sendTo(sp);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}
}
