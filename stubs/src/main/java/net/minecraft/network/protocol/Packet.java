// Stand-in for Minecraft 1.20.1's Packet: only the members this mod calls, plain behaviour.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
