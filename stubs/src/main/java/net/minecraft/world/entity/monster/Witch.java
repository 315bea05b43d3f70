// Stand-in for Minecraft 1.20.1's Witch: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider {
	public Witch(EntityType<? extends Witch> type, Level level) { super(type, level); }
}
