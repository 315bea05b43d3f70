// Stand-in for Forge 47's NetworkRegistry: only the members this mod calls, plain behaviour.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
	/**
	 * Makes a channel. Client and server run the same code here, so the handshake reduces to both
	 * sides accepting this side's version; a channel that refuses its own version fails as a
	 * mismatched connection would.
	 */
	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		String v = networkProtocolVersion.get();
		if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v))
			throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + v);
		return new SimpleChannel(name);
	}
}
