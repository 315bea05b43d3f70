package net.mcreator.vampire.eventhandlers;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Traveler's Possession (Corpus Alienum): players holding the {@code vampire:traveler} advancement can
 * send their soul into a nearby body and steer it.
 *
 * <p>While possessing, the caster is a spectator and a hidden, invulnerable villager stands in for the
 * dormant body; clients draw a {@link RemotePlayer} in its place. The caster's movement keys and mouse
 * clicks are relayed to the server, which drives the possessed body directly.
 *
 * Triggered by chat words via {@link ServerChatEvent} or by the spell wheel.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class TravelerPossessionSystem {
	// Chat words / trigger phrases
	private static final Set<String> CAST_ALIASES = Set.of("corpus alienum", "body swap", "possess", "take control");
	/**
	 * These are matched against the whole lowercased, trimmed chat message, so every entry must
	 * stay lowercase.
	 */
	private static final Set<String> RELEASE_ALIASES = Set.of("redire ad corpus", "return to body", "release body", "come back");

	// Tunables
	private static final double POSSESS_RANGE = 12.0;
	private static final int POSSESS_COOLDOWN_SECONDS = 30;
	/** Max uninterrupted possession duration (ms). */
	private static final long POSSESS_MAX_DURATION_MS = 5 * 60 * 1000L;
	/** Warn the player N ms before auto-expiry. */
	private static final long POSSESS_WARNING_MS = 15_000L;
	/** Horizontal speed of the possessed body under WASD input. */
	private static final double POSSESSED_MOVE_SPEED = 0.22;
	/**
	 * Velocities are in blocks per tick; see the vertical step in applyPuppetPhysics for the
	 * worked numbers.
	 */
	private static final double POSSESSED_JUMP_VELOCITY = 0.42;
	private static final double GRAVITY = 0.08;
	private static final double AIR_DRAG = 0.98;
	/** Scale for the walk animation speed. */
	private static final float WALK_ANIM_SPEED_SCALE = 6.0f;
	private static final float WALK_ANIM_DAMPING = 0.4f;
	/** Creeper ignition delay (ms). */
	private static final long CREEPER_SWELL_DURATION_MS = 1_500L;
	/** Spider climb speed against walls. */
	private static final double SPIDER_CLIMB_SPEED = 0.2;
	/** Fly vertical speed, applied when spacebar/shift is held while flying. */
	private static final double FLY_VERTICAL_SPEED = 0.2;
	/** Water-swim vertical speed, applied when spacebar/shift is held while swimming. */
	private static final double SWIM_VERTICAL_SPEED = 0.18;

	/** Bump whenever the possession payload layout changes; mismatched clients are refused. */
	private static final String POSSESSION_PROTOCOL = "2";

	// Network channel (server<->client for possession state)
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("vampire", "possession"),
		() -> POSSESSION_PROTOCOL,
		POSSESSION_PROTOCOL::equals,
		POSSESSION_PROTOCOL::equals
	);
	static {
		// Phantom hitboxes are shared — sent to the caster and nearby clients on possess.
		CHANNEL.registerMessage(0, SpawnDormantPhantomPacket.class, SpawnDormantPhantomPacket::encode, SpawnDormantPhantomPacket::decode, SpawnDormantPhantomPacket::handle);
		// Discriminators 0 to 6 identify each message on the wire. Changing them, or any payload
		// layout, needs a POSSESSION_PROTOCOL bump so that mismatched clients are refused.
		CHANNEL.registerMessage(1, RemoveDormantPhantomPacket.class, RemoveDormantPhantomPacket::encode, RemoveDormantPhantomPacket::decode, RemoveDormantPhantomPacket::handle);
		// Input relay (client to server)
		CHANNEL.registerMessage(2, PossessionInputPacket.class, PossessionInputPacket::encode, PossessionInputPacket::decode, PossessionInputPacket::handle);
		CHANNEL.registerMessage(3, PossessionAttackPacket.class, PossessionAttackPacket::encode, PossessionAttackPacket::decode, PossessionAttackPacket::handle);
		CHANNEL.registerMessage(4, PossessionUsePacket.class, PossessionUsePacket::encode, PossessionUsePacket::decode, PossessionUsePacket::handle);
		// Possession state signal (server to client)
		CHANNEL.registerMessage(5, PossessionActivePacket.class, PossessionActivePacket::encode, PossessionActivePacket::decode, PossessionActivePacket::handle);
		// Traveler advancement flag (server to client)
		CHANNEL.registerMessage(6, TravelerFlagPacket.class, TravelerFlagPacket::encode, TravelerFlagPacket::decode, TravelerFlagPacket::handle);
	}

	/**
	 * A one-boolean server-to-client message, sent on the first sync after login and afterwards
	 * only when the advancement state changes.
	 */
	public static class TravelerFlagPacket {
		public final boolean isTraveler;
		public TravelerFlagPacket(boolean isTraveler) { this.isTraveler = isTraveler; }

		public static void encode(TravelerFlagPacket packet, FriendlyByteBuf buf) {
			buf.writeBoolean(packet.isTraveler);
		}
		public static TravelerFlagPacket decode(FriendlyByteBuf buf) {
			return new TravelerFlagPacket(buf.readBoolean());
		}
		public static void handle(TravelerFlagPacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> ClientTravelerFlag.isTraveler = packet.isTraveler);
			ctx.get().setPacketHandled(true);
		}
	}

	@OnlyIn(Dist.CLIENT)
	public static final class ClientTravelerFlag {
		/**
		 * Starts false and stays false until the first sync, which comes on a player tick
		 * divisible by 20.
		 */
		public static volatile boolean isTraveler = false;
	}

	/**
	 * Fields are written and read in the same order, and the 32 given for the name appears on both
	 * sides; encode and decode must change together.
	 */
	public static class SpawnDormantPhantomPacket {
		public final UUID ownerUUID;
		public final String ownerName;
		public final UUID hitboxUUID;
		public final double x, y, z;
		public final float yaw;

		public SpawnDormantPhantomPacket(UUID ownerUUID, String ownerName, UUID hitboxUUID, double x, double y, double z, float yaw) {
			this.ownerUUID = ownerUUID;
			this.ownerName = ownerName;
			this.hitboxUUID = hitboxUUID;
			this.x = x;
			this.y = y;
			this.z = z;
			this.yaw = yaw;
		}

		public static void encode(SpawnDormantPhantomPacket packet, FriendlyByteBuf buf) {
			buf.m_130077_(packet.ownerUUID);
			buf.m_130072_(packet.ownerName, 32);
			buf.m_130077_(packet.hitboxUUID);
			buf.writeDouble(packet.x);
			buf.writeDouble(packet.y);
			buf.writeDouble(packet.z);
			buf.writeFloat(packet.yaw);
		}

		public static SpawnDormantPhantomPacket decode(FriendlyByteBuf buf) {
			return new SpawnDormantPhantomPacket(buf.m_130259_(), buf.m_130136_(32), buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
		}

		/**
		 * enqueueWork runs the body on the client's main thread, so the store's plain HashMap and
		 * HashSet are touched from that thread only.
		 */
		public static void handle(SpawnDormantPhantomPacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DormantPhantomClientStore.spawn(packet));
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * Carries both UUIDs, so the client drops the phantom by owner and stops hiding the hitbox by
	 * its own id.
	 */
	public static class RemoveDormantPhantomPacket {
		public final UUID ownerUUID;
		public final UUID hitboxUUID;

		public RemoveDormantPhantomPacket(UUID ownerUUID, UUID hitboxUUID) {
			this.ownerUUID = ownerUUID;
			this.hitboxUUID = hitboxUUID;
		}

		public static void encode(RemoveDormantPhantomPacket packet, FriendlyByteBuf buf) {
			buf.m_130077_(packet.ownerUUID);
			buf.m_130077_(packet.hitboxUUID);
		}

		public static RemoveDormantPhantomPacket decode(FriendlyByteBuf buf) {
			return new RemoveDormantPhantomPacket(buf.m_130259_(), buf.m_130259_());
		}

		public static void handle(RemoveDormantPhantomPacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DormantPhantomClientStore.remove(packet.ownerUUID, packet.hitboxUUID));
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * Sent client-to-server every tick while possessing; forward and strafe arrive as -1, 0 or 1
	 * from the relay.
	 */
	public static class PossessionInputPacket {
		public final float forward, strafe;
		public final boolean jumping, sneaking;

		public PossessionInputPacket(float forward, float strafe, boolean jumping, boolean sneaking) {
			this.forward = forward;
			this.strafe = strafe;
			this.jumping = jumping;
			this.sneaking = sneaking;
		}

		public static void encode(PossessionInputPacket packet, FriendlyByteBuf buf) {
			buf.writeFloat(packet.forward);
			buf.writeFloat(packet.strafe);
			buf.writeBoolean(packet.jumping);
			buf.writeBoolean(packet.sneaking);
		}

		public static PossessionInputPacket decode(FriendlyByteBuf buf) {
			return new PossessionInputPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean());
		}

		/**
		 * The work is enqueued onto the server thread, so the plain HashMaps are read and written
		 * only there, as in the tick and event handlers.
		 */
		public static void handle(PossessionInputPacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player == null)
					return;
				// Input from a player who is not possessing is dropped, so latestInput gains no
				// entry outside a possession.
				if (!activeByCaster.containsKey(player.m_20148_()))
					return;
				// Non-finite axes are dropped, so NaN or infinity never reaches the velocity math.
				// Finite values are not clamped; applyPuppetPhysics only rescales vectors longer
				// than 1.
				if (!Float.isFinite(packet.forward) || !Float.isFinite(packet.strafe))
					return;
				// The booleans are packed as 1.0 or 0.0 into slots 2 and 3, and applyPuppetPhysics
				// reads them back with a 0.5 threshold. Only the latest packet per caster is kept.
				latestInput.put(player.m_20148_(), new float[] {packet.forward, packet.strafe, packet.jumping ? 1.0f : 0.0f, packet.sneaking ? 1.0f : 0.0f});
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * true starts and false stops the input relay on the receiving client.
	 */
	public static class PossessionActivePacket {
		public final boolean active;

		public PossessionActivePacket(boolean active) {
			this.active = active;
		}

		public static void encode(PossessionActivePacket packet, FriendlyByteBuf buf) {
			buf.writeBoolean(packet.active);
		}

		public static PossessionActivePacket decode(FriendlyByteBuf buf) {
			return new PossessionActivePacket(buf.readBoolean());
		}

		public static void handle(PossessionActivePacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> ClientInputRelay.possessing = packet.active);
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * The payload is empty; the sender's identity alone selects the link and the body.
	 */
	public static class PossessionAttackPacket {
		public static void encode(PossessionAttackPacket packet, FriendlyByteBuf buf) {
		}

		public static PossessionAttackPacket decode(FriendlyByteBuf buf) {
			return new PossessionAttackPacket();
		}

		public static void handle(PossessionAttackPacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player == null)
					return;
				PossessionLink link = activeByCaster.get(player.m_20148_());
				if (link == null)
					return;
				// The body is looked up in the level stored at cast time; if it is not found
				// there, the attack is ignored.
				Entity found = link.dormantLevel.m_8791_(link.targetUUID );
				if (found instanceof LivingEntity target) {
					performPuppetAttack(target, link);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}

	public static class PossessionUsePacket {
		public static void encode(PossessionUsePacket packet, FriendlyByteBuf buf) {
		}

		public static PossessionUsePacket decode(FriendlyByteBuf buf) {
			return new PossessionUsePacket();
		}

		public static void handle(PossessionUsePacket packet, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player == null)
					return;
				PossessionLink link = activeByCaster.get(player.m_20148_());
				if (link == null)
					return;
				Entity found = link.dormantLevel.m_8791_(link.targetUUID );
				if (found instanceof LivingEntity target) {
					performPuppetUse(target, player);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/**
	 * Client-side input relay — reads key states every client tick while possessing and forwards
	 * them to the server via CHANNEL.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientInputRelay {
		/** Set by {@link PossessionActivePacket} while the local player is possessing a body. */
		static volatile boolean possessing = false;
		private static boolean prevAttackDown = false;
		private static boolean prevUseDown = false;

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END)
				return;
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || mc.f_91073_ == null)
				return;
			if (!possessing) {
				// Reset edge-detection so a toggle drops instantly
				prevAttackDown = false;
				prevUseDown = false;
				return;
			}
			// Forward WASD + Jump + Sneak
			float forward = 0, strafe = 0;
			if (mc.f_91066_.f_92085_.m_90857_())
				forward += 1;
			if (mc.f_91066_.f_92087_.m_90857_())
				forward -= 1;
			if (mc.f_91066_.f_92086_.m_90857_())
				strafe += 1;
			if (mc.f_91066_.f_92088_.m_90857_())
				strafe -= 1;
			boolean jumping = mc.f_91066_.f_92089_.m_90857_();
			boolean sneaking = mc.f_91066_.f_92090_.m_90857_();
			// This is sent every client tick while possessing, even with no keys held, because the
			// server keeps only the last value. Releasing all keys has to reach it as zeros, or
			// the body would keep walking.
			CHANNEL.sendToServer(new PossessionInputPacket(forward, strafe, jumping, sneaking));
			// Rising edge on left-click - forward an attack
			boolean attackDown = mc.f_91066_.f_92096_.m_90857_();
			// Only the press edge sends a packet, so holding the button gives one attack, not one
			// per tick.
			if (attackDown && !prevAttackDown)
				CHANNEL.sendToServer(new PossessionAttackPacket());
			prevAttackDown = attackDown;
			// Rising edge on right-click - forward an interact/use
			boolean useDown = mc.f_91066_.f_92095_.m_90857_();
			if (useDown && !prevUseDown)
				CHANNEL.sendToServer(new PossessionUsePacket());
			prevUseDown = useDown;
		}
	}

	/**
	 * A client-only store: phantoms keyed by owner UUID, plus the hitbox UUIDs whose render is
	 * cancelled. Nothing here persists.
	 */
	@OnlyIn(Dist.CLIENT)
	public static final class DormantPhantomClientStore {
		private static final Map<UUID, RemotePlayer> phantoms = new HashMap<>();
		private static final Set<UUID> hiddenHitboxes = new HashSet<>();
		/**
		 * Client-made phantoms take ids counting down from -200001. This keeps them negative,
		 * apart from the positive ids the server assigns to real entities.
		 */
		private static final AtomicInteger ID_COUNTER = new AtomicInteger(-200000);

		static void spawn(SpawnDormantPhantomPacket pkt) {
			Minecraft mc = Minecraft.m_91087_();
			ClientLevel level = mc.f_91073_;
			if (level == null)
				return;
			// Replaces any phantom this owner already has, which keeps one phantom per owner when
			// the spawn packet is received more than once.
			remove(pkt.ownerUUID, pkt.hitboxUUID);
			GameProfile profile = new GameProfile(pkt.ownerUUID, pkt.ownerName);
			RemotePlayer phantom = new RemotePlayer(level, profile);
			phantom.m_20234_(ID_COUNTER.decrementAndGet());
			phantom.m_7678_(pkt.x, pkt.y, pkt.z, pkt.yaw, 0.0f);
			phantom.f_20883_ = pkt.yaw;
			phantom.f_20884_ = pkt.yaw;
			phantom.f_20885_ = pkt.yaw;
			phantom.f_20886_ = pkt.yaw;
			phantom.m_6842_(false); // keep the stand-in body visible
			phantom.m_6593_(Component.m_237113_(pkt.ownerName + "'s body"));
			phantom.m_20340_(true);
			phantom.m_20242_(true);
			level.m_104630_(phantom.m_19879_(), phantom);
			phantoms.put(pkt.ownerUUID, phantom);
			hiddenHitboxes.add(pkt.hitboxUUID);
		}

		static void remove(UUID ownerUUID, UUID hitboxUUID) {
			RemotePlayer existing = phantoms.remove(ownerUUID);
			if (existing != null)
				existing.m_146870_();
			hiddenHitboxes.remove(hitboxUUID);
		}

		/**
		 * Phantoms exist only on the client, so no server packet removes them when the level goes
		 * away; unloading clears them here.
		 */
		static void clearAll() {
			for (RemotePlayer p : phantoms.values()) p.m_146870_();
			phantoms.clear();
			hiddenHitboxes.clear();
		}

		static boolean isHiddenHitbox(UUID id) {
			return hiddenHitboxes.contains(id);
		}
	}

	/**
	 * Client-side render hook — suppresses the vanilla render of the dormant hitbox villager and
	 * drops all phantoms when a client level unloads.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientRenderEvents {
		@SubscribeEvent
		public static void onLevelUnload(LevelEvent.Unload event) {
			if (event.getLevel().m_5776_())
				DormantPhantomClientStore.clearAll();
		}

		@SubscribeEvent
		public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
			// Cancels the render each frame for any hitbox UUID listed by a spawn packet.
			if (DormantPhantomClientStore.isHiddenHitbox(event.getEntity().m_20148_()))
				event.setCanceled(true);
		}

	}

	/** Server-side possession link between a caster and the victim they are puppeting. */
	private static class PossessionLink {
		final UUID targetUUID;
		final UUID dormantHitboxUUID;
		final ServerLevel dormantLevel;
		final Vec3 dormantPos;
		final float dormantYaw, dormantPitch;
		final GameType previousGameMode;
		final long expiresAtMs;
		boolean warnedExpiry;
		/** Creeper fuse for target creeper. */
		boolean creeperSwelling;
		/**
		 * Meaningful only while creeperSwelling is true.
		 */
		long creeperSwellStartMs;
		/** The dormant body's chunk, if the cast forced it loaded; it is let go on return. */
		ChunkPos forcedChunk;

		/**
		 * A snapshot taken at cast time; restoreCaster puts the caster back into exactly this
		 * level, position, rotation and game mode.
		 */
		PossessionLink(LivingEntity target, ServerPlayer caster, Villager dormantHitbox) {
			this.targetUUID = target.m_20148_();
			this.dormantHitboxUUID = dormantHitbox.m_20148_();
			this.dormantLevel = caster.m_284548_();
			this.dormantPos = caster.m_20182_();
			this.dormantYaw = caster.m_146908_();
			this.dormantPitch = caster.m_146909_();
			this.previousGameMode = caster.f_8941_.m_9290_();
			// Expiry uses wall-clock milliseconds, not ticks, so it keeps running through server
			// lag. A cast at time T ends at T + 300,000 ms (5 × 60 × 1000), and the warning in
			// onPlayerTick fires once the remainder is at most 15,000 ms, from T + 285,000 on.
			this.expiresAtMs = System.currentTimeMillis() + POSSESS_MAX_DURATION_MS;
			this.warnedExpiry = false;
		}
	}

	/** caster UUID -> active link. */
	private static final Map<UUID, PossessionLink> activeByCaster = new HashMap<>();
	/** target UUID -> the caster who's inside it (for lockout, sever, interact-block). */
	private static final Map<UUID, UUID> casterByTarget = new HashMap<>();
	/** The player body that performPuppetUse is driving right now; the victim lockout lets its caster's use through. */
	private static UUID puppetActing;
	/** caster UUID -> cooldown expiry (ms epoch). Applied on possess, not on return. */
	private static final Map<UUID, Long> cooldownUntilMs = new HashMap<>();
	/** caster UUID -> last synced traveler advancement state; avoids resending an unchanged flag. */
	private static final Map<UUID, Boolean> lastSyncedTraveler = new HashMap<>();

	/** Latest relayed input per caster. */
	private static final Map<UUID, float[]> latestInput = new HashMap<>();

	/**
	 * Both reaches are measured from the body's eye along its look direction: 3 blocks for attack
	 * and 4.5 for use.
	 */
	private static final double ATTACK_REACH = 3.0;
	private static final double INTERACT_REACH = 4.5;

	// ================================================================
	// Public query API
	// ================================================================

	/** True while this player's body is being possessed by another soul. */
	public static boolean isBlackedOut(ServerPlayer player) {
		return casterByTarget.containsKey(player.m_20148_());
	}

	/** True while this player's soul is currently puppeting another body. */
	public static boolean isSoulTravelling(ServerPlayer player) {
		return activeByCaster.containsKey(player.m_20148_());
	}

	// ================================================================
	// Entry points (wheel + chat)
	// ================================================================

	/** Spell-wheel entry point for casting the possession. */
	public static void castPossessFromWheel(ServerPlayer player) {
		attemptPossess(player);
	}

	/** Spell-wheel entry point for the return words. */
	public static void castReturnFromWheel(ServerPlayer player) {
		handleReturnWords(player);
	}

	/**
	 * put returns the previous value, so the first call after login (null) always sends; after
	 * that only a change does.
	 */
	private static void syncTravelerFlag(ServerPlayer player) {
		boolean traveler = hasTraveler(player);
		Boolean last = lastSyncedTraveler.put(player.m_20148_(), traveler);
		if (last == null || last != traveler) {
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TravelerFlagPacket(traveler));
		}
	}

	// ================================================================
	// Chat flow
	// ================================================================

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onChat(ServerChatEvent event) {
		// HIGH priority lets this cancel the message before normal-priority listeners handle it. A
		// possessed player's chat is cancelled outright, including the return words, so the victim
		// cannot speak themselves free.
		ServerPlayer player = event.getPlayer();
		UUID id = player.m_20148_();
		if (casterByTarget.containsKey(id)) {
			event.setCanceled(true);
			return;
		}
		// Matching is on the whole lowercased, trimmed message, so aliases must be lowercase and
		// only an exact phrase triggers; "possess now" does not.
		String msg = event.getRawText().toLowerCase().trim();
		if (msg.isEmpty())
			return;
		if (RELEASE_ALIASES.contains(msg)) {
			event.setCanceled(true);
			handleReturnWords(player);
			return;
		}
		if (CAST_ALIASES.contains(msg)) {
			event.setCanceled(true);
			attemptPossess(player);
		}
	}

	private static void handleReturnWords(ServerPlayer player) {
		UUID id = player.m_20148_();
		// The speaker's own possession takes precedence; only a speaker who is not possessing can
		// free someone else's body.
		if (activeByCaster.containsKey(id)) {
			releasePossession(player,
				"\u00A7d\u2726 The words are spoken \u2014 your soul rushes back to your own body. \u2727");
			return;
		}
		// Uses the same 12-block range. If no possessed body is in view, or its caster is offline,
		// nothing happens and no message is sent.
		LivingEntity possessed = getPossessedTarget(player, POSSESS_RANGE);
		if (possessed != null) {
			UUID otherCasterId = casterByTarget.get(possessed.m_20148_());
			ServerPlayer otherCaster = player.m_20194_() == null ? null
				: player.m_20194_().m_6846_().m_11259_(otherCasterId);
			if (otherCaster != null) {
				releasePossession(otherCaster,
					"\u00A7d\u2726 Someone spoke the words of return over your borrowed body \u2014 your soul is pulled back home. \u2727");
				player.m_213846_(Component.m_237113_(
					"\u00A7d\u2726 The bound soul releases its hold and returns to its own body. \u2727"));
			}
		}
	}

	private static void attemptPossess(ServerPlayer player) {
		UUID id = player.m_20148_();
		if (!hasTraveler(player)) {
			player.m_213846_(
				Component.m_237113_("\u00A74You have no traveler blood. These words carry no power. \u2727"));
			return;
		}
		if (activeByCaster.containsKey(id)) {
			player.m_213846_(Component.m_237113_("\u00A77You are already walking in a borrowed body. \u2727"));
			return;
		}
		Long expiry = cooldownUntilMs.get(id);
		if (expiry != null && System.currentTimeMillis() < expiry) {
			// The seconds shown are rounded up: 12,300 ms left shows 13 s, and 400 ms left shows 1
			// s.
			long secs = (expiry - System.currentTimeMillis()) / 1000L + 1L;
			player.m_213846_(Component.m_237113_(
				"\u00A77Your soul is not ready to travel again. \u00A78(" + secs + "s) \u2727"));
			return;
		}
		LivingEntity target = getTarget(player, POSSESS_RANGE);
		if (target != null && target != player) {
			if (casterByTarget.containsKey(target.m_20148_())) {
				String kind = target instanceof ServerPlayer ? "player" : "mob";
				player.m_213846_(Component.m_237113_(
					"\u00A77This " + kind + " is already possessed by another soul. \u2727"));
				return;
			}
			// A player whose soul is away is only a spectator, so there is no body to take.
			if (target instanceof ServerPlayer sp && activeByCaster.containsKey(sp.m_20148_())) {
				player.m_213846_(Component.m_237113_(
					"\u00A77That soul has already left its own body \u2014 there's nothing to take hold of. \u2727"));
				return;
			}
			ServerLevel level = player.m_284548_();
			// 1. Spawn a hidden hitbox for the caster's dormant body and show the phantom to clients.
			Villager dormantHitbox = spawnDormantHitbox(level, player);
			// The hitbox is spawned before the link is built because the link stores its UUID.
			broadcastDormantPhantomSpawn(level, player, dormantHitbox.m_20148_());
			// 2. Link caster to target.
			PossessionLink link = new PossessionLink(target, player, dormantHitbox);
			// The body's chunk stays loaded while the soul is away, so the body is still found when
			// the caster steers far off. A chunk that was already forced is left as it was.
			ChunkPos bodyChunk = dormantHitbox.m_146902_();
			if (level.m_8602_(bodyChunk.f_45578_, bodyChunk.f_45579_, true))
				link.forcedChunk = bodyChunk;
			// activeByCaster and casterByTarget are written as a pair here and removed as a pair
			// on every teardown path. A target maps to at most one caster, and the checks above
			// enforce this before any put.
			activeByCaster.put(id, link);
			casterByTarget.put(target.m_20148_(), id);
			// The cooldown starts at cast time, not on return, so after any possession longer than
			// 30 s the caster can cast again at once.
			cooldownUntilMs.put(id, System.currentTimeMillis() + POSSESS_COOLDOWN_SECONDS * 1000L);
			// 3. Pin target in place
			if (target instanceof Mob mob)
				mob.m_21557_(true);
			// 4. Put the caster in Spectator mode and start the client input relay.
			player.m_143403_(GameType.SPECTATOR);
			// Tells the caster's client to start relaying input; PossessionActivePacket(false) on
			// every teardown path stops it.
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PossessionActivePacket(true));
			// 5. Visuals + effects
			playPossessionVisuals(level, link.dormantPos);
			player.m_213846_(Component.m_237113_("\u00A75\u2726 Corpus Alienum \u2014 your soul slips into "
				+ target.m_7755_().getString() + "'s flesh. \u2727"));
			player.m_213846_(Component.m_237113_(
				"\u00A78Your own body lies still where you left it. Speak \u00A7d\"redire ad corpus\" \u00A78to return."));
			// 6. If target is a player, black out their view.
			if (target instanceof ServerPlayer victim) {
				// 999999 ticks is about 13.9 hours at 20 per second, far beyond the 5-minute cap.
				// freeVictim removes both effects explicitly instead of letting them run out.
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 999999, 0, false, false));
				victim.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 999999, 0, false, false));
				victim.m_213846_(Component.m_237113_("\u00A70Everything goes dark. You feel... elsewhere."));
			}
		} else {
			player.m_213846_(Component.m_237113_("\u00A77No body is near enough for your soul to reach. \u2727"));
		}
	}

	// ================================================================
	// Body swap helpers
	// ================================================================

	/**
	 * Spawn an invisible, AI-less, silent villager hitbox where the caster stands. The caster's
	 * visual representation is built by sending {@link SpawnDormantPhantomPacket} to clients,
	 * which spawn a {@link RemotePlayer} proxy.
	 */
	private static Villager spawnDormantHitbox(ServerLevel level, ServerPlayer caster) {
		// The hitbox stands at the caster's position and yaw. Clients cancel its render through
		// hiddenHitboxes and draw the RemotePlayer in its place.
		Villager body = new Villager(EntityType.f_20492_, level);
		body.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), 0);
		body.m_21557_(true);
		body.m_20225_(true);
		body.m_6842_(true);
		body.m_20331_(true);
		body.m_21530_();
		level.m_7967_(body);
		return body;
	}

	/** Discard the dormant hitbox entity. */
	private static void removeDormantHitbox(PossessionLink link) {
		// A hitbox that is already gone is skipped.
		Entity e = link.dormantLevel.m_8791_(link.dormantHitboxUUID);
		if (e != null)
			e.m_146870_();
	}

	/**
	 * The caster gets this packet through NEAR and again directly, so it may arrive twice. spawn()
	 * removes the owner's existing phantom first, so the second copy replaces the first instead of
	 * adding another.
	 */
	private static void broadcastDormantPhantomSpawn(ServerLevel level, ServerPlayer caster, UUID hitboxUUID) {
		SpawnDormantPhantomPacket pkt = new SpawnDormantPhantomPacket(caster.m_20148_(),
			caster.m_36316_().getName(), hitboxUUID, caster.m_20185_(), caster.m_20186_(),
			caster.m_20189_(), caster.m_146908_());
		// Proximity broadcast to nearby clients
		CHANNEL.send(PacketDistributor.NEAR
			.with(() -> new PacketDistributor.TargetPoint(caster.m_20185_(), caster.m_20186_(),
				caster.m_20189_(), 128.0, level.m_46472_())),
			pkt);
		// Also send to the caster directly.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), pkt);
	}

	private static void broadcastDormantPhantomRemove(ServerLevel level, UUID casterUUID, UUID hitboxUUID, double x, double y, double z) {
		RemoveDormantPhantomPacket pkt = new RemoveDormantPhantomPacket(casterUUID, hitboxUUID);
		CHANNEL.send(PacketDistributor.NEAR
			.with(() -> new PacketDistributor.TargetPoint(x, y, z, 128.0, level.m_46472_())), pkt);
	}

	/**
	 * Place the caster where they were before possession and restore their previous game mode.
	 * <p>
	 * - The dormant hitbox villager is removed
	 * - Nearby clients are told to remove the RemotePlayer proxy.
	 * - The caster's WASD input entry is cleared.
	 * - The client input relay is switched off.
	 * - The caster's {@code previousGameMode} is restored
	 * - The caster is teleported to their pre-possession position
	 */
	private static void restoreCaster(ServerPlayer caster, PossessionLink link) {
		// Callers remove the link from activeByCaster before this runs, so late input, attack and
		// use packets from the client are dropped by their handlers.
		removeDormantHitbox(link);
		if (link.forcedChunk != null)
			link.dormantLevel.m_8602_(link.forcedChunk.f_45578_, link.forcedChunk.f_45579_, false);
		broadcastDormantPhantomRemove(link.dormantLevel, caster.m_20148_(), link.dormantHitboxUUID,
			link.dormantPos.f_82479_, link.dormantPos.f_82480_, link.dormantPos.f_82481_);
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), new RemoveDormantPhantomPacket(caster.m_20148_(), link.dormantHitboxUUID));
		latestInput.remove(caster.m_20148_());
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), new PossessionActivePacket(false));
		// The game mode captured at cast time is restored before the teleport.
		caster.m_143403_(link.previousGameMode);
		caster.m_8999_(link.dormantLevel, link.dormantPos.f_82479_, link.dormantPos.f_82480_,
			link.dormantPos.f_82481_, link.dormantYaw, link.dormantPitch);
		playPossessionVisuals(link.dormantLevel, link.dormantPos);
	}

	/**
	 * Un-apply the immobilization + optional blackout-blind on a victim.
	 *
	 * @param playerMessage optional message sent to the victim if they're a player, or {@code null} to suppress.
	 */
	private static void freeVictim(LivingEntity target, String playerMessage) {
		if (target instanceof Mob mob)
			mob.m_21557_(false);
		if (target instanceof ServerPlayer sp) {
			sp.m_21195_(MobEffects.f_19610_);
			sp.m_21195_(MobEffects.f_216964_);
			if (playerMessage != null)
				sp.m_213846_(Component.m_237113_(playerMessage));
		}
	}

	/**
	 * Regular teardown — return the caster to their body and free the victim.
	 */
	private static void releasePossession(ServerPlayer player, String message) {
		UUID id = player.m_20148_();
		PossessionLink link = activeByCaster.remove(id);
		// A second call for the same caster finds no link and does nothing, so overlapping
		// teardown paths never restore the caster twice.
		if (link == null)
			return;
		casterByTarget.remove(link.targetUUID);
		restoreCaster(player, link);
		if (message != null)
			player.m_213846_(Component.m_237113_(message));
		// The victim is looked up after the caster is restored, and freed only if still found in
		// the cast-time level.
		Entity found = link.dormantLevel.m_8791_(link.targetUUID );
		if (found instanceof LivingEntity target)
			freeVictim(target, "\u00A7a\u2726 The darkness lifts. You have no memory of what your body just did. \u2727");
	}

	// ================================================================
	// Puppet control
	// ================================================================

	/** Runs every {@code PlayerTickEvent.END}: syncs the traveler flag, handles expiry and drives
	 * the possessed target. */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (!(event.player instanceof ServerPlayer caster))
			return;
		if (event.phase != TickEvent.Phase.END)
			return;
		// Dead players are skipped entirely; onDeath handles their possessions.
		if (!caster.m_6084_())
			return;
		// The traveler flag is checked once every 20 ticks, about once a second, for every live
		// player whether possessing or not; it is sent only when it changed.
		if (caster.f_19797_ % 20 == 0)
			syncTravelerFlag(caster);
		PossessionLink link = activeByCaster.get(caster.m_20148_());
		if (link == null)
			return;
		long now = System.currentTimeMillis();
		// Expiry is checked before anything else, so an expired link is never driven again.
		if (now >= link.expiresAtMs) {
			releasePossession(caster,
				"\u00A7d\u2726 Your soul cannot linger in a borrowed body forever \u2014 it is drawn back home. \u2727");
			return;
		}
		if (!link.warnedExpiry && link.expiresAtMs - now <= POSSESS_WARNING_MS) {
			link.warnedExpiry = true;
			caster.m_213846_(Component.m_237113_(
				"\u00A7d\u2726 You feel your grip on this body starting to slip... \u2727"));
		}
		// The dormant hitbox is checked before the target. If the body is gone, the caster is
		// force-released with damage even when the target still lives.
		Entity hitboxEntity = link.dormantLevel.m_8791_(link.dormantHitboxUUID);
		if (hitboxEntity instanceof LivingEntity && hitboxEntity.m_6084_()) {
			Entity found = link.dormantLevel.m_8791_(link.targetUUID );
			if (found instanceof LivingEntity target && target.m_6084_()) {
				// Creeper fuse - runs when targeting a possessed Creeper
				if (link.creeperSwelling && target instanceof Creeper creeper) {
					ServerLevel lvl = (ServerLevel) target.m_9236_();
					lvl.m_8767_(ParticleTypes.f_123762_, target.m_20185_(), target.m_20186_() + 0.5,
						target.m_20189_(), 2, 0.2, 0.2, 0.2, 0.01);
					// The fuse is measured in wall-clock ms, so 1,500 ms is about 30 ticks at 20
					// ticks per second. Particles spawn every tick while it burns.
					if (System.currentTimeMillis() - link.creeperSwellStartMs >= CREEPER_SWELL_DURATION_MS) {
						link.creeperSwelling = false;
						triggerCreeperExplosion(creeper, lvl);
						return; // target may be dead; the next tick releases the link
					}
				}
				// Physics keeps running while the fuse burns, so a lit creeper can still be walked
				// toward something.
				applyPuppetPhysics(target, caster, link);
				return;
			} else {
				// Possessed target vanished (death, forced despawn, etc.)
				releasePossession(caster,
					"\u00A7c\u2726 The thread to your borrowed body snaps \u2014 you are pulled back into your own. \u2727");
				return;
			}
		}
		// Dormant hitbox itself is gone or dead
		forceReleaseBodyLost(caster, link);
	}

	/**
	 * Drive the possessed target's body from the caster's relayed input and look direction,
	 * then move the caster to the target's eyes.
	 */
	private static void applyPuppetPhysics(LivingEntity target, ServerPlayer caster, PossessionLink link) {
		float[] in = latestInput.get(caster.m_20148_());
		float forward = (in == null) ? 0f : in[0];
		float strafe = (in == null) ? 0f : in[1];
		boolean jumping = in != null && in[2] > 0.5f;
		boolean sneaking = in != null && in[3] > 0.5f;

		float yaw = caster.m_146908_();
		float pitch = caster.m_146909_();
		Vec3 vel = target.m_20184_();

		// 1. Horizontal INPUT-DRIVEN velocity
		// WASD input sets the velocity directly; without input the target slides and slows down.
		double velX, velZ;
		// Example: forward 1 and strafe 1 give lenSq 2 and invLen ≈ 0.7071. Each axis is then
		// 0.7071 × 0.22 ≈ 0.156, so the combined speed stays 0.22. A single key gives lenSq 1 and
		// is left unscaled, and inputs shorter than 1 are never scaled up.
		double lenSq = (double) forward * forward + (double) strafe * strafe;
		if (lenSq > 1e-6) {
			double invLen = lenSq > 1.0 ? 1.0 / Math.sqrt(lenSq) : 1.0;
			double nf = forward * invLen;
			double ns = strafe * invLen;
			float yawRad = yaw * ((float) Math.PI / 180f);
			float sin = Mth.m_14031_(yawRad);
			float cos = Mth.m_14089_(yawRad);
			// Rotates the input from the body's frame into world axes by yaw. At yaw 0, forward
			// maps to +Z and strafe to +X. At yaw 90, sin is 1 and cos is 0, so forward 1 gives
			// worldX -1 and worldZ 0.
			double worldX = ns * cos - nf * sin;
			double worldZ = nf * cos + ns * sin;
			velX = worldX * POSSESSED_MOVE_SPEED;
			velZ = worldZ * POSSESSED_MOVE_SPEED;
		} else {
			// Inertia: keep sliding on the current velocity with friction.
			velX = vel.f_82479_ * 0.6;
			// Without input both axes decay by 0.6 per tick (0.22, 0.132, 0.079, 0.048), so the
			// body stops within a few ticks.
			velZ = vel.f_82481_ * 0.6;
		}

		// 2. Vertical velocity - flying/swimming vs. gravity
		// Flying and swimming bodies: Spacebar = up, Shift = down.
		boolean flying = isFlyingMob(target);
		// Flying takes precedence over swimming. Swimming needs both WaterAnimal and the extra
		// check on the target, so a WaterAnimal failing that check falls under gravity like a
		// grounded body.
		boolean swimming = !flying && target instanceof WaterAnimal
			&& target.m_20069_();
		double velY;
		if (flying || swimming) {
			// FLYING/SWIMMING MOB - explicit Y-axis control
			double vSpeed = flying ? FLY_VERTICAL_SPEED : SWIM_VERTICAL_SPEED;
			if (jumping && !sneaking) {
				velY = vSpeed;
			} else if (sneaking && !jumping) {
				velY = -vSpeed;
			} else {
				// With both keys or neither held, vertical speed decays by 0.6 per tick, so flyers
				// and swimmers come to a hover.
				velY = vel.f_82480_ * 0.6;
			}
		} else {
			// Grounded bodies jump from the ground and otherwise fall with gravity and drag.
			if (jumping && target.m_20096_()) {
				// The jump applies only when the ground check passes, so holding space gives one
				// jump per landing rather than flight.
				velY = POSSESSED_JUMP_VELOCITY;
			} else {
				// Per tick vy becomes (vy − 0.08) × 0.98. From rest that is −0.0784, then −0.1552.
				// A 0.42 jump becomes 0.3332, then 0.2481.
				velY = (vel.f_82480_ - GRAVITY) * AIR_DRAG;
			}
		}

		// 3. Apply velocity and move
		target.m_20334_(velX, velY, velZ);
		target.m_6478_(MoverType.SELF, target.m_20184_());

		// 4. Clean post-move velocity: zero the axes that collided
		Vec3 postMove = target.m_20184_();
		double finalX = target.f_19862_ ? 0.0 : postMove.f_82479_;
		double finalZ = target.f_19862_ ? 0.0 : postMove.f_82481_;
		double finalY = target.f_19863_ ? 0.0 : postMove.f_82480_;

		// Spiders: if against a wall and trying to move, climb.
		if (target instanceof Spider
			&& target.f_19862_ && lenSq > 1e-6) {
			// Climbing needs both a horizontal collision and some movement input. It overrides any
			// vertical value, including a jump in the same tick.
			finalY = SPIDER_CLIMB_SPEED;
			// No fall damage while climbing
			target.f_19789_ = 0.0f;
		}

		// Restore cleaned motion velocity
		target.m_20334_(finalX, finalY, finalZ);

		// 5. Rotation: follow the caster's look direction.
		target.m_146922_(yaw);
		target.m_5616_(yaw);
		target.m_146926_(pitch);

		// 6. Mark the motion as changed and drive the walk animation from horizontal speed.
		target.f_19812_ = true;
		// Example: full speed 0.22 × 6.0 feeds 1.32 to the walk animation with damping 0.4, and a
		// stopped body feeds 0.
		float horizontalSpeed = (float) Math.sqrt(finalX * finalX + finalZ * finalZ);
		target.f_267362_.m_267566_(horizontalSpeed * WALK_ANIM_SPEED_SCALE, WALK_ANIM_DAMPING);

		// If target is a player, push the position and rotation to their client every tick.
		if (target instanceof ServerPlayer victimPlayer) {
			victimPlayer.f_8906_.m_9774_(target.m_20185_(), target.m_20186_(), target.m_20189_(), yaw, pitch);
		}

		// Only a position is passed, so the caster's own yaw and pitch stay free; they are what
		// steers the body on the next tick.
		caster.m_6021_(
			target.m_20185_(),
			target.m_20186_() + target.m_20192_(),
			target.m_20189_());
	}

	// ================================================================
	// Puppet actions — mouse attack/use
	// ================================================================

	/**
	 * Attack action. Creepers ignite or detonate; other puppets raytrace the look axis for a
	 * LivingEntity and attack it.
	 */
	private static void performPuppetAttack(LivingEntity target, PossessionLink link) {
		if (!target.m_6084_())
			return;
		ServerLevel level = (ServerLevel) target.m_9236_();
		if (target instanceof Creeper creeper) {
			// Creepers never raytrace; their attack is replaced by the fuse logic.
			handleCreeperAttack(creeper, level, link);
			return;
		}
		// Only living entities other than the body itself count, and only within 3 blocks and in
		// front of the first block on the look line. Spectators are skipped: the caster's soul
		// stands at the body's eyes, inside the start of the ray.
		EntityHitResult hit = raytraceEntity(target, level, ATTACK_REACH, e -> e instanceof LivingEntity && e != target && e.m_6084_() && !e.m_5833_());
		if (hit != null && hit.m_82443_() instanceof LivingEntity victim) {
			// Players and mobs attack through their own paths. A living body that is neither does
			// nothing.
			if (target instanceof ServerPlayer sp)
				sp.m_5706_(victim);
			else if (target instanceof Mob mob)
				mob.m_7327_(victim);
		}
	}

	/**
	 * Right-click use action.
	 */
	private static void performPuppetUse(LivingEntity target, ServerPlayer caster) {
		if (!target.m_6084_())
			return;
		ServerLevel level = (ServerLevel) target.m_9236_();
		if (target instanceof EnderMan) {
			performEndermanTeleport(target, level);
			return;
		}
		// Fallback: general right-click interaction.
		// Try entity interact first, then a block raytrace.
		EntityHitResult entityHit = raytraceEntity(target, level, INTERACT_REACH, e -> e != target && e.m_6084_() && !e.m_5833_());
		if (target instanceof ServerPlayer sp) {
			puppetActing = sp.m_20148_();
			if (entityHit != null) {
				sp.m_36157_(entityHit.m_82443_(), InteractionHand.MAIN_HAND);
			} else {
				Vec3 eye = sp.m_146892_();
				// The block fallback clips against outline shapes within 4.5 blocks, while
				// raytraceEntity clips against collider shapes.
				Vec3 end = eye.m_82549_(sp.m_20252_(1.0f).m_82490_(INTERACT_REACH));
				BlockHitResult blockHit = level.m_45547_(
					new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, sp));
				// A miss does nothing and sends no message.
				if (blockHit.m_6662_() == HitResult.Type.BLOCK)
					sp.f_8941_.m_7179_(sp, level, sp.m_21205_(), InteractionHand.MAIN_HAND, blockHit);
			}
			puppetActing = null;
		} else {
			// Non-player bodies can't interact.
			caster.m_213846_(Component.m_237113_(
				"\u00A77This body has no hands to interact with the world. \u2727"));
		}
	}

	// ================================================================
	// Creeper — real explosion + ignition
	// ================================================================

	/**
	 * Creeper attack logic: attack once to ignite, attack again to detonate immediately;
	 * otherwise the fuse runs out after {@link #CREEPER_SWELL_DURATION_MS}.
	 */
	private static void handleCreeperAttack(Creeper creeper, ServerLevel level, PossessionLink link) {
		// The first attack lights the fuse and records its start time; a second attack while lit
		// detonates at once.
		if (!link.creeperSwelling) {
			link.creeperSwelling = true;
			link.creeperSwellStartMs = System.currentTimeMillis();
			level.m_5594_(null, creeper.m_20183_(), SoundEvents.f_11837_, SoundSource.HOSTILE, 1.0f, 0.5f);
		} else {
			link.creeperSwelling = false;
			triggerCreeperExplosion(creeper, level);
		}
	}

	/**
	 * Explode the target creeper server-side (stronger when powered) and kill it if it survived.
	 */
	private static void triggerCreeperExplosion(LivingEntity target, ServerLevel level) {
		// Power is 6 on the powered branch and 3 otherwise.
		float power = (target instanceof Creeper c && c.m_7090_()) ? 6.0f : 3.0f;
		// A creeper that survives its own explosion takes 1000 damage so it explodes only once.
		// The caster's next tick then finds the body gone and releases the link, since onDeath
		// reacts only to players.
		level.m_255391_(target, target.m_20185_(), target.m_20186_(), target.m_20189_(), power, false,
			Level.ExplosionInteraction.MOB);
		// Self-destruct: creeper explodes once.
		if (target.m_6084_())
			target.m_6469_(level.m_269111_().m_269264_(), 1000.0f);
	}

	// ================================================================
	// Flying mob
	// ================================================================

	/**
	 * Determine whether a mob naturally flies. Determines if gravity is suppressed and verticality
	 * is locked to spacebar/shift rather than jump-gravity physics.
	 */
	private static boolean isFlyingMob(LivingEntity target) {
		return target instanceof FlyingAnimal
			|| target instanceof Bat
			|| target instanceof Ghast
			|| target instanceof Phantom
			|| target instanceof Vex
			|| target instanceof EnderDragon;
	}

	// ================================================================
	// EnderMan physics
	// ================================================================

	/**
	 * Try up to 16 random spots around the enderman and teleport to the first valid one.
	 */
	private static void performEndermanTeleport(LivingEntity target, ServerLevel level) {
		RandomSource random = target.m_217043_();
		// If all 16 spots fail, nothing happens and no message is sent.
		for (int i = 0; i < 16; i++) {
			double x = target.m_20185_() + (random.m_188500_() - 0.5) * 16.0;
			// Horizontal offsets are (r − 0.5) × 16, so a draw in [0, 1) lands within 8 blocks
			// each way. The vertical offset is whole blocks shifted down by 4.
			double y = target.m_20186_() + random.m_188503_(9) - 4;
			double z = target.m_20189_() + (random.m_188500_() - 0.5) * 16.0;
			if (target.m_20984_(x, y, z, true)) {
				// The sound is played at the body's position after the teleport.
				level.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 1.0f);
				return;
			}
		}
	}

	// ================================================================
	// Raytrace entity - standard hit-check
	// ================================================================

	/**
	 * Find the entity along the look axis via {@code ProjectileUtil.getEntityHitResult}, with the
	 * range clipped at the first block hit. Returns {@code null} if nothing is hit.
	 */
	private static EntityHitResult raytraceEntity(LivingEntity from, ServerLevel level, double reach,
	                                              Predicate<Entity> filter) {
		Vec3 eye = from.m_146892_();
		Vec3 look = from.m_20252_(1.0f);
		Vec3 end = eye.m_82549_(look.m_82490_(reach));
		// Stop at the first block so entities behind walls can't be hit.
		BlockHitResult blockHit = level.m_45547_(
			new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, from));
		if (blockHit.m_6662_() == HitResult.Type.BLOCK)
			end = blockHit.m_82450_();
		// The limit is the squared eye-to-end length, so after a block hit only entities in front
		// of that block qualify.
		double distSqr = eye.m_82557_(end);
		// The search box is the body's box stretched along the look vector by reach, then grown by
		// 1 on every side.
		AABB searchBox = from.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0);
		return ProjectileUtil.m_37287_(from, eye, end, searchBox, filter, distSqr);
	}

	// ================================================================
	// Force-release paths: target death, hitbox death, and player logout.
	// ================================================================

	/**
	 * The caster's dormant body was lost while they were possessing. Tears down the link like
	 * {@link #releasePossession}, returns the caster to where the body stood and deals them 6 damage.
	 */
	private static void forceReleaseBodyLost(ServerPlayer caster, PossessionLink link) {
		// This mirrors releasePossession without removing the hitbox (already gone) or playing
		// visuals. The maps are cleared first, so packets arriving meanwhile are dropped.
		activeByCaster.remove(caster.m_20148_());
		casterByTarget.remove(link.targetUUID);
		latestInput.remove(caster.m_20148_());
		if (link.forcedChunk != null)
			link.dormantLevel.m_8602_(link.forcedChunk.f_45578_, link.forcedChunk.f_45579_, false);
		broadcastDormantPhantomRemove(link.dormantLevel, caster.m_20148_(), link.dormantHitboxUUID,
			link.dormantPos.f_82479_, link.dormantPos.f_82480_, link.dormantPos.f_82481_);
		Entity found = link.dormantLevel.m_8791_(link.targetUUID);
		if (found instanceof LivingEntity target)
			freeVictim(target, "\u00A7a\u2726 Something has changed... you can see again. \u2727");
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), new RemoveDormantPhantomPacket(caster.m_20148_(), link.dormantHitboxUUID));
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster), new PossessionActivePacket(false));
		caster.m_143403_(link.previousGameMode);
		caster.m_8999_(link.dormantLevel, link.dormantPos.f_82479_, link.dormantPos.f_82480_,
			link.dormantPos.f_82481_, link.dormantYaw, link.dormantPitch);
		// The 6 damage is dealt after the teleport and game-mode restore, so it lands at the
		// return point.
		caster.m_6469_(caster.m_9236_().m_269111_().m_269264_(), 6.0f);
		caster.m_213846_(Component.m_237113_(
			"\u00A74\u2726 Your body has been destroyed! Your soul is ripped violently back into being. \u2727"));
	}

	/**
	 * A possessed body hit with the traveler dagger breaks the possession.
	 */
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		LivingEntity victim = event.getEntity();
		UUID casterId = casterByTarget.get(victim.m_20148_());
		if (casterId == null)
			return;
		// Only the traveler dagger breaks the link. Other damage reaches the possessed body as
		// usual and is not cancelled.
		if (!isTravelerDagger(event.getSource()))
			return; // Other hits do nothing
		ServerPlayer caster = victim.m_20194_() == null ? null
			: victim.m_20194_().m_6846_().m_11259_(casterId );
		if (caster != null) {
			severPossession(caster, victim);
		} else {
			// Caster already logged out; just clean up the maps
			activeByCaster.remove(casterId);
			casterByTarget.remove(victim.m_20148_());
			latestInput.remove(casterId);
			freeVictim(victim, null);
		}
	}

	/**
	 * The victim was struck with a traveler dagger. Return the caster to their body and
	 * free the victim.
	 */
	private static void severPossession(ServerPlayer caster, LivingEntity victim) {
		// Both maps are cleared even when no link exists, so a reverse entry cannot outlive the
		// forward one.
		PossessionLink link = activeByCaster.remove(caster.m_20148_());
		casterByTarget.remove(victim.m_20148_());
		if (link == null)
			return;
		restoreCaster(caster, link);
		caster.m_213846_(Component.m_237113_(
			"\u00A7c\u2726 The traveler's dagger severs your hold \u2014 you are ripped back into your own body! \u2727"));
		freeVictim(victim, "\u00A7b\u2726 A cold shock runs through you \u2014 you can see again, and you don't know why. \u2727");
	}

	/**
	 * Checks whether the direct attacker of a damage source holds the traveler dagger in the main
	 * hand, compared by registry name.
	 */
	private static boolean isTravelerDagger(DamageSource source) {
		Entity direct = source.m_7640_();
		if (direct instanceof LivingEntity attacker) {
			ItemStack weapon = attacker.m_21205_();
			if (weapon.m_41619_())
				return false;
			ResourceLocation id = ForgeRegistries.ITEMS.getKey(weapon.m_41720_());
			// The match is on the registry id string, so any item registered under that id counts.
			return id != null && id.toString().equals("vampire:traveler_dagger");
		}
		return false;
	}

	/**
	 * A possessed player can't interact with the world on their own.
	 */
	@SubscribeEvent
	public static void onInteract(PlayerInteractEvent event) {
		// Cancels every PlayerInteractEvent subtype for a possessed player, covering blocks, items
		// and entities, except the use its caster drives through performPuppetUse.
		UUID id = event.getEntity().m_20148_();
		if (casterByTarget.containsKey(id) && !id.equals(puppetActing))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// Only players are handled here. A possessed mob that dies is caught by its caster's next
		// onPlayerTick.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// A player is checked in both roles, first as caster, then as a possessed body.
		if (activeByCaster.containsKey(player.m_20148_()))
			releasePossession(player, null);
		UUID casterId = casterByTarget.remove(player.m_20148_());
		if (casterId != null) {
			ServerPlayer caster = player.m_20194_() == null ? null
				: player.m_20194_().m_6846_().m_11259_(casterId);
			if (caster != null) {
				releasePossession(caster,
					"\u00A7c\u2726 Your borrowed body has died \u2014 you are cast back into your own! \u2727");
			} else {
				activeByCaster.remove(casterId);
				latestInput.remove(casterId);
			}
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (activeByCaster.containsKey(player.m_20148_()))
			releasePossession(player, null);
		// These are dropped even when not possessing. Losing the sync cache makes the next login
		// resend the traveler flag.
		latestInput.remove(player.m_20148_());
		lastSyncedTraveler.remove(player.m_20148_());
		// Clean up the reverse lookup if this player was the puppet of someone.
		UUID casterId = casterByTarget.remove(player.m_20148_());
		if (casterId != null) {
			ServerPlayer caster = player.m_20194_() == null ? null
				: player.m_20194_().m_6846_().m_11259_(casterId );
			if (caster != null) {
				releasePossession(caster,
					"\u00A7c\u2726 Your borrowed body has vanished \u2014 you are pulled back into your own! \u2727");
			} else {
				activeByCaster.remove(casterId);
				latestInput.remove(casterId);
			}
		}
	}

	// ================================================================
	// Particles / sounds
	// ================================================================

	private static void playPossessionVisuals(ServerLevel level, Vec3 pos) {
		level.m_8767_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
			30, 0.4, 0.6, 0.4, 0.03);
		level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
			20, 0.3, 0.5, 0.3, 0.05);
		level.m_5594_(null, new BlockPos((int) pos.f_82479_, (int) pos.f_82480_, (int) pos.f_82481_),
			SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.5f);
	}

	// ================================================================
	// Target finding
	// ================================================================

	/** Find the most-centered living entity in front of the caster. */
	private static LivingEntity getTarget(ServerPlayer player, double range) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		LivingEntity best = null;
		// Only entities whose eye lies within about 18° of the look direction count (cos 18.2° ≈
		// 0.95), and the most centred one wins, not the nearest. The search box is a cube, so
		// diagonal entities farther than 12 blocks can qualify.
		double bestDot = 0.95;
		for (Entity e : player.m_284548_().m_45933_(player,
			player.m_20191_().m_82400_(range))) {
			if (!(e instanceof LivingEntity living) || e == player)
				continue;
			double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
			if (dot > bestDot) {
				bestDot = dot;
				best = living;
			}
		}
		return best;
	}

	/** Find the most-centered possessed body in front of the player, used by the return words. */
	private static LivingEntity getPossessedTarget(ServerPlayer player, double range) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		LivingEntity best = null;
		// This cone is wider than the casting cone (0.9 is about 25.8°), and only bodies already
		// in casterByTarget are considered.
		double bestDot = 0.9;
		for (Entity e : player.m_284548_().m_45933_(player,
			player.m_20191_().m_82400_(range))) {
			if (!(e instanceof LivingEntity living) || e == player)
				continue;
			if (!casterByTarget.containsKey(living.m_20148_()))
				continue;
			double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
			if (dot > bestDot) {
				bestDot = dot;
				best = living;
			}
		}
		return best;
	}

	// ================================================================
	// Advancement check
	// ================================================================

	private static boolean hasTraveler(ServerPlayer player) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("vampire:traveler"));
		// An advancement id unknown to the server counts as not held.
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}
}
