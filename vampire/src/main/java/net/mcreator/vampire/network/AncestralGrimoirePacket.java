/*
 * Carries a snapshot of a player's magic state from server to client and opens the ancestral
 * grimoire screen with it. The channel is created during common setup, and until then sendTo does
 * nothing. sendTo gathers values from the player capability, MagicCycleSystem and SpiritSystem.
 * The codec writes and reads them in one fixed order, and the handler queues the client-only open
 * call on the main thread.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.AncestralGrimoireClient;
import net.mcreator.vampire.procedures.MagicCycleSystem;
import net.mcreator.vampire.procedures.SpiritSystem;
import net.minecraft.network.FriendlyByteBuf;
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

/**
 * Server → Client: sends the player's magic bar, magic type, spirit count and
 * ancestral lock state so the Ancestral Grimoire can show the correct content.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class AncestralGrimoirePacket {

    /**
     * The accepted-version checks are plain equality against this string, so client and server
     * must carry the same value.
     */
    private static final String PROTOCOL = "1";
    /**
     * Stays null until onCommonSetup runs; sendTo checks it first and returns silently while it is
     * null.
     */
    private static SimpleChannel CHANNEL = null;

    public final double magicBar;
    public final double magicBarMax;
    public final int magicType;
    public final int spiritCount;
    public final boolean isAncestralLocked;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Each packet class has its own channel name, so message id 0 here does not collide with
        // the other packets.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "ancestral_grimoire_open"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        CHANNEL.registerMessage(0,
                AncestralGrimoirePacket.class,
                AncestralGrimoirePacket::encode,
                AncestralGrimoirePacket::decode,
                AncestralGrimoirePacket::handle);
    }

    public AncestralGrimoirePacket(double magicBar, double magicBarMax, int magicType, int spiritCount, boolean isAncestralLocked) {
        this.magicBar     = magicBar;
        this.magicBarMax  = magicBarMax;
        this.magicType    = magicType;
        this.spiritCount  = spiritCount;
        this.isAncestralLocked = isAncestralLocked;
    }

    /**
     * Write order is two doubles, two ints, then one boolean. decode reads positionally, so any
     * change must be mirrored there exactly.
     */
    private static void encode(AncestralGrimoirePacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.magicBar);
        buf.writeDouble(pkt.magicBarMax);
        buf.writeInt(pkt.magicType);
        buf.writeInt(pkt.spiritCount);
        buf.writeBoolean(pkt.isAncestralLocked);
    }

    private static AncestralGrimoirePacket decode(FriendlyByteBuf buf) {
        return new AncestralGrimoirePacket(
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean());
    }

    private static void handle(AncestralGrimoirePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The packet is marked handled right away. The queued task runs on the main game thread,
        // and DistExecutor only invokes the client open call on the client dist.
        ctx.get().setPacketHandled(true);
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AncestralGrimoireClient.open(pkt)));
    }

    /** Always send the packet (even for locked players) so the client can decide what to show. */
    public static void sendTo(ServerPlayer player) {
        if (CHANNEL == null) return;

        // Defaults used when the capability is absent: an empty bar out of 100.
        double magicBar = 0;
        double magicBarMax = 100;

        LazyOptional<VampireModVariables.PlayerVariables> cap = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null);
        VampireModVariables.PlayerVariables vars = cap.orElse(null);
        if (vars != null) {
            magicBar = vars.magic_bar;
            // A stored maximum of zero or below is ignored so the client never receives a zero
            // maximum; for example, magic_bar 30 with magic_bar_max 0 is sent as 30 of 100.
            if (vars.magic_bar_max > 0) magicBarMax = vars.magic_bar_max;
        }

        int mtype = MagicCycleSystem.getMagicType(player);
        int spirits = SpiritSystem.getSpiritCount(player);
        // The lock check takes the player's UUID and the current time value of the player's level.
        boolean locked = MagicCycleSystem.isAncestralLocked(player.m_20148_(),
                player.m_284548_().m_46467_());

        CHANNEL.sendTo(
                new AncestralGrimoirePacket(magicBar, magicBarMax, mtype, spirits, locked),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT);
    }
}
