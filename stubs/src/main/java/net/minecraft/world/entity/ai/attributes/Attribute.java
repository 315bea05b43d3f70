// Stand-in for Minecraft 1.20.1's Attribute: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final double defaultValue;
	private final String descriptionId;

	protected Attribute(String descriptionId, double defaultValue) {
		this.defaultValue = defaultValue;
		this.descriptionId = descriptionId;
	}

	public double getDefaultValue() { return defaultValue; }
	public double sanitizeValue(double value) { return value; }
	public String m_22087_() { return descriptionId; }

	@Override public String toString() { return descriptionId; }
}
