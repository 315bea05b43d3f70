// Stand-in for Minecraft 1.20.1's FlyingMob: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
	protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
		super(type, level);
		m_20242_(true);
	}
}
