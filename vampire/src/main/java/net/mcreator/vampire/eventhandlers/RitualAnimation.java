/*
 * Sends the ritual-cast animation id for a player to that player and everyone tracking them, using
 * SpellWheelNetwork's channel. It does nothing for a null player, and prints a message instead of
 * sending while the channel is still null.
 */
package net.mcreator.vampire.eventhandlers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class RitualAnimation {

	private RitualAnimation() { }

	public static final String RITUAL_ANIMATION = "animation.ritualcast_player.new";

	public static void play(ServerPlayer player) {
		if (player == null)
			return;
		if (SpellWheelNetwork.CHANNEL == null) {
			System.out.println("[VAMPIRE] SpellWheelNetwork channel not registered yet - no ritual animation sent");
			return;
		}
		SpellWheelNetwork.CHANNEL.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new SpellWheelNetwork.PlayAnimationPacket(player.m_19879_(), RITUAL_ANIMATION));
	}
}
