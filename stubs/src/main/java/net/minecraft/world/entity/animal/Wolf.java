// Stand-in for Minecraft 1.20.1's Wolf: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
	private int remainingPersistentAngerTime;
	private UUID persistentAngerTarget;

	public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(1, new FloatGoal(this));
		f_21345_.m_25352_(5, new MeleeAttackGoal(this, 1.0, true));
		f_21345_.m_25352_(8, new RandomStrollGoal(this, 1.0));
		f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
		f_21346_.m_25352_(3, new HurtByTargetGoal(this));
	}

	@Override public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
	@Override public void setRemainingPersistentAngerTime(int ticks) { remainingPersistentAngerTime = ticks; }
	@Override public UUID m_6120_() { return persistentAngerTarget; }
	@Override public void setPersistentAngerTarget(UUID target) { persistentAngerTarget = target; }

	@Override
	protected void m_8024_() {
		if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) m_21662_();
	}
}
