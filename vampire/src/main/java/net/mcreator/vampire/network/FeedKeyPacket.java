/*
 * Sends the feed key's state from client to server on a channel of its own. On the server, handle
 * records it against the sender's UUID through BloodSystem.setFeedKeyHeld on the main thread.
 * sendToServer does nothing until common setup has created the channel.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Client → Server: the feed key went down or up.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class FeedKeyPacket {

	private static final String PROTOCOL = "1";
	private static SimpleChannel CHANNEL = null;

	/**
	 * The whole payload: true when the key went down, false when it came up.
	 */
	private final boolean held;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "feed_key"),
				() -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
		CHANNEL.registerMessage(0, FeedKeyPacket.class, FeedKeyPacket::encode, FeedKeyPacket::decode, FeedKeyPacket::handle);
	}

	public FeedKeyPacket(boolean held) {
		this.held = held;
	}

	private static void encode(FeedKeyPacket pkt, FriendlyByteBuf buf) {
		buf.writeBoolean(pkt.held);
	}

	private static FeedKeyPacket decode(FriendlyByteBuf buf) {
		return new FeedKeyPacket(buf.readBoolean());
	}

	private static void handle(FeedKeyPacket pkt, Supplier<NetworkEvent.Context> ctx) {
		// The sender is read on the network thread before the work is queued; it is null when no
		// player sent the packet, and then the queued work does nothing.
		ServerPlayer sender = ctx.get().getSender();
		ctx.get().enqueueWork(() -> {
			if (sender != null) BloodSystem.setFeedKeyHeld(sender.m_20148_(), pkt.held);
		});
		// This is marked handled at once; the queued update runs later on the server thread.
		ctx.get().setPacketHandled(true);
	}

	public static void sendToServer(boolean held) {
		if (CHANNEL == null) return;
		CHANNEL.sendToServer(new FeedKeyPacket(held));
	}
}
