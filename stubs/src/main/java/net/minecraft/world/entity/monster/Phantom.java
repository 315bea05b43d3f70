// Stand-in for Minecraft 1.20.1's Phantom: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

public class Phantom extends FlyingMob implements Enemy {
	public Phantom(EntityType<? extends Phantom> type, Level level) { super(type, level); }

	@Override
	public MobType m_6336_() { return MobType.f_21641_; }
}
