/*
 * Opens the Grimoire screen on one player's client with a snapshot of that player's magic state.
 * On the server, sendTo reads the player's capability variables, bound and last-cast spells, and
 * six advancement flags, then sends them to that player. On the client, handle queues the work and
 * passes the same values to GrimoireClient.open. The channel is created in onCommonSetup, so
 * sendTo cannot deliver anything before that event. encode and decode must keep the same field
 * order.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.GrimoireClient;
import net.mcreator.vampire.eventhandlers.SpellChatSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class GrimoirePacket {
	/**
	 * Both acceptance predicates in onCommonSetup accept only this exact string, so a peer using
	 * any other value fails the channel check.
	 */
	private static final String PROTOCOL = "1";
	/**
	 * Stays null until onCommonSetup runs, and sendTo tests for null before using it.
	 */
	private static SimpleChannel CHANNEL = null;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "grimoire_open"), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));
		// Discriminator 0 is the only message registered on this channel.
		CHANNEL.registerMessage(0, GrimoirePacket.class, GrimoirePacket::encode, GrimoirePacket::decode, GrimoirePacket::handle);
	}

	private final int witchLevel;
	private final double magicBar;
	private final double magicBarMax;
	private final String boundSpell;
	private final String lastCastSpell;
	private final boolean isSiphoner;
	private final boolean isNaturesReject;
	private final boolean isDoppleganger;
	private final boolean isTwin;
	private final boolean hasLycanthropy;
	private final boolean hasSunwho;

	public GrimoirePacket(int witchLevel, double magicBar, double magicBarMax, String boundSpell, String lastCastSpell, boolean isSiphoner, boolean isNaturesReject, boolean isDoppleganger, boolean isTwin, boolean hasLycanthropy, boolean hasSunwho) {
		this.witchLevel = witchLevel;
		this.magicBar = magicBar;
		this.magicBarMax = magicBarMax;
		this.boundSpell = boundSpell;
		this.lastCastSpell = lastCastSpell;
		this.isSiphoner = isSiphoner;
		this.isNaturesReject = isNaturesReject;
		this.isDoppleganger = isDoppleganger;
		this.isTwin = isTwin;
		this.hasLycanthropy = hasLycanthropy;
		this.hasSunwho = hasSunwho;
	}

	/**
	 * Writes the int, then two doubles, two strings and six booleans; decode reads them back in
	 * exactly this order, so a new field must go in the same position in both methods.
	 */
	private static void encode(GrimoirePacket pkt, FriendlyByteBuf buf) {
		buf.writeInt(pkt.witchLevel);
		buf.writeDouble(pkt.magicBar);
		buf.writeDouble(pkt.magicBarMax);
		buf.m_130070_(pkt.boundSpell);
		buf.m_130070_(pkt.lastCastSpell);
		buf.writeBoolean(pkt.isSiphoner);
		buf.writeBoolean(pkt.isNaturesReject);
		buf.writeBoolean(pkt.isDoppleganger);
		buf.writeBoolean(pkt.isTwin);
		buf.writeBoolean(pkt.hasLycanthropy);
		buf.writeBoolean(pkt.hasSunwho);
	}

	private static GrimoirePacket decode(FriendlyByteBuf buf) {
		// Java evaluates arguments left to right, so the reads follow the constructor's parameter
		// order, which matches encode's write order.
		return new GrimoirePacket(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
	}

	private static void handle(GrimoirePacket pkt, Supplier<NetworkEvent.Context> ctx) {
		// enqueueWork runs the body on the main thread rather than the network thread. The nested
		// supplier keeps GrimoireClient from being touched unless the code is running on the
		// client dist.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GrimoireClient.open(pkt.witchLevel, pkt.magicBar, pkt.magicBarMax, pkt.boundSpell, pkt.lastCastSpell, pkt.isSiphoner, pkt.isNaturesReject, pkt.isDoppleganger, pkt.isTwin, pkt.hasLycanthropy, pkt.hasSunwho)));
		ctx.get().setPacketHandled(true);
	}

	/** Call from server to open the Grimoire screen for the player. */
	public static void sendTo(ServerPlayer player) {
		// Before channel setup, the player gets a chat notice and no packet is sent.
		if (CHANNEL == null) { player.m_213846_(Component.m_237113_("§cGrimoire channel not ready.")); return; }
		LazyOptional<VampireModVariables.PlayerVariables> cap = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null);
		// If the capability is absent, v is null and every value below falls back to a default.
		VampireModVariables.PlayerVariables v = cap.orElse(null);
		// The stored level is truncated to an int and raised to at least 1: 3.9 becomes 3, and 0.7
		// becomes 0 and then 1.
		int witchLevel = v != null ? Math.max(1, (int)v.witch_level) : 1;
		double magicBar = v != null ? v.magic_bar : 0;
		// A missing or non-positive max becomes 100, so with a stored 0 the client receives 100.
		double magicBarMax = v != null && v.magic_bar_max > 0 ? v.magic_bar_max : 100;
		String bound = SpellChatSystem.getBoundSpellPublic(player);
		String last = SpellChatSystem.getLastCastPublic(player);
		// Null spell names are replaced with empty strings before encoding. Each flag checks one
		// advancement id, in the same order as the constructor's boolean parameters.
		CHANNEL.sendTo(new GrimoirePacket(witchLevel, magicBar, magicBarMax,
			bound != null ? bound : "", last != null ? last : "",
			SpellChatSystem.hasAdvancementPublic(player, "vampire:siphoner"),
			SpellChatSystem.hasAdvancementPublic(player, "vampire:natures_reject"),
			SpellChatSystem.hasAdvancementPublic(player, "vampire:doppleganger"),
			SpellChatSystem.hasAdvancementPublic(player, "vampire:twin"),
			SpellChatSystem.hasAdvancementPublic(player, "vampire:lycanthropy"),
			SpellChatSystem.hasAdvancementPublic(player, "vampire:sunwho")
		), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
	}
}
