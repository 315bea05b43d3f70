// Stand-in for Minecraft 1.20.1's GiveCommand: the vanilla /give command, plain behaviour.
// give <targets> <item> [<count>]: into each target's inventory, stack by stack; what does not fit is dropped at the player.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("targets", EntityArgument.players())
						.then(Commands.m_82129_("item", ItemArgument.item())
								.executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), 1))
								.then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
										.executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), IntegerArgumentType.getInteger(c, "count")))))));
	}

	// As ItemStack.getDisplayName: the hover name in square brackets.
	private static Component displayName(ItemStack stack) {
		return Component.m_237113_("[").m_7220_(stack.m_41786_()).m_7220_(Component.m_237113_("]"));
	}

	private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
		int max = item.getItem().m_41459_();
		int limit = max * 100;
		ItemStack shown = item.createItemStack(count, false);
		if (count > limit) {
			source.m_81352_(Component.m_237113_("Can't give more than " + limit + " of ").m_7220_(displayName(shown)));
			return 0;
		}
		for (ServerPlayer player : targets) {
			int left = count;
			while (left > 0) {
				int n = Math.min(max, left);
				left -= n;
				ItemStack stack = item.createItemStack(n, false);
				boolean added = player.m_150109_().m_36054_(stack);
				// In this branch vanilla also plays the item pick-up sound and broadcasts the
				// player's container changes; this stub does neither.
				if (added && stack.m_41619_()) {
					// All of it fit: vanilla drops a one-item fake for the pick-up animation, gone at once.
					stack.m_41764_(1);
					ItemEntity fake = player.m_36176_(stack, false);
					if (fake != null)
						fake.m_146870_();
				} else {
					// Vanilla also sets the dropped item's target to the player; this stub leaves
					// it unset.
					ItemEntity dropped = player.m_36176_(stack, false);
					if (dropped != null)
						dropped.setPickUpDelay(0);
				}
			}
		}
		if (targets.size() == 1)
			source.m_288197_(() -> Component.m_237113_("Gave " + count + " ").m_7220_(displayName(shown)).m_7220_(Component.m_237113_(" to ")).m_7220_(targets.iterator().next().m_5446_()), true);
		else
			source.m_288197_(() -> Component.m_237113_("Gave " + count + " ").m_7220_(displayName(shown)).m_7220_(Component.m_237113_(" to " + targets.size() + " players")), true);
		return targets.size();
	}
}
