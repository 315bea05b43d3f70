// Stand-in for Minecraft 1.20.1's Wolf: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.animal;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

/** A wolf: once tamed it follows its owner, attacks whoever hurts the owner and whatever the owner attacks. */
public class Wolf extends TamableAnimal implements NeutralMob {
	private int remainingPersistentAngerTime;
	private UUID persistentAngerTarget;

	public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

	@Override
	protected void m_8099_() {
		// Only some of the game's wolf goals are here: no panic, sitting, leaping, breeding or
		// begging, and no targeting of skeletons or, when wild, other animals.
		f_21345_.m_25352_(1, new FloatGoal(this));
		f_21345_.m_25352_(5, new MeleeAttackGoal(this, 1.0, true));
		f_21345_.m_25352_(6, new FollowOwner());
		f_21345_.m_25352_(8, new RandomStrollGoal(this, 1.0));
		f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
		f_21346_.m_25352_(1, new OwnerTarget(true));
		f_21346_.m_25352_(2, new OwnerTarget(false));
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

	/** Walks to the owner when more than 10 blocks away (teleports beside it past 12), until within 2. */
	private class FollowOwner extends Goal {
		FollowOwner() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

		@Override
		public boolean m_8036_() {
			LivingEntity owner = getOwner();
			return owner != null && !owner.m_5833_() && !isOrderedToSit() && m_5448_() == null && m_20280_(owner) > 100.0;
		}

		@Override
		public boolean m_8045_() {
			LivingEntity owner = getOwner();
			return owner != null && m_5448_() == null && !isOrderedToSit() && m_20280_(owner) > 4.0;
		}

		@Override
		public void m_8037_() {
			LivingEntity owner = getOwner();
			if (owner == null) return;
			// Lands one block along +x from the owner with no safety check, unlike the game, which
			// tries random nearby spots and uses only a safe one.
			if (m_20280_(owner) > 144.0) m_6021_(owner.m_20185_() + 1.0, owner.m_20186_(), owner.m_20189_());
			else m_21573_().moveTo(owner, 1.0);
		}

		@Override public void m_8041_() { m_21573_().m_26573_(); }
	}

	/** Targets who last hurt the owner (defending) or whom the owner last hurt (attacking), once per hurt. */
	private class OwnerTarget extends Goal {
		private final boolean defend;
		private LivingEntity chosen;
		private int timestamp;

		OwnerTarget(boolean defend) {
			this.defend = defend;
			setFlags(EnumSet.of(Flag.TARGET));
		}

		@Override
		public boolean m_8036_() {
			if (!isTame() || isOrderedToSit()) return false;
			LivingEntity owner = getOwner();
			if (owner == null) return false;
			LivingEntity t = defend ? owner.m_21188_() : owner.getLastHurtMob();
			int ts = defend ? owner.m_21213_() : owner.f_19797_;
			// Only animals tamed by this owner are skipped here; the game's wolf also refuses
			// creepers, ghasts, tamed horses and most other tamed animals.
			if (t == null || t == Wolf.this || !t.m_6084_() || t instanceof TamableAnimal ta && ta.m_21830_(owner)) return false;
			if (!defend && t == chosen) return false;
			if (defend && ts == timestamp) return false;
			chosen = t;
			timestamp = ts;
			return true;
		}

		@Override public boolean m_8045_() { return m_5448_() != null && m_5448_().m_6084_(); }
		@Override public void m_8056_() { m_6710_(chosen); }
	}
}
