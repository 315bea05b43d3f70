/*
 * Carries siphon key state between client and server on its own SimpleChannel. On every client
 * tick the two key mappings are read, and a HeldPacket is sent only when one of them changes. The
 * server passes that packet to SiphonerSystem. broadcastSiphonState and broadcastSelfSiphonState
 * send a StatePacket to every client, which then adds or removes the player's UUID in SIPHONING or
 * SELF_SIPHONING. CHANNEL stays null until common setup runs, so the tick handler and both
 * broadcasts do nothing before that.
 */
package net.mcreator.vampire.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.vampire.eventhandlers.SiphonerSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Hold to siphon a target, or to siphon yourself. The server is told each time a key goes down or
 * up (SiphonerSystem.setSiphonHeld / setSelfSiphonHeld) and tells every client who is siphoning.
 */
public class SiphonerKeybind {

	// Default bind: ` — hold to siphon the target; self-siphon starts unbound
	public static KeyMapping SIPHON = new KeyMapping("key.vampire.siphon", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_GRAVE_ACCENT, "key.categories.vampire");
	/**
	 * GLFW_KEY_UNKNOWN leaves self-siphon unbound until the player assigns a key in the controls.
	 */
	public static KeyMapping SELF_SIPHON = new KeyMapping("key.vampire.self_siphon", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, "key.categories.vampire");

	private static final String PROTOCOL = "1";
	private static SimpleChannel CHANNEL = null;

	// Last states sent, so a packet goes out only on a change.
	private static boolean siphonSent = false;
	private static boolean selfSent = false;

	/** Client side: the players the server says are siphoning a target, or themselves. */
	public static final Set<UUID> SIPHONING = new HashSet<>();
	public static final Set<UUID> SELF_SIPHONING = new HashSet<>();

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModBusEvents {
		@SubscribeEvent
		public static void commonSetup(FMLCommonSetupEvent event) {
			// The client and the server must both report "1"; the equals checks reject a side
			// whose protocol string differs.
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "siphon_key"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
			// 0 and 1 are the message discriminators, so both sides must register the same IDs for
			// the same classes.
			CHANNEL.registerMessage(0, HeldPacket.class, HeldPacket::encode, HeldPacket::new, HeldPacket::handle);
			CHANNEL.registerMessage(1, StatePacket.class, StatePacket::encode, StatePacket::new, StatePacket::handle);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class KeyEvents {
		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			event.register(SIPHON);
			event.register(SELF_SIPHON);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onKey(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END) return;
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || CHANNEL == null) return;

			// Both keys read as released whenever mc.f_91080_ is non-null. If it becomes non-null
			// while a key is held, the change sends held=false.
			boolean siphon = mc.f_91080_ == null && SIPHON.m_90857_();
			boolean self = mc.f_91080_ == null && SELF_SIPHON.m_90857_();
			if (siphon != siphonSent) {
				siphonSent = siphon;
				// self=false marks the target siphon; the self-siphon packet below sends true.
				CHANNEL.sendToServer(new HeldPacket(false, siphon));
			}
			if (self != selfSent) {
				selfSent = self;
				CHANNEL.sendToServer(new HeldPacket(true, self));
			}
		}
	}

	public static void broadcastSiphonState(UUID player, boolean held) {
		// PacketDistributor.ALL reaches every connected player, not just those nearby.
		if (CHANNEL != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new StatePacket(player, false, held));
	}

	public static void broadcastSelfSiphonState(UUID player, boolean held) {
		if (CHANNEL != null) CHANNEL.send(PacketDistributor.ALL.noArg(), new StatePacket(player, true, held));
	}

	/** Client → Server: a siphon key went down or up. */
	public static class HeldPacket {
		private final boolean self;
		private final boolean held;

		public HeldPacket(boolean self, boolean held) {
			this.self = self;
			this.held = held;
		}

		public HeldPacket(FriendlyByteBuf buf) {
			// Java evaluates arguments left to right, so the two booleans are read in the order
			// encode wrote them: self, then held.
			this(buf.readBoolean(), buf.readBoolean());
		}

		public static void encode(HeldPacket pkt, FriendlyByteBuf buf) {
			buf.writeBoolean(pkt.self);
			buf.writeBoolean(pkt.held);
		}

		public static void handle(HeldPacket pkt, Supplier<NetworkEvent.Context> ctx) {
			// The sender is fetched before the work is queued. The lambda drops the packet if
			// there is no sender, as when no player is attached.
			ServerPlayer sender = ctx.get().getSender();
			ctx.get().enqueueWork(() -> {
				if (sender == null) return;
				if (pkt.self) SiphonerSystem.setSelfSiphonHeld(sender, pkt.held);
				else SiphonerSystem.setSiphonHeld(sender, pkt.held);
			});
			// Marked handled at once; the SiphonerSystem call runs later on the main thread.
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server → every client: a player started or stopped siphoning. */
	public static class StatePacket {
		private final UUID player;
		private final boolean self;
		private final boolean held;

		public StatePacket(UUID player, boolean self, boolean held) {
			this.player = player;
			this.self = self;
			this.held = held;
		}

		public StatePacket(FriendlyByteBuf buf) {
			// Reads the UUID first, then self and held, mirroring encode below.
			this(buf.m_130259_(), buf.readBoolean(), buf.readBoolean());
		}

		public static void encode(StatePacket pkt, FriendlyByteBuf buf) {
			buf.m_130077_(pkt.player);
			buf.writeBoolean(pkt.self);
			buf.writeBoolean(pkt.held);
		}

		public static void handle(StatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
			// DistExecutor runs the set update only on a physical client; on a dedicated server
			// the queued work does nothing.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				// The self flag picks the set, and held picks add or remove. A repeated add or
				// remove leaves the set unchanged.
				Set<UUID> set = pkt.self ? SELF_SIPHONING : SIPHONING;
				if (pkt.held) set.add(pkt.player);
				else set.remove(pkt.player);
			}));
			ctx.get().setPacketHandled(true);
		}
	}
}
