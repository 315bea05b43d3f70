package net.mcreator.vampire.procedures;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Which players are in a vampire dash. VampirePassiveSystem spares a dashing vampire the sun and
 * ends the dash before an incineration.
 */
public class VampireDashSystem {

	private static final Set<UUID> dashing = new HashSet<>();

	public static boolean isPlayerDashing(UUID id) {
		return dashing.contains(id);
	}

	public static void cancelDashOnDeath(ServerPlayer player) {
		dashing.remove(player.m_20148_());
	}
}
