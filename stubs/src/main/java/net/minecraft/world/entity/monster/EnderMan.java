// Stand-in for Minecraft 1.20.1's EnderMan: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/**
 * Unlike vanilla's enderman, this stub only stores the anger time and target it is given; it never
 * teleports, carries blocks or angers at a stare.
 */
public class EnderMan extends Monster implements NeutralMob {
	private int remainingPersistentAngerTime;
	private UUID persistentAngerTarget;

	public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

	@Override public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
	@Override public void setRemainingPersistentAngerTime(int ticks) { remainingPersistentAngerTime = ticks; }
	@Override public UUID m_6120_() { return persistentAngerTarget; }
	@Override public void setPersistentAngerTarget(UUID target) { persistentAngerTarget = target; }
}
