// Stand-in for Minecraft 1.20.1's EntityDimensions: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
	public final float width;
	public final float height;
	public final boolean fixed;

	public EntityDimensions(float width, float height, boolean fixed) {
		this.width = width;
		this.height = height;
		this.fixed = fixed;
	}

	public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }
	public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, true); }

	public AABB makeBoundingBox(double x, double y, double z) {
		float w = width / 2.0F;
		return new AABB(x - w, y, z - w, x + w, y + height, z + w);
	}

	public EntityDimensions scale(float f) { return fixed || f == 1.0F ? this : scalable(width * f, height * f); }

	@Override public String toString() { return "EntityDimensions w=" + width + ", h=" + height + ", fixed=" + fixed; }
}
