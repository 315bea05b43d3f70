// Stand-in for Minecraft 1.20.1's OwnableEntity: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
	UUID getOwnerUUID();

	Level m_9236_();

	default LivingEntity getOwner() {
		UUID id = getOwnerUUID();
		return id == null ? null : m_9236_().m_46003_(id);
	}
}
