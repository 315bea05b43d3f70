// Stand-in for Minecraft 1.20.1's AttributeMap: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entity's attribute instances, made from its type's supplier; attributes not in the supplier have no instance. */
public class AttributeMap {
	private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
		for (Attribute a : supplier.attributes()) {
			AttributeInstance inst = new AttributeInstance(a, i -> {});
			inst.m_22100_(supplier.getBaseValue(a));
			attributes.put(a, inst);
		}
	}

	public AttributeInstance getInstance(Attribute attribute) { return attributes.get(attribute); }
	public boolean hasAttribute(Attribute attribute) { return attributes.containsKey(attribute); }
	public Collection<AttributeInstance> getInstances() { return attributes.values(); }

	public double getValue(Attribute attribute) {
		AttributeInstance inst = attributes.get(attribute);
		if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
		return inst.getValue();
	}

	/** Copies base values and permanent modifiers from another map. */
	public void assignValues(AttributeMap other) {
		other.attributes.forEach((a, inst) -> {
			AttributeInstance mine = attributes.get(a);
			if (mine != null) mine.replaceFrom(inst);
		});
	}
}
