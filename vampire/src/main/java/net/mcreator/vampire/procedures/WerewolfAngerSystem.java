/*
 * Tracks when each werewolf player's anger ends and mirrors it as a boolean flag that clients can
 * read. A hurt event calls provoke for both sides, and provoke stores a deadline only for players
 * with the lycanthropy advancement. Each server player tick turns that deadline into the flag,
 * writes it only when it changes, and sends an AngerPacket to the player and everyone tracking
 * them. StartTracking sends the current flag to a newly arriving observer. The same channel
 * carries EyeSettingPacket, which stores the customization screen's eye settings on the server.
 */
package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.VampireEyeRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Werewolf anger: a werewolf who hurts, or is hurt by, a living thing is angry for ANGER_TICKS.
 * The server keeps persistentData vampire:angerActive and copies every change into the
 * clients' copy of that player, where VampireEyeRenderer shows the werewolf eyes while it is set.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfAngerSystem {
	/**
	 * Used as the version and as the check on both sides, so a client and server with different
	 * strings will not use the channel.
	 */
	private static final String PROTOCOL = "1";
	/**
	 * Stays null until common setup, so every sender checks it first; changes before then are not
	 * synced.
	 */
	public static SimpleChannel CHANNEL = null;

	private static final ResourceLocation LYCANTHROPY = new ResourceLocation("vampire", "lycanthropy");
	private static final String NBT_ANGER = "vampire:angerActive";
	/** 200 ticks: ten seconds after the last blow. */
	private static final int ANGER_TICKS = 200;
	/**
	 * Player id to deadline, held in memory only; the entry is dropped once the flag is cleared.
	 */
	private static final Map<UUID, Integer> angryUntil = new HashMap<>();

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "werewolf_anger"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
			// Message ids 0 and 1 must be registered the same way on client and server.
			CHANNEL.registerMessage(0, EyeSettingPacket.class, EyeSettingPacket::encode, EyeSettingPacket::decode, EyeSettingPacket::handle);
			CHANNEL.registerMessage(1, AngerPacket.class, AngerPacket::encode, AngerPacket::decode, AngerPacket::handle);
		}
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		Entity attacker = event.getSource().m_7639_();
		// Anything that is not a LivingEntity (null included) returns here, so such damage never
		// angers anyone.
		if (!(attacker instanceof LivingEntity))
			return;
		// Both the victim and the attacker are passed; non-players and players without lycanthropy
		// are ignored, so mob fights do nothing.
		provoke(event.getEntity());
		provoke(attacker);
	}

	private static void provoke(Entity entity) {
		// Each hit moves the deadline to the current m_129921_ value plus ANGER_TICKS; for example
		// 1000 gives 1200, so repeated blows extend the anger.
		if (entity instanceof ServerPlayer p && WerewolfVenomSystem.hasAdvancement(p, LYCANTHROPY))
			angryUntil.put(p.m_20148_(), p.m_20194_().m_129921_() + ANGER_TICKS);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p))
			return;
		// A missing entry counts as deadline 0. With deadline 1200, a value of 1199 gives angry
		// and 1200 gives calm.
		boolean angry = angryUntil.getOrDefault(p.m_20148_(), 0) > p.m_20194_().m_129921_();
		// A flag saved as true when the player logged out is cleared on the first tick.
		if (angry == p.getPersistentData().m_128471_(NBT_ANGER))
			return;
		// Returning early above means the flag is written and a packet is sent only on a change,
		// not on every tick.
		p.getPersistentData().m_128379_(NBT_ANGER, angry);
		if (!angry)
			angryUntil.remove(p.m_20148_());
		if (CHANNEL != null)
			CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new AngerPacket(p.m_19879_(), angry));
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		// Needed because the tick handler only sends on changes, so an observer arriving later
		// would otherwise miss the current state.
		if (CHANNEL != null && event.getTarget() instanceof ServerPlayer p && event.getEntity() instanceof ServerPlayer observer)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), new AngerPacket(p.m_19879_(), p.getPersistentData().m_128471_(NBT_ANGER)));
	}

	/** Client→server: the werewolf eye settings from the customization screen. */
	public static class EyeSettingPacket {
		final boolean eyeActive;
		final int eyeVariant;
		final int eyeScale;
		final String textureVariant;

		public EyeSettingPacket(boolean eyeActive, int eyeVariant, int eyeScale, String textureVariant) {
			this.eyeActive = eyeActive;
			this.eyeVariant = eyeVariant;
			this.eyeScale = eyeScale;
			this.textureVariant = textureVariant;
		}

		static void encode(EyeSettingPacket m, FriendlyByteBuf buf) {
			buf.writeBoolean(m.eyeActive);
			// Written in the same order that decode reads them back.
			buf.m_130130_(m.eyeVariant);
			buf.m_130130_(m.eyeScale);
			buf.m_130070_(m.textureVariant);
		}

		static EyeSettingPacket decode(FriendlyByteBuf buf) {
			return new EyeSettingPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130277_());
		}

		static void handle(EyeSettingPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer sender = ctx.get().getSender();
				if (sender == null)
					return;
				// The server keeps each setting under the key the screen reads it from.
				CompoundTag d = sender.getPersistentData();
				d.m_128379_("vampire:eyeActive", m.eyeActive);
				d.m_128405_("vampire:eyeVariant", m.eyeVariant);
				// An out-of-range index leaves eyeSize unchanged, while the other three settings
				// are still written.
				if (m.eyeScale >= 0 && m.eyeScale < VampireEyeRenderer.EYE_SIZES.length)
					d.m_128359_("vampire:eyeSize", VampireEyeRenderer.EYE_SIZES[m.eyeScale]);
				d.m_128359_("vampire:wolfVariant", m.textureVariant);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/** Server→client: a player's anger flag. */
	public static class AngerPacket {
		final int entityId;
		final boolean angry;

		public AngerPacket(int entityId, boolean angry) {
			this.entityId = entityId;
			this.angry = angry;
		}

		static void encode(AngerPacket m, FriendlyByteBuf buf) {
			buf.m_130130_(m.entityId);
			buf.writeBoolean(m.angry);
		}

		static AngerPacket decode(FriendlyByteBuf buf) {
			return new AngerPacket(buf.m_130242_(), buf.readBoolean());
		}

		static void handle(AngerPacket m, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			context.enqueueWork(() -> {
				// Only a packet headed to the client reaches handleClient.
				if (context.getDirection() == NetworkDirection.PLAY_TO_CLIENT)
					handleClient(m);
			});
			context.setPacketHandled(true);
		}

		@OnlyIn(Dist.CLIENT)
		private static void handleClient(AngerPacket m) {
			Minecraft mc = Minecraft.m_91087_();
			// With no client world, or no entity with that id, the packet is dropped.
			Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(m.entityId);
			if (entity != null)
				entity.getPersistentData().m_128379_(NBT_ANGER, m.angry);
		}
	}
}
