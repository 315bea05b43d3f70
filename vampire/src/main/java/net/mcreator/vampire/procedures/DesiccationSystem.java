/*
 * Tracks a desiccated flag in each player's persistent data and enforces it. On the server the
 * flag slows the player with a movement speed modifier and cancels attacks, block and item
 * right-clicks and left-clicks on blocks; the jump handler strips upward velocity wherever the
 * flag is set. setDesiccated changes the flag on the server and sends it over CHANNEL, and the
 * packet handler copies it into the local client player's data, which the client-side jump check
 * reads. Login resends the saved state, and logout tells nearby clients false.
 */
package net.mcreator.vampire.procedures;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "vampire")
public class DesiccationSystem {

    public static final String NBT_DESICCATED = "vampire:desiccated";

    private static final String PROTOCOL = "1";
    /**
     * A fixed UUID lets setDesiccated remove exactly this modifier before adding it or when
     * lifting the state.
     */
    private static final UUID DESICCATION_SLOW_ID = UUID.fromString("6b6f2f9e-6f3a-4a2e-9b0f-2f6a2f0f6d10");
    /**
     * Applied with MULTIPLY_TOTAL, which scales speed by 1 + amount, so speed drops to 0.15 of its
     * total: a speed of 0.1 becomes 0.015.
     */
    private static final double DESICCATION_SLOW_AMOUNT = -0.85;

    /**
     * Client and server must both report PROTOCOL "1" to accept each other on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("vampire", "desiccation"),
        () -> PROTOCOL,
        PROTOCOL::equals,
        PROTOCOL::equals
    );

    static {
        // Message id 0 binds encode, decode and handle for DesiccationStatePacket; this runs once
        // when the class loads.
        CHANNEL.registerMessage(0, DesiccationStatePacket.class,
            DesiccationStatePacket::encode, DesiccationStatePacket::decode, DesiccationStatePacket::handle);
    }

    public static void setDesiccated(ServerPlayer player, boolean desiccated) {
        CompoundTag data = player.getPersistentData();
        boolean current = data.m_128471_(NBT_DESICCATED);
        // Returning when nothing changes means messages and packets go out only on a real
        // transition.
        if (current == desiccated)
            return;
        data.m_128379_(NBT_DESICCATED, desiccated);

        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst != null) {
            // Removing first keeps at most one copy of the modifier, and on recovery this removal
            // alone restores normal speed.
            inst.m_22120_(DESICCATION_SLOW_ID);
            if (desiccated)
                inst.m_22125_(new AttributeModifier(DESICCATION_SLOW_ID, "vampire.desiccation_slow", DESICCATION_SLOW_AMOUNT,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Recovery zeros the vampire:bloodlessTicks count kept in the same data.
        if (!desiccated)
            data.m_128405_("vampire:bloodlessTicks", 0);
        
        if (desiccated) {
        	player.m_213846_(Component.m_237113_(
                "§8§lYour body seizes and withers — you have become desiccated. Feed to recover."));
        } else {
            player.m_213846_(Component.m_237113_(
                "§aBlood floods back into you — you can move again."));
        }

        broadcastState(player, desiccated);
    }

    public static boolean isDesiccated(ServerPlayer player) {
        return player.getPersistentData().m_128471_(NBT_DESICCATED);
    }

    // Sends the state to the player and to everyone within 128 blocks
    private static void broadcastState(ServerPlayer player, boolean desiccated) {
        // NEAR covers clients within 128 blocks in the player's current dimension, measured from
        // the player's position at send time.
        DesiccationStatePacket pkt = new DesiccationStatePacket(player.m_20148_(), desiccated);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), pkt);
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
            player.m_20185_(), player.m_20186_(), player.m_20189_(), 128,
            player.m_9236_().m_46472_())), pkt);
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;
        if (!player.getPersistentData().m_128471_(NBT_DESICCATED))
            return;

        Vec3 v = player.m_20184_();
        // Only the vertical component is zeroed, so a jump gives no height while horizontal motion
        // is kept.
        player.m_20334_(v.f_82479_, 0.0, v.f_82481_);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Resends the saved flag on login, true or false, so the client copy that the jump check
        // reads matches it.
        broadcastState(player, isDesiccated(player));
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Nearby clients are told false, not the saved value; the saved flag stays as it is and is
        // resent at the next login.
        DesiccationStatePacket pkt = new DesiccationStatePacket(player.m_20148_(), false);
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
            player.m_20185_(), player.m_20186_(), player.m_20189_(), 128,
            player.m_9236_().m_46472_())), pkt);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // This handler and the three below share one pattern; each cancels one kind of action
        // while the flag is set.
        if (isDesiccated(player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (isDesiccated(player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (isDesiccated(player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreakBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        if (isDesiccated(player))
            event.setCanceled(true);
    }

    /**
     * Carries a player UUID and the desiccated flag from server to clients; encode writes the UUID
     * first and then the boolean, and decode must read them in that same order.
     */
    public static class DesiccationStatePacket {
        public final UUID playerUUID;
        public final boolean desiccated;

        public DesiccationStatePacket(UUID id, boolean desiccated) {
            this.playerUUID = id;
            this.desiccated = desiccated;
        }

        public static void encode(DesiccationStatePacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.playerUUID);
            buf.writeBoolean(msg.desiccated);
        }

        public static DesiccationStatePacket decode(FriendlyByteBuf buf) {
            return new DesiccationStatePacket(buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(DesiccationStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Work is queued onto the client's main thread. Only the local player's own data is
            // updated, so states sent about other nearby players are dropped here.
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(msg.playerUUID)) {
                    mc.f_91074_.getPersistentData().m_128379_(NBT_DESICCATED, msg.desiccated);
                }
            });
            // Marked handled at once, before the queued work runs.
            ctx.get().setPacketHandled(true);
        }
    }
}
