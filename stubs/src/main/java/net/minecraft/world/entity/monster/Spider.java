// Stand-in for Minecraft 1.20.1's Spider: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
	public Spider(EntityType<? extends Spider> type, Level level) { super(type, level); }

	/**
	 * Unlike vanilla's spider, this one has no leap goal, targets players in daylight too and
	 * cannot climb walls.
	 */
	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(1, new FloatGoal(this));
		f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, true));
		f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8));
		f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}
}
