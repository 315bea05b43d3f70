/*
 * Keeps a set of per-player values in a Forge capability and mirrors them to the owning client.
 * writeNBT and readNBT are the one format used for saving, for copying across a clone and for
 * every sync packet, so a new field must be added to both. The server is the source: the client
 * copy is replaced whole whenever a sync packet arrives.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Per-player variables, attached to every player as a capability, saved with the player, copied
 * on respawn and sent to the owning client on login, respawn, dimension change and each
 * syncPlayerVariables call. The client keeps its own copy, filled only by those packets.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModVariables {
	private static final String PROTOCOL = "1";
	/**
	 * Null until the common-setup init runs; syncPlayerVariables sends nothing while it is null.
	 */
	private static SimpleChannel CHANNEL = null;
	/**
	 * Resolved from the PlayerVariables type token; the instance is only usable after the
	 * RegisterCapabilitiesEvent init below has registered that type.
	 */
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "player_variables"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
		CHANNEL.registerMessage(0, PlayerVariablesSyncMessage.class, PlayerVariablesSyncMessage::buffer, PlayerVariablesSyncMessage::new, PlayerVariablesSyncMessage::handler);
	}

	@SubscribeEvent
	public static void init(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	/**
	 * This annotation names no bus, so these handlers are on the Forge event bus, unlike the outer
	 * class, which is on the mod bus.
	 */
	@Mod.EventBusSubscriber(modid = "vampire")
	public static class EventBusVariableHandlers {
		@SubscribeEvent
		public static void onPlayerLoggedInSyncPlayerVariables(PlayerEvent.PlayerLoggedInEvent event) {
			sync(event.getEntity());
		}

		@SubscribeEvent
		public static void onPlayerRespawnedSyncPlayerVariables(PlayerEvent.PlayerRespawnEvent event) {
			sync(event.getEntity());
		}

		@SubscribeEvent
		public static void onPlayerChangedDimensionSyncPlayerVariables(PlayerEvent.PlayerChangedDimensionEvent event) {
			sync(event.getEntity());
		}

		/**
		 * A player without the capability is skipped silently.
		 */
		private static void sync(Player player) {
			PlayerVariables vars = player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (vars != null)
				vars.syncPlayerVariables(player);
		}

		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			// The original entity's capabilities are already invalidated when Clone fires; without
			// reviveCaps the lookup below would find nothing, and the copy would be all defaults.
			event.getOriginal().reviveCaps();
			// No event type is checked, so the values are carried over after a death as well as on
			// any other clone.
			PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			// If the new entity lacks the capability, the copy goes into a throwaway object and is
			// lost.
			PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			// Round-tripping through NBT copies exactly the fields writeNBT writes.
			clone.readNBT(original.writeNBT());
			// Invalidates the original's capabilities again once the copy is taken.
			event.getOriginal().invalidateCaps();
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire")
	private static class PlayerVariablesProvider implements ICapabilitySerializable<CompoundTag> {
		@SubscribeEvent
		public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
			// Only players get the capability; every other entity stays without it.
			if (event.getObject() instanceof Player)
				event.addCapability(new ResourceLocation("vampire", "player_variables"), new PlayerVariablesProvider());
		}

		private final PlayerVariables playerVariables = new PlayerVariables();
		/**
		 * Every lookup hands out the same PlayerVariables object, so changes through any caller
		 * are seen by all.
		 */
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			// Any other capability gives empty; the side argument is ignored.
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public CompoundTag serializeNBT() {
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(CompoundTag nbt) {
			playerVariables.readNBT(nbt);
		}
	}

	/**
	 * Every field starts at 0, false or an empty string, which is also what a fresh player and a
	 * missing save key read as.
	 */
	public static class PlayerVariables {
		public double magic_bar = 0;
		/** 0 means not rolled yet. */
		public double magic_bar_max = 0;
		public double blood = 0;
		public double max_blood = 0;
		public double vampire_level = 0;
		public boolean in_limbo = false;
		public boolean is_original_vampire = false;
		/** Game tick at which vampire blood was drunk; 0 means none. */
		public double blood_consumed_time = 0;
		public boolean blood_surge_used = false;
		/** 0 traditional, 1 ancestral, 2 dark. */
		public double magic_type = 0;
		/**
		 * Read back as an int by CandleRitualSystem, which only ever stores whole levels from 1 to
		 * 10.
		 */
		public double witch_level = 0;
		public double spirit_count = 0;
		public String wheel_binds = "";

		/**
		 * Sends only when called with a ServerPlayer and after the channel exists; on the client
		 * the call does nothing. The PLAYER target delivers only to that one player.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof ServerPlayer serverPlayer && CHANNEL != null)
				CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this));
		}

		/**
		 * Each field is stored under its own name as the key; readNBT must use the same keys.
		 */
		public CompoundTag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128347_("magic_bar", magic_bar);
			nbt.m_128347_("magic_bar_max", magic_bar_max);
			nbt.m_128347_("blood", blood);
			nbt.m_128347_("max_blood", max_blood);
			nbt.m_128347_("vampire_level", vampire_level);
			nbt.m_128379_("in_limbo", in_limbo);
			nbt.m_128379_("is_original_vampire", is_original_vampire);
			nbt.m_128347_("blood_consumed_time", blood_consumed_time);
			nbt.m_128379_("blood_surge_used", blood_surge_used);
			nbt.m_128347_("magic_type", magic_type);
			nbt.m_128347_("witch_level", witch_level);
			nbt.m_128347_("spirit_count", spirit_count);
			nbt.m_128359_("wheel_binds", wheel_binds);
			return nbt;
		}

		/**
		 * A key absent from the tag reads as 0, false or an empty string, so an older save without
		 * some field loads that field at its default.
		 */
		public void readNBT(CompoundTag nbt) {
			magic_bar = nbt.m_128459_("magic_bar");
			magic_bar_max = nbt.m_128459_("magic_bar_max");
			blood = nbt.m_128459_("blood");
			max_blood = nbt.m_128459_("max_blood");
			vampire_level = nbt.m_128459_("vampire_level");
			in_limbo = nbt.m_128471_("in_limbo");
			is_original_vampire = nbt.m_128471_("is_original_vampire");
			blood_consumed_time = nbt.m_128459_("blood_consumed_time");
			blood_surge_used = nbt.m_128471_("blood_surge_used");
			magic_type = nbt.m_128459_("magic_type");
			witch_level = nbt.m_128459_("witch_level");
			spirit_count = nbt.m_128459_("spirit_count");
			wheel_binds = nbt.m_128461_("wheel_binds");
		}
	}

	/**
	 * Holds an NBT snapshot taken when the message is built, so changes made after construction
	 * are not part of the packet.
	 */
	public static class PlayerVariablesSyncMessage {
		private final CompoundTag data;

		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			// The decoding constructor that registerMessage uses; it reads the tag that buffer
			// wrote.
			this.data = buffer.m_130260_();
		}

		public PlayerVariablesSyncMessage(PlayerVariables data) {
			this.data = data.writeNBT();
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_(message.data);
		}

		/**
		 * Runs on the receiving side; the capability is written on the main thread through
		 * enqueueWork.
		 */
		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				// A copy received on the server, or while f_91074_ is null, is dropped rather than
				// kept for later; the next sync carries the full state again.
				if (!context.getDirection().getReceptionSide().isServer() && Minecraft.m_91087_().f_91074_ != null)
					Minecraft.m_91087_().f_91074_.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.readNBT(message.data));
			});
			context.setPacketHandled(true);
		}
	}
}
