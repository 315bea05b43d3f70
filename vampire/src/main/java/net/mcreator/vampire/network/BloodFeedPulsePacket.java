/*
 * Broadcasts a feeding pulse from the server to the feeding player and to every client tracking
 * that player. The packet carries only the feeder's UUID, so each receiving client can tell whose
 * eyes to animate. The channel is built during common setup. The handler checks the direction and
 * passes the UUID to VampireEyeRenderer on the main thread.
 */
package net.mcreator.vampire.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.VampireEyeRenderer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Server → Client broadcast: tells clients to play the feeding pulse on the
 * feeding player's eyes, identified by the player's UUID.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BloodFeedPulsePacket {

    private static final String PROTOCOL = "1";
    private static SimpleChannel CHANNEL = null;

    /**
     * The only payload; it is written and read as a UUID, so every packet has the same size.
     */
    private final UUID feedingPlayerUUID;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "blood_feed_pulse"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals);
        CHANNEL.registerMessage(
                0,
                BloodFeedPulsePacket.class,
                BloodFeedPulsePacket::encode,
                BloodFeedPulsePacket::decode,
                BloodFeedPulsePacket::handle);
    }

    public BloodFeedPulsePacket(UUID feedingPlayerUUID) {
        this.feedingPlayerUUID = feedingPlayerUUID;
    }

    private static void encode(BloodFeedPulsePacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.feedingPlayerUUID);
    }

    private static BloodFeedPulsePacket decode(FriendlyByteBuf buf) {
        return new BloodFeedPulsePacket(buf.m_130259_());
    }

    private static void handle(BloodFeedPulsePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.setPacketHandled(true);
        // Unlike the other packets here, the direction is checked explicitly rather than through
        // DistExecutor, so a packet handled in any other direction is accepted and then ignored.
        context.enqueueWork(() -> {
            if (context.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                handleClient(pkt);
            }
        });
    }

    /**
     * Kept in its own client-only method so the renderer is reached only from the client branch.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(BloodFeedPulsePacket pkt) {
        VampireEyeRenderer.pulseFeeding(pkt.feedingPlayerUUID);
    }

    /**
     * Sends the pulse to the feeding player AND every player currently tracking
     * (i.e. within entity tracking range of) the feeding player.
     */
    public static void sendToTrackersAndSelf(ServerPlayer feedingPlayer) {
        // A pulse sent before setup is dropped without any error.
        if (CHANNEL == null) return;
        CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> feedingPlayer),
                new BloodFeedPulsePacket(feedingPlayer.m_20148_()));
    }
}
