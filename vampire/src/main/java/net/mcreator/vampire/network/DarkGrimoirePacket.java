/*
 * Snapshots a player's dark-magic state on the server and opens the dark grimoire screen on that
 * player's client. sendTo reads the magic bar from the capability, the magic type from
 * MagicCycleSystem and corruption from DarkMagicSpellSystem. It gets the siphoner state from
 * SpellChatSystem and derives the dark-cycle flag from the type. Encoding and decoding follow one
 * shared field order, and the client open call is queued to the main thread behind a client dist
 * check.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.DarkGrimoireClient;
import net.mcreator.vampire.eventhandlers.SpellChatSystem;
import net.mcreator.vampire.procedures.DarkMagicSpellSystem;
import net.mcreator.vampire.procedures.MagicCycleSystem;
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
 * Server → Client: carries the player's dark magic data so the Dark Grimoire can
 * populate its GUI (magic bar, corruption, siphoner state).
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DarkGrimoirePacket {

    private static final String PROTOCOL = "1";
    private static SimpleChannel CHANNEL = null;

    public final double magicBar;
    public final double magicBarMax;
    public final int magicType;    // 2=Dark
    public final int corruption;
    public final boolean isSiphoner;  // siphoner advancement done?
    /**
     * Computed in sendTo from magicType; it is true only when that value equals 2.
     */
    public final boolean isOnDarkCycle;

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Own channel name, so message id 0 does not clash with the other packet channels.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "dark_grimoire_open"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        CHANNEL.registerMessage(0,
                DarkGrimoirePacket.class,
                DarkGrimoirePacket::encode,
                DarkGrimoirePacket::decode,
                DarkGrimoirePacket::handle);
    }

    public DarkGrimoirePacket(double magicBar, double magicBarMax, int magicType,
                               int corruption, boolean isSiphoner, boolean isOnDarkCycle) {
        this.magicBar       = magicBar;
        this.magicBarMax    = magicBarMax;
        this.magicType      = magicType;
        this.corruption     = corruption;
        this.isSiphoner     = isSiphoner;
        this.isOnDarkCycle  = isOnDarkCycle;
    }

    /**
     * Order is two doubles, two ints, then two booleans, matching the positional reads in decode.
     */
    private static void encode(DarkGrimoirePacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.magicBar);
        buf.writeDouble(pkt.magicBarMax);
        buf.writeInt(pkt.magicType);
        buf.writeInt(pkt.corruption);
        buf.writeBoolean(pkt.isSiphoner);
        buf.writeBoolean(pkt.isOnDarkCycle);
    }

    private static DarkGrimoirePacket decode(FriendlyByteBuf buf) {
        return new DarkGrimoirePacket(
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean());
    }

    private static void handle(DarkGrimoirePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Marked handled first; the screen opens later on the main thread, and only on the client
        // dist.
        ctx.get().setPacketHandled(true);
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DarkGrimoireClient.open(pkt)));
    }

    public static void sendTo(ServerPlayer player) {
        // Before setup, the call returns without sending anything.
        if (CHANNEL == null) return;

        LazyOptional<VampireModVariables.PlayerVariables> cap = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null);
        VampireModVariables.PlayerVariables vars = cap.orElse(null);
        // A missing capability sends 0 out of 100, and a stored maximum of 0 or less also becomes
        // 100; for example, magic_bar 40 with magic_bar_max -1 is sent as 40 of 100.
        double magicBar = vars != null ? vars.magic_bar : 0;
        double magicBarMax = vars != null && vars.magic_bar_max > 0 ? vars.magic_bar_max : 100;
        int mtype = MagicCycleSystem.getMagicType(player);
        int corruption = DarkMagicSpellSystem.getCorruption(player);
        // Siphoner state comes from whether the player holds the named advancement, not from the
        // capability.
        boolean isSiphoner = SpellChatSystem.hasAdvancementPublic(player, "vampire:siphoner");
        boolean isOnDark = (mtype == 2);

        CHANNEL.sendTo(
                new DarkGrimoirePacket(magicBar, magicBarMax, mtype, corruption, isSiphoner, isOnDark),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT);
    }
}
