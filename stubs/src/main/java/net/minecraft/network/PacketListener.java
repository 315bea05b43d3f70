// Stand-in for Minecraft 1.20.1's PacketListener: only the members this mod calls, plain behaviour.
package net.minecraft.network;

public interface PacketListener {
}
