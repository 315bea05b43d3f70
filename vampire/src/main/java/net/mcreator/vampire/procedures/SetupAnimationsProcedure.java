package net.mcreator.vampire.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Player animations, client side: the animation a player is playing is kept by name in that
 * player's persistentData under vampire:animation.
 */
public class SetupAnimationsProcedure {
	private static final String NBT_ANIMATION = "vampire:animation";

	/** Plays the named animation on the player; without override a playing one is kept. */
	public static void setAnimationClientside(Player player, String animation, boolean override) {
		CompoundTag data = player.getPersistentData();
		if (override || data.m_128461_(NBT_ANIMATION).isEmpty())
			data.m_128359_(NBT_ANIMATION, animation);
	}
}
