package net.mcreator.vampire.eventhandlers;

import net.mcreator.vampire.procedures.SetupAnimationsProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class SpellAnimationClient {
	/**
	 * Applies a named animation to the Player found under entityId in mc.f_91073_ and logs each
	 * step to standard output. It returns early while mc.f_91073_ is null and only logs when the
	 * entity is missing or not a player. The werewolf transform animation also starts
	 * WerewolfCinematicClient, but only when the player is mc.f_91074_.
	 */
	public static void play(int entityId, String animation) {
		Minecraft mc = Minecraft.m_91087_();
		System.out.println("[VAMPIRE-ANIM] client received '" + animation + "' for entity " + entityId);
		if (mc.f_91073_ == null)
			return;
		Entity entity = mc.f_91073_.m_6815_(entityId);
		if (entity instanceof Player player) {
			SetupAnimationsProcedure.setAnimationClientside(player, animation, true);
			System.out.println("[VAMPIRE-ANIM] played on " + player.m_7755_().getString());
			// The werewolf transform also starts the cinematic for the local player
			if ("werewolftransform.default_player.new2".equals(animation) && player == mc.f_91074_) {
				WerewolfCinematicClient.start();
			}
		} else {
			System.out.println("[VAMPIRE-ANIM] entity " + entityId + " not found or not a player");
		}
	}
}
