package net.mcreator.vampire.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Candle-circle rituals. "silentium ibi resonat" curses daylight rings: a cursed ring carries the
 * game time its curse ends, and suppresses nothing once that time has passed.
 */
public class CandleRitualSystem {
	/** Ring NBT: game time at which the ring's curse ends. */
	public static final String NBT_CURSED_UNTIL = "vampire:cursedUntil";

	public static boolean isRingSuppressed(ItemStack ring, ServerLevel level) {
		return ring.m_41783_() != null && ring.m_41783_().m_128454_(NBT_CURSED_UNTIL) > level.m_46467_();
	}
}
