// Stand-in for Minecraft 1.20.1's Creeper: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Walks up to its target and, after swelling 30 ticks within 3 blocks of it, explodes (radius 3, 6 when powered). */
public class Creeper extends Monster implements PowerableMob {
	private boolean powered;
	private int swell;

	public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

	@Override public boolean m_7090_() { return powered; }
	public void setPowered(boolean powered) { this.powered = powered; }

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(1, new FloatGoal(this));
		f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, false));
		f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8));
		f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
		f_21346_.m_25352_(2, new HurtByTargetGoal(this));
	}

	/** A creeper does not bite: it explodes instead (see the swell). */
	@Override
	public boolean m_7327_(net.minecraft.world.entity.Entity target) { return true; }

	@Override
	protected void m_8024_() {
		LivingEntity t = m_5448_();
		if (t != null && t.m_6084_() && m_20280_(t) < 9.0) swell++;
		else swell = Math.max(0, swell - 1);
		if (swell >= 30 && !isRemoved()) {
			dead = true;
			m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), powered ? 6.0F : 3.0F, false, Level.ExplosionInteraction.MOB);
			m_146870_();
		}
	}
}
