package net.mcreator.vampire.procedures;

import net.mcreator.vampire.init.VampireModMobEffects;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AugistinesyringePlayerFinishesUsingItemProcedure {
	/**
	 * Injects the Augustine strain when a use of the syringe completes. The effect is given with the
	 * same 60-tick instance VampirePassiveSystem refreshes every 20 ticks for vampires, so it binds to
	 * vampire blood for good and runs out on anyone else.
	 */
	public static void execute(Level world, double x, double y, double z, LivingEntity entity, ItemStack itemstack) {
		if (entity == null || world.m_5776_())
			return;
		entity.m_7292_(new MobEffectInstance(VampireModMobEffects.AUGUSTINE_VIRUS.get(), 60, 0, false, false, true));
		world.m_6263_(null, x, y, z, SoundEvents.f_12323_, SoundSource.PLAYERS, 1.0F, 0.6F);
		if (entity instanceof Player player)
			player.m_5661_(Component.m_237113_("\u00a74The Augustine strain floods your veins."), true);
	}
}
