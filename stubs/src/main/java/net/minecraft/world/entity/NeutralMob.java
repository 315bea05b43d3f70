// Stand-in for Minecraft 1.20.1's NeutralMob: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
	int getRemainingPersistentAngerTime();

	void setRemainingPersistentAngerTime(int ticks);

	UUID m_6120_();

	void setPersistentAngerTarget(UUID target);

	LivingEntity m_5448_();

	void m_6710_(LivingEntity target);

	void m_6703_(LivingEntity mob);

	default boolean isAngry() { return getRemainingPersistentAngerTime() > 0; }

	default void m_21662_() {
		m_6703_(null);
		setPersistentAngerTarget(null);
		m_6710_(null);
		setRemainingPersistentAngerTime(0);
	}
}
