// Stand-in for Forge 47's NetworkEvent: only the members this mod calls, plain behaviour.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
	/** What a message handler knows of its message: the direction it travelled and who sent it. */
	public static class Context {
		private final NetworkDirection direction;
		private final Connection connection;
		private final ServerPlayer sender;
		private boolean packetHandled;

		public Context(NetworkDirection direction, Connection connection, ServerPlayer sender) {
			this.direction = direction;
			this.connection = connection;
			this.sender = sender;
		}

		public NetworkDirection getDirection() {
			return direction;
		}

		public Connection getNetworkManager() {
			return connection;
		}

		/** The sending player for a message to the server; null on the client. */
		public ServerPlayer getSender() {
			return sender;
		}

		public void setPacketHandled(boolean handled) {
			packetHandled = handled;
		}

		public boolean getPacketHandled() {
			return packetHandled;
		}

		/**
		 * Runs the work on the receiving side's main thread; the host has one thread, so now. As the
		 * game's task queue, an exception in the work is logged and ends only that task.
		 */
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			try {
				work.run();
				return CompletableFuture.completedFuture(null);
			} catch (RuntimeException e) {
				System.err.println("Error executing task: " + e);
				return CompletableFuture.failedFuture(e);
			}
		}
	}
}
