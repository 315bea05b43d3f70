// Stand-in for Minecraft 1.20.1's AgeableMob: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
	private int age;

	protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public boolean isBaby() { return age < 0; }
}
