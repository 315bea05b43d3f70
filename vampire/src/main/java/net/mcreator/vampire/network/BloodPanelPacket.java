/*
 * Moves a full set of blood HUD values from the server to one client, where
 * BloodPanelClient.update receives the decoded packet on the main thread. Callers supply every
 * value to sendTo, which builds the packet and sends it over a channel created during common
 * setup. Apart from the connection, nothing is read from the player here. The encoder and decoder
 * share one ten-field order that must stay in step.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.BloodPanelClient;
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
 * Server → Client: carries all vampire data needed to populate the HUD blood panel.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BloodPanelPacket {

    private static final String PROTOCOL = "1";
    private static SimpleChannel CHANNEL = null;

    public final double blood;
    public final double maxBlood;
    public final boolean bloodless;
    public final double level;
    public final boolean vampire;
    public final boolean feeding;
    public final double drained;
    public final double pool;
    public final String victim;
    public final boolean sneaky;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "blood_panel"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        CHANNEL.registerMessage(0,
                BloodPanelPacket.class,
                BloodPanelPacket::encode,
                BloodPanelPacket::decode,
                BloodPanelPacket::handle);
    }

    public BloodPanelPacket(double blood, double maxBlood, boolean bloodless, double level,
                            boolean vampire, boolean feeding, double drained, double pool,
                            String victim, boolean sneaky) {
        this.blood = blood;
        this.maxBlood = maxBlood;
        this.bloodless = bloodless;
        this.level = level;
        this.vampire = vampire;
        this.feeding = feeding;
        this.drained = drained;
        this.pool = pool;
        // A null victim becomes the empty string, so the encoder always has a string to write.
        this.victim = victim == null ? "" : victim;
        this.sneaky = sneaky;
    }

    /**
     * Field order: blood, maxBlood, bloodless, level, vampire, feeding, drained, pool, victim,
     * sneaky. decode feeds values to the constructor by position, so swapping two doubles would
     * silently exchange their values rather than fail.
     */
    private static void encode(BloodPanelPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.blood);
        buf.writeDouble(pkt.maxBlood);
        buf.writeBoolean(pkt.bloodless);
        buf.writeDouble(pkt.level);
        buf.writeBoolean(pkt.vampire);
        buf.writeBoolean(pkt.feeding);
        buf.writeDouble(pkt.drained);
        buf.writeDouble(pkt.pool);
        // The victim string is written and read with the same length limit of 64.
        buf.m_130072_(pkt.victim, 64);
        buf.writeBoolean(pkt.sneaky);
    }

    private static BloodPanelPacket decode(FriendlyByteBuf buf) {
        return new BloodPanelPacket(
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.m_130136_(64),
                buf.readBoolean());
    }

    private static void handle(BloodPanelPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Marked handled immediately; the update runs later on the main thread and only on the
        // client dist.
        ctx.get().setPacketHandled(true);
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BloodPanelClient.update(pkt)));
    }

    /**
     * Takes the values ready-made instead of reading the player's capability, so the caller
     * decides what the HUD shows. It returns quietly if setup has not run.
     */
    public static void sendTo(ServerPlayer player, double blood, double maxBlood, boolean bloodless,
                              double level, boolean vampire, boolean feeding, double drained, double pool,
                              String victim, boolean sneaky) {
        if (CHANNEL == null) return;
        CHANNEL.sendTo(
                new BloodPanelPacket(blood, maxBlood, bloodless, level, vampire, feeding, drained, pool, victim, sneaky),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT);
    }
}
