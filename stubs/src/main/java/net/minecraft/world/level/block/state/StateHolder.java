// Stand-in for Minecraft 1.20.1's StateHolder: only the members this mod calls, plain behaviour (each state knows its siblings, so setValue returns the shared instance).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
	protected final O f_61112_;
	private final ImmutableMap<Property<?>, Comparable<?>> values;
	Map<Map<Property<?>, Comparable<?>>, S> siblings;

	protected StateHolder(O owner, ImmutableMap<Property<?>, Comparable<?>> values) {
		this.f_61112_ = owner;
		this.values = values;
	}

	public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

	public <T extends Comparable<T>> T m_61143_(Property<T> property) {
		Comparable<?> v = values.get(property);
		if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
		return property.m_61709_().cast(v);
	}

	public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
		if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_ + ", it is not an allowed value");
		Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
		key.put(property, value);
		return siblings.get(key);
	}

	public ImmutableMap<Property<?>, Comparable<?>> m_61148_() { return values; }

	/**
	 * Prints the map as {lit=true, open=false}; Minecraft prints name=value pairs joined by commas
	 * in square brackets.
	 */
	@Override
	public String toString() { return f_61112_ + (values.isEmpty() ? "" : values.toString()); }
}
