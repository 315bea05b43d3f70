// Stand-in for Minecraft 1.20.1's Registry: only the members this mod calls, plain behaviour.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> m_123023_();
	T m_7745_(ResourceLocation id);
	ResourceLocation m_7981_(T value);
	Set<ResourceLocation> m_6566_();
	Holder<T> m_263177_(T value);

	static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
		((MappedRegistry<V>) registry).register(id, value);
		// Beyond what vanilla does, the entry is also copied into this stub's ForgeRegistries
		// lookups.
		net.minecraftforge.registries.ForgeRegistries.registerVanilla(((MappedRegistry<V>) registry).m_123023_(), id, value);
		return value;
	}
}
