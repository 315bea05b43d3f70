// Stand-in for Minecraft 1.20.1's RegistryAccess: only the members this mod calls, plain behaviour (a registry is made for any key asked for: empty, but for the built-in structures).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
	<E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

	// The host makes one of these and hands it to its levels.
	class ImmutableRegistryAccess implements RegistryAccess {
		private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

		@SuppressWarnings("unchecked")
		public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
			return (Registry<E>) registries.computeIfAbsent(key, k -> {
				MappedRegistry<E> r = new MappedRegistry<E>((ResourceKey<? extends Registry<E>>) k);
				// The structure registry holds the built-in structures, as the data pack gives them.
				if (k.equals(net.minecraft.core.registries.Registries.f_256944_))
					net.minecraft.data.worldgen.Structures.bootstrap((MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure>) r);
				return r;
			});
		}
	}
}
