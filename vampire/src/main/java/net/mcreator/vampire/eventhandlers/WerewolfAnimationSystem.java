/*
 * Watches, per player UUID on the server, whether the transforming flag was set on the previous
 * tick, and when it turns on sends the transform animation through SpellWheelNetwork to that
 * player and to everyone tracking them.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Plays the werewolf transformation animation when a player starts transforming,
 * by watching the "vampire:transforming" NBT flag each tick.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfAnimationSystem {

    /** Animation played when transformation begins. */
    public static final String TRANSFORM_ANIMATION = "werewolftransform.default_player.new2";

    private static final String NBT_TRANSFORMING = "vampire:transforming";
    /**
     * Last seen flag per player; an absent entry counts as false, so a player whose flag is
     * already set on their first tick still gets the animation.
     */
    private static final Map<UUID, Boolean> WAS_TRANSFORMING = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each tick is counted once, and only server players are
        // watched.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        boolean transformingNow = player.getPersistentData().m_128471_(NBT_TRANSFORMING);
        boolean transformingBefore = WAS_TRANSFORMING.getOrDefault(id, false);
        if (transformingNow == transformingBefore) return;
        // Stored on both edges, so clearing the flag rearms the animation for the next
        // transformation.
        WAS_TRANSFORMING.put(id, transformingNow);
        // Only fire on the rising edge - the moment the shapeshift begins.
        if (transformingNow) playTransformAnimation(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropping the entry keeps the map to online players; a player who logs back in while
            // still transforming sees the animation again.
            WAS_TRANSFORMING.remove(player.m_20148_());
        }
    }

    public static void playTransformAnimation(ServerPlayer player) {
        if (player == null) return;
        if (SpellWheelNetwork.CHANNEL == null) {
            System.out.println("[VAMPIRE] SpellWheelNetwork channel not registered yet - no werewolf animation sent");
            return;
        }
        System.out.println("[VAMPIRE] Sending werewolf transform animation for " + player.m_7755_().getString());
        // TRACKING_ENTITY_AND_SELF reaches the player and every client tracking them, and the
        // entity id tells each client which entity to animate.
        SpellWheelNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SpellWheelNetwork.PlayAnimationPacket(player.m_19879_(), TRANSFORM_ANIMATION));
    }
}
