/*
 * Tells one player's client to open the trait roll screen. The message carries no data, so its
 * arrival is the whole signal. The server calls sendTo, and the client's handle queues
 * TraitRollClient.open on the main thread for the client dist only. The channel exists only after
 * onCommonSetup has run.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.TraitRollClient;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class TraitRollPacket {
	/**
	 * Both acceptance predicates require this exact version string.
	 */
	private static final String PROTOCOL = "1";
	/**
	 * Null until onCommonSetup runs; sendTo checks it first.
	 */
	private static SimpleChannel CHANNEL = null;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "trait_roll_open"), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));
		CHANNEL.registerMessage(0, TraitRollPacket.class, TraitRollPacket::encode, TraitRollPacket::decode, TraitRollPacket::handle);
	}

	/**
	 * Writes nothing and reads nothing back, so decode just builds a fresh empty instance.
	 */
	private static void encode(TraitRollPacket pkt, FriendlyByteBuf buf) {}
	private static TraitRollPacket decode(FriendlyByteBuf buf) { return new TraitRollPacket(); }

	private static void handle(TraitRollPacket pkt, Supplier<NetworkEvent.Context> ctx) {
		// The supplier returns the open method reference, so open runs only when the code is on
		// the client dist.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> TraitRollClient::open));
		ctx.get().setPacketHandled(true);
	}

	/** Call from server to open the trait roll screen for the player. */
	public static void sendTo(ServerPlayer player) {
		// Unlike the Grimoire packet, a call made before channel setup is dropped silently,
		// without telling the player.
		if (CHANNEL == null) return;
		CHANNEL.sendTo(new TraitRollPacket(), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
	}
}
