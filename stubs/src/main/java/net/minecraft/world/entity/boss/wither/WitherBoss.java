// Stand-in for Minecraft 1.20.1's WitherBoss: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements PowerableMob {
	public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }

	/** Powered (armoured) at half health or less. */
	@Override public boolean m_7090_() { return m_21223_() <= m_21233_() / 2.0F; }

	@Override public MobType m_6336_() { return MobType.f_21641_; }
}
