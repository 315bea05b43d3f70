package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.procedures.NaturesRejectSystem;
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
 * Client → Server: the player rolled in the Book of Fates (TraitRollScreen). The server rolls the
 * birth trait; performRoll ignores an answer that no roll packet asked for.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class TraitRollAnswerPacket {
	private static final String PROTOCOL = "1";
	private static SimpleChannel CHANNEL = null;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "trait_roll_answer"), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));
		CHANNEL.registerMessage(0, TraitRollAnswerPacket.class, TraitRollAnswerPacket::encode, TraitRollAnswerPacket::decode, TraitRollAnswerPacket::handle);
	}

	/** The answer carries no data; its arrival is the roll. */
	private static void encode(TraitRollAnswerPacket pkt, FriendlyByteBuf buf) {}
	private static TraitRollAnswerPacket decode(FriendlyByteBuf buf) { return new TraitRollAnswerPacket(); }

	private static void handle(TraitRollAnswerPacket pkt, Supplier<NetworkEvent.Context> ctx) {
		ServerPlayer sender = ctx.get().getSender();
		// The roll packet does not say whether it was a first roll or a reroll, so the answer
		// cannot either.
		ctx.get().enqueueWork(() -> {
			if (sender != null) NaturesRejectSystem.performRoll(sender, false);
		});
		ctx.get().setPacketHandled(true);
	}

	public static void sendToServer() {
		if (CHANNEL == null) return;
		CHANNEL.sendToServer(new TraitRollAnswerPacket());
	}
}
