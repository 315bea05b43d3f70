// Stand-in for Minecraft 1.20.1's Warden: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
	/** Anger per suspect, by UUID. */
	private final Map<UUID, Integer> anger = new HashMap<>();

	public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

	/** A vibration heard (its brain left out): anger at the living cause rises by 35, and at 80 (angry) it targets the cause. */
	public void hear(Entity cause) {
		if (cause instanceof LivingEntity l && l != this && m_6084_() && anger.merge(l.m_20148_(), 35, Integer::sum) >= 80) m_6710_(l);
	}

	public void m_219428_(Entity e) {
		anger.remove(e.m_20148_());
		if (m_5448_() == e) m_6710_(null);
	}
}
