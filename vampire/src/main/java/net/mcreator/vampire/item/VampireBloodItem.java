/*
 * A drinkable item: using it starts a drink animation, and finishing the drink on the server
 * stamps the current game time into a non-vampire player's variables and syncs them to that
 * client.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class VampireBloodItem extends Item {
	public VampireBloodItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON));
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		// The drink runs for 32 ticks before m_5922_ is called.
		return 32;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		// Drinking opens the turning window: a non-vampire who dies within a day of this tick
		// goes into limbo (VampireDeathHandler).
		if (!level.m_5776_() && entity instanceof ServerPlayer player && !VampirePassiveSystem.isVampire(player)) {
			VampireModVariables.PlayerVariables vars =
					player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			// Without the capability nothing is recorded, but the stack below still shrinks.
			if (vars != null) {
				// A later drink overwrites the earlier time, so the window always counts from the
				// latest drink.
				vars.blood_consumed_time = level.m_46467_();
				vars.syncPlayerVariables(player);
			}
		}
		// This runs on both sides and for vampires too; only the time stamp is limited to the
		// server and to non-vampires.
		stack.m_41774_(1);
		return stack;
	}
}
