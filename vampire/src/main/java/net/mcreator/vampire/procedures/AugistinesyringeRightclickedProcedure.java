package net.mcreator.vampire.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class AugistinesyringeRightclickedProcedure {
	/**
	 * Runs when a use of the syringe starts. The server tells the user that the injection has begun;
	 * the strain itself is given when the use finishes.
	 */
	public static void execute(Player entity) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		entity.m_5661_(Component.m_237113_("\u00a74You press the needle into your vein..."), true);
	}
}
