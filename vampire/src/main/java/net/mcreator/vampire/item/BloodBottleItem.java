/*
 * Defines a stackable drinkable blood bottle. Right-click starts a 32-tick drinking use with no
 * conditions. Finishing the use removes one from the stack and, on the server only, gives the
 * player a new Items.f_42590_ stack.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class BloodBottleItem extends Item {

	public BloodBottleItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON));
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return 32;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		if (!level.m_5776_() && entity instanceof Player player) {
			ItemStack bottle = new ItemStack(Items.f_42590_);
			// If the inventory cannot take the returned item, it is passed to m_36176_ instead.
			if (!player.m_150109_().m_36054_(bottle))
				player.m_36176_(bottle, false);
		}
		// The shrink runs on both sides. The item grant above runs only on the server, so the
		// player receives it once.
		stack.m_41774_(1);
		return stack;
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
		super.m_7373_(stack, level, list, flag);
		list.add(Component.m_237115_("item.vampire.blood_bottle.description_0"));
	}
}
