// Stand-in for Minecraft 1.20.1's SynchedEntityData: only the members this mod calls, plain behaviour.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

/** The values an entity shares with clients, by accessor id. Ids are numbered per class, after those of its superclasses. */
public class SynchedEntityData {
	private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
	private final Entity entity;
	private final Map<Integer, DataItem<?>> itemsById = new TreeMap<>();
	private boolean isDirty;

	public SynchedEntityData(Entity entity) { this.entity = entity; }

	public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
		synchronized (ENTITY_ID_POOL) {
			int id;
			if (ENTITY_ID_POOL.containsKey(clazz)) {
				id = ENTITY_ID_POOL.get(clazz) + 1;
			} else {
				int parent = 0;
				for (Class<?> c = clazz; c != Entity.class;) {
					c = c.getSuperclass();
					if (ENTITY_ID_POOL.containsKey(c)) { parent = ENTITY_ID_POOL.get(c) + 1; break; }
				}
				id = parent;
			}
			if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
			ENTITY_ID_POOL.put(clazz, id);
			return serializer.createAccessor(id);
		}
	}

	public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
		int id = key.getId();
		if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
		itemsById.put(id, new DataItem<>(key, value));
	}

	@SuppressWarnings("unchecked")
	private <T> DataItem<T> item(EntityDataAccessor<T> key) {
		DataItem<T> item = (DataItem<T>) itemsById.get(key.getId());
		if (item == null) throw new IllegalArgumentException("Could not find data value for " + key + " on " + entity);
		return item;
	}

	public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

	public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
		DataItem<T> item = item(key);
		if (!java.util.Objects.equals(item.value, value)) {
			item.value = item.accessor.getSerializer().copy(value);
			item.dirty = true;
			isDirty = true;
		}
	}

	public boolean isDirty() { return isDirty; }

	/** The values changed since the last call (what the server sends to clients), clearing the dirty marks; null if none. */
	public List<DataValue<?>> packDirty() {
		if (!isDirty) return null;
		List<DataValue<?>> out = new ArrayList<>();
		for (DataItem<?> item : itemsById.values()) {
			if (item.dirty) {
				item.dirty = false;
				out.add(item.value());
			}
		}
		isDirty = false;
		return out;
	}

	/** The values that differ from their defined defaults (what a client gets when the entity appears); null if none. */
	public List<DataValue<?>> getNonDefaultValues() {
		List<DataValue<?>> out = null;
		for (DataItem<?> item : itemsById.values()) {
			if (!item.isSetToDefault()) {
				if (out == null) out = new ArrayList<>();
				out.add(item.value());
			}
		}
		return out;
	}

	/** Takes values received from the server. */
	public void assignValues(List<DataValue<?>> values) {
		for (DataValue<?> v : values) {
			DataItem<?> item = itemsById.get(v.id());
			if (item != null) assign(item, v);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> void assign(DataItem<T> item, DataValue<?> v) {
		item.value = (T) v.value();
	}

	public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

	static class DataItem<T> {
		final EntityDataAccessor<T> accessor;
		T value;
		boolean dirty;

		private final T initialValue;

		DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.value = value;
			this.initialValue = value;
		}

		boolean isSetToDefault() { return java.util.Objects.equals(initialValue, value); }

		DataValue<T> value() { return new DataValue<>(accessor.getId(), accessor.getSerializer(), value); }
	}
}
