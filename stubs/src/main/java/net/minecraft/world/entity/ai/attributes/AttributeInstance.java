// Stand-in for Minecraft 1.20.1's AttributeInstance: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** A base value and modifiers: value = (base + additions) * (1 + sum of multiply-base) * each (1 + multiply-total), then clamped. */
public class AttributeInstance {
	private final Attribute attribute;
	private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
	private final Set<UUID> permanent = new java.util.HashSet<>();
	private double baseValue;
	private final Consumer<AttributeInstance> onDirty;

	public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
		this.attribute = attribute;
		this.baseValue = attribute.getDefaultValue();
		this.onDirty = onDirty;
	}

	public Attribute getAttribute() { return attribute; }
	public double getBaseValue() { return baseValue; }

	public void m_22100_(double value) {
		if (value != baseValue) {
			baseValue = value;
			onDirty.accept(this);
		}
	}

	/**
	 * Returns a live view of the map rather than a copy, unlike the game, so removing a modifier
	 * while looping over this collection throws ConcurrentModificationException here.
	 */
	public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }
	public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
	public boolean hasModifier(AttributeModifier modifier) { return modifiers.containsKey(modifier.m_22209_()); }

	public void m_22118_(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		onDirty.accept(this);
	}

	public void m_22125_(AttributeModifier modifier) {
		m_22118_(modifier);
		permanent.add(modifier.m_22209_());
	}

	public void m_22120_(UUID id) {
		if (modifiers.remove(id) != null) {
			permanent.remove(id);
			onDirty.accept(this);
		}
	}

	public void removeModifier(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }

	public double getValue() {
		double base = baseValue;
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
		double value = base;
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
		return attribute.sanitizeValue(value);
	}

	/** Copies base value and permanent modifiers (what a respawned player keeps). */
	public void replaceFrom(AttributeInstance other) {
		baseValue = other.baseValue;
		modifiers.clear();
		permanent.clear();
		// Only permanent modifiers carry over here, whereas the game's copy takes every modifier,
		// transient ones included.
		for (UUID id : other.permanent) {
			modifiers.put(id, other.modifiers.get(id));
			permanent.add(id);
		}
		onDirty.accept(this);
	}

	@Override public String toString() { return attribute + "=" + getValue() + " (base " + baseValue + ", " + modifiers.size() + " modifiers)"; }
}
