// Stand-in for Minecraft 1.20.1's MappedRegistry: only the members this mod calls, plain behaviour (id <-> value maps in order).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
	private final Map<T, Holder<T>> holders = new IdentityHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

	/**
	 * Registering an id again just overwrites it here, whereas vanilla's registry throws on a
	 * duplicate key.
	 */
	public void register(ResourceLocation id, T value) {
		byId.put(id, value);
		byValue.put(value, id);
	}

	public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
	public T m_7745_(ResourceLocation id) { return byId.get(id); }
	public ResourceLocation m_7981_(T value) { return byValue.get(value); }
	public Set<ResourceLocation> m_6566_() { return byId.keySet(); }
	public Holder<T> m_263177_(T value) { return holders.computeIfAbsent(value, Holder.Reference::new); }
	public Iterator<T> iterator() { return byId.values().iterator(); }
}
