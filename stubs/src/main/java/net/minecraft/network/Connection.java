// Stand-in for Minecraft 1.20.1's Connection: only the members this mod calls, plain behaviour.
// In this one-process host a connection is the server end of a player's link; a memory connection
// is the link to the integrated client, so messages sent through it reach the client side.
package net.minecraft.network;

public class Connection {
	private static Connection integrated;
	private final boolean memory;
	private PacketListener packetListener;

	public Connection(boolean memory) {
		this.memory = memory;
		if (memory)
			integrated = this;
	}

	/** The server end of the integrated client's link, or null when no client is connected. */
	public static Connection integrated() {
		return integrated;
	}

	public boolean isMemoryConnection() {
		return memory;
	}

	public void setListener(PacketListener listener) {
		packetListener = listener;
	}

	public PacketListener getPacketListener() {
		return packetListener;
	}

	public void disconnect() {
		if (integrated == this)
			integrated = null;
	}
}
