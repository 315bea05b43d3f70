// Stand-in for Minecraft 1.20.1's Witch: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider {
	public Witch(EntityType<? extends Witch> type, Level level) { super(type, level); }

	/** As vanilla: she targets the nearest player she sees (her potions and raid goals are left out). */
	@Override
	protected void m_8099_() { f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null)); }
}
