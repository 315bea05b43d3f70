/*
 * Broadcasts a lightning arc, given as a list of points, from the server to the casting player and
 * to every player tracking them. sendToTrackersAndSelf splits the points into three parallel
 * coordinate arrays. encode writes a count followed by the coordinates, and decode checks that
 * count before allocating. On the client, handle queues handleClient, which rebuilds the point
 * list and passes it to LightningArcRenderer.addArc. Nothing is sent until onCommonSetup has
 * created the channel.
 */
package net.mcreator.vampire.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.vampire.LightningArcRenderer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class LightningArcPacket {
	private static final String PROTOCOL = "1";
	private static SimpleChannel CHANNEL = null;

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "lightning_arc"), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));
		CHANNEL.registerMessage(0, LightningArcPacket.class, LightningArcPacket::encode, LightningArcPacket::decode, LightningArcPacket::handle);
	}

	/**
	 * Parallel arrays, where index i holds one point. encode loops over the length of xs, so ys
	 * and zs must be at least that long.
	 */
	public final double[] xs, ys, zs;

	public LightningArcPacket(double[] xs, double[] ys, double[] zs) {
		this.xs = xs; this.ys = ys; this.zs = zs;
	}

	private static void encode(LightningArcPacket pkt, FriendlyByteBuf buf) {
		// A count prefix followed by 24 bytes per point: three doubles of 8 bytes each.
		buf.writeInt(pkt.xs.length);
		for (int i = 0; i < pkt.xs.length; i++) {
			buf.writeDouble(pkt.xs[i]);
			buf.writeDouble(pkt.ys[i]);
			buf.writeDouble(pkt.zs[i]);
		}
	}

	private static LightningArcPacket decode(FriendlyByteBuf buf) {
		int n = buf.readInt();
		// Rejects negative counts and counts that need more bytes than remain. With 240 readable
		// bytes, n up to 10 passes and n = 11 throws, all before any array is allocated.
		if (n < 0 || n > buf.readableBytes() / (3 * Double.BYTES)) {
			throw new IllegalArgumentException("Invalid lightning arc point count: " + n);
		}
		double[] xs = new double[n], ys = new double[n], zs = new double[n];
		for (int i = 0; i < n; i++) {
			xs[i] = buf.readDouble(); ys[i] = buf.readDouble(); zs[i] = buf.readDouble();
		}
		return new LightningArcPacket(xs, ys, zs);
	}

	private static void handle(LightningArcPacket pkt, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		// The packet is marked handled at once; the rendering work itself runs later on the main
		// thread.
		c.setPacketHandled(true);
		c.enqueueWork(() -> {
			// Only acts on server-to-client delivery. A copy that arrives at the server is
			// accepted and does nothing.
			if (c.getDirection() == NetworkDirection.PLAY_TO_CLIENT) handleClient(pkt);
		});
	}

	/**
	 * Client-only, and reached only through the direction check in handle.
	 */
	@OnlyIn(Dist.CLIENT)
	private static void handleClient(LightningArcPacket pkt) {
		List<Vec3> points = new ArrayList<>();
		for (int i = 0; i < pkt.xs.length; i++) {
			points.add(new Vec3(pkt.xs[i], pkt.ys[i], pkt.zs[i]));
		}
		LightningArcRenderer.addArc(points);
	}

	/** Call from server: sends the arc points to the casting player + trackers. */
	public static void sendToTrackersAndSelf(ServerPlayer caster, List<Vec3> points) {
		// Before channel setup, the arc is dropped silently with no notice to the caster.
		if (CHANNEL == null) return;
		double[] xs = new double[points.size()];
		double[] ys = new double[points.size()];
		double[] zs = new double[points.size()];
		for (int i = 0; i < points.size(); i++) {
			xs[i] = points.get(i).f_82479_;
			ys[i] = points.get(i).f_82480_;
			zs[i] = points.get(i).f_82481_;
		}
		// Delivers to the caster and to every player currently tracking the caster.
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
			new LightningArcPacket(xs, ys, zs));
	}
}
