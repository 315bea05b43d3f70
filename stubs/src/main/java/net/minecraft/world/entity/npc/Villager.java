// Stand-in for Minecraft 1.20.1's Villager: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
	public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
}
