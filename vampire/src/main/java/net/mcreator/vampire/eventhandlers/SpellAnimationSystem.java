/*
 * Sends a "castspell" animation packet about a server player to that player and to every client
 * tracking them. Sends are rate-limited per player UUID through a shared static map of last-send
 * times, and clearCooldown drops an entry so that player's next call sends at once.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class SpellAnimationSystem {

    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static final long ANIMATION_COOLDOWN_MS = 1000;

    // Animation name sent to clients
    private static final String SPELL_ANIMATION = "castspell";

    public static void playSpellAnimation(ServerPlayer player) {
        if (player == null) return;

        // If the spell wheel network channel isn't registered yet, log and skip.
        if (SpellWheelNetwork.CHANNEL == null) {
            System.out.println("[VAMPIRE] SpellWheelNetwork channel not registered yet - no animation sent");
            return;
        }

        long now = System.currentTimeMillis();
        long lastCast = COOLDOWNS.getOrDefault(player.m_20148_(), 0L);
        // The default of 0 lets a first cast through. For example, a send at 5000 ms blocks a call
        // at 5600 (gap 600) but allows one at 6000, since a gap of 1000 is not below the limit.
        // The time is stamped only after the channel check passes.
        if (now - lastCast < ANIMATION_COOLDOWN_MS) return;
        COOLDOWNS.put(player.m_20148_(), now);

        System.out.println("[VAMPIRE] Sending spell animation to clients for " + player.m_7755_().getString());
        SpellWheelNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new SpellWheelNetwork.PlayAnimationPacket(player.m_19879_(), SPELL_ANIMATION)
        );
    }

    /** Clears the stored animation cooldown for a player. */
    public static void clearCooldown(UUID uuid) {
        COOLDOWNS.remove(uuid);
    }
}
