// Stand-in for Minecraft 1.20.1's AttributeSupplier: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
	private final Map<Attribute, Double> instances;

	AttributeSupplier(Map<Attribute, Double> instances) { this.instances = Map.copyOf(instances); }

	public static Builder builder() { return new Builder(); }

	public boolean hasAttribute(Attribute attribute) { return instances.containsKey(attribute); }
	public Set<Attribute> attributes() { return instances.keySet(); }
	public double getBaseValue(Attribute attribute) {
		Double v = instances.get(attribute);
		if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
		return v;
	}

	public static class Builder {
		private final Map<Attribute, Double> builder = new LinkedHashMap<>();

		public Builder add(Attribute attribute) { builder.put(attribute, attribute.getDefaultValue()); return this; }
		public Builder m_22268_(Attribute attribute, double value) { builder.put(attribute, value); return this; }
		/** Forge: merge another builder's entries. */
		public Builder combine(Builder other) { builder.putAll(other.builder); return this; }
		public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); }
	}
}
