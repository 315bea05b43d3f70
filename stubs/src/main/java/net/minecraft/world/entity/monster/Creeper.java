// Stand-in for Minecraft 1.20.1's Creeper: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PowerableMob;
import net.minecraft.world.level.Level;

public class Creeper extends Monster implements PowerableMob {
	private boolean powered;

	public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

	@Override public boolean m_7090_() { return powered; }
	public void setPowered(boolean powered) { this.powered = powered; }
}
