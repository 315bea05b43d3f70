/*
 * Carries five blood HUD values from server to client on a channel of its own. sendTo builds a
 * packet. encode and decode write and read the values in one fixed order. handle passes the
 * decoded packet to BloodHudOverlay.update on the client's main thread.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.BloodHudOverlay;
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

/**
 * Server → Client: the player's blood values for the blood HUD.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BloodHudPacket {

	private static final String PROTOCOL = "1";
	/**
	 * Stays null until onCommonSetup runs; sendTo depends on this to skip early calls.
	 */
	private static SimpleChannel CHANNEL = null;

	public final double blood;
	public final double maxBlood;
	public final boolean bloodless;
	public final double level;
	public final boolean vampire;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// Both accepted-version checks compare against "1", so a peer reporting any other protocol
		// string is refused on this channel.
		CHANNEL = NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "blood_hud"),
				() -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
		// Id 0 only has to be unique within this channel, because each packet class here registers
		// its own channel.
		CHANNEL.registerMessage(0,
				BloodHudPacket.class,
				BloodHudPacket::encode,
				BloodHudPacket::decode,
				BloodHudPacket::handle);
	}

	public BloodHudPacket(double blood, double maxBlood, boolean bloodless, double level, boolean vampire) {
		this.blood = blood;
		this.maxBlood = maxBlood;
		this.bloodless = bloodless;
		this.level = level;
		this.vampire = vampire;
	}

	private static void encode(BloodHudPacket pkt, FriendlyByteBuf buf) {
		buf.writeDouble(pkt.blood);
		buf.writeDouble(pkt.maxBlood);
		buf.writeBoolean(pkt.bloodless);
		buf.writeDouble(pkt.level);
		buf.writeBoolean(pkt.vampire);
	}

	/**
	 * Reads in exactly the order encode writes (double, double, boolean, double, boolean);
	 * changing one without the other shifts every later field.
	 */
	private static BloodHudPacket decode(FriendlyByteBuf buf) {
		return new BloodHudPacket(buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readDouble(), buf.readBoolean());
	}

	private static void handle(BloodHudPacket pkt, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().setPacketHandled(true);
		// enqueueWork moves the update onto the main thread, and DistExecutor keeps the
		// client-only overlay class from being loaded on a dedicated server.
		ctx.get().enqueueWork(() ->
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BloodHudOverlay.update(pkt)));
	}

	public static void sendTo(ServerPlayer player, double blood, double maxBlood, boolean bloodless, double level, boolean vampire) {
		// Returns without sending if called before onCommonSetup has created the channel.
		if (CHANNEL == null) return;
		CHANNEL.sendTo(new BloodHudPacket(blood, maxBlood, bloodless, level, vampire),
				player.f_8906_.f_9742_,
				NetworkDirection.PLAY_TO_CLIENT);
	}
}
