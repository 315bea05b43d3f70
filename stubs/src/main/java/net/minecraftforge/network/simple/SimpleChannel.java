// Stand-in for Forge 47's SimpleChannel: only the members this mod calls, plain behaviour.
// A message is encoded into a FriendlyByteBuf (its index byte, then the encoder's bytes), decoded
// on the receiving side of this one process and handed to its handler with a NetworkEvent.Context.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
	}

	private final ResourceLocation name;
	private final Map<Class<?>, Message<?>> byType = new HashMap<>();
	private final Map<Integer, Message<?>> byIndex = new HashMap<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		if (index < 0 || index > 255)
			throw new IllegalArgumentException("Message index out of range: " + index);
		Message<M> m = new Message<>(index, type, encoder, decoder, handler);
		byType.put(type, m);
		byIndex.put(index, m);
	}

	@SuppressWarnings("unchecked")
	private <M> FriendlyByteBuf encode(M msg) {
		Message<M> m = (Message<M>) byType.get(msg.getClass());
		if (m == null)
			throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on channel " + name);
		FriendlyByteBuf buf = new FriendlyByteBuf();
		buf.writeByte(m.index());
		m.encoder().accept(msg, buf);
		return buf;
	}

	@SuppressWarnings("unchecked")
	private <M> void receive(FriendlyByteBuf buf, NetworkEvent.Context ctx) {
		int index = buf.readByte() & 0xFF;
		Message<M> m = (Message<M>) byIndex.get(index);
		if (m == null)
			throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
		M msg = m.decoder().apply(buf);
		m.handler().accept(msg, () -> ctx);
	}

	/** Sends a message down a connection: to the client at its other end, or to the server as that connection's player. */
	public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
		FriendlyByteBuf buf = encode(message);
		if (direction == NetworkDirection.PLAY_TO_SERVER) {
			ServerPlayer sender = connection.getPacketListener() instanceof ServerGamePacketListenerImpl l ? l.f_9743_ : null;
			receive(buf, new NetworkEvent.Context(direction, connection, sender));
		} else if (connection.isMemoryConnection() && connection == Connection.integrated()) {
			receive(buf, new NetworkEvent.Context(direction, connection, null));
		}
	}

	/** From the client: the message reaches the server as sent by the integrated client's player. */
	public <M> void sendToServer(M message) {
		Connection c = Connection.integrated();
		if (c == null)
			throw new IllegalStateException("No connection to a server on channel " + name);
		sendTo(message, c, NetworkDirection.PLAY_TO_SERVER);
	}

	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		for (ServerPlayer p : target.players())
			if (p.f_8906_ != null)
				sendTo(message, p.f_8906_.f_9742_, target.getDirection());
	}
}
