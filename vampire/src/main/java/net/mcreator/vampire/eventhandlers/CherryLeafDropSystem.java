package net.mcreator.vampire.eventhandlers;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cherry Leaf Drop System
 * When a player breaks cherry_leaves, there is a 2% chance to drop a Cursed Apple.
 * Only cherry leaves specifically (not all leaf variants).
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class CherryLeafDropSystem {

	private static final double CURSED_APPLE_DROP_CHANCE = 0.02; // 2%
	private static final ResourceLocation CURSED_APPLE_ID = new ResourceLocation("vampire", "cursed_apple");
	private static final Random RANDOM = new Random();

	@SubscribeEvent
	public static void onLeafBreak(BlockEvent.BreakEvent event) {
		BlockState state = event.getState();

		// Only handle cherry leaves - specific block check
		if (state.m_60734_() != Blocks.f_271115_) {
			return;
		}

		// Only a ServerLevel spawns the drop, so it happens once per break.
		if (!(event.getLevel() instanceof ServerLevel level))
			return;

		// 2% chance to drop cursed apple
		if (RANDOM.nextDouble() >= CURSED_APPLE_DROP_CHANCE) {
			// nextDouble() is in [0,1), so only values below 0.02 go on, about 1 break in 50.
			return;
		}

		Item cursedApple = ForgeRegistries.ITEMS.getValue(CURSED_APPLE_ID);
		// If the item is not registered, nothing drops and no feedback plays.
		if (cursedApple == null)
			return;

		// The +0.5 offsets put the drop at the centre of the broken block.
		double x = event.getPos().m_123341_() + 0.5;
		double y = event.getPos().m_123342_() + 0.5;
		double z = event.getPos().m_123343_() + 0.5;

		ItemEntity drop = new ItemEntity(level, x, y, z, new ItemStack(cursedApple, 1));
		drop.m_32060_();
		level.m_7967_(drop);

		// Particle + sound feedback to indicate rare drop
		level.m_8767_(ParticleTypes.f_123771_,
				x, y, z, 6, 0.2, 0.3, 0.2, 0.02);
		level.m_5594_(null, event.getPos(),
				SoundEvents.f_12019_,
				SoundSource.BLOCKS, 0.4f, 0.7f);
	}
}
