// Stand-in for Minecraft 1.20.1's TamableAnimal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
	private boolean tame;
	private boolean orderedToSit;
	private UUID ownerUUID;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

	public boolean isTame() { return tame; }
	public void setTame(boolean tame) { this.tame = tame; }
	public boolean isOrderedToSit() { return orderedToSit; }
	public void setOrderedToSit(boolean sit) { orderedToSit = sit; }

	@Override public UUID getOwnerUUID() { return ownerUUID; }
	public void setOwnerUUID(UUID id) { ownerUUID = id; }

	public void m_21828_(Player player) {
		setTame(true);
		// Unlike Minecraft, taming here fires no tame-animal advancement trigger for a server
		// player.
		setOwnerUUID(player.m_20148_());
	}

	public boolean m_21830_(LivingEntity entity) { return entity.m_20148_().equals(ownerUUID); }

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
		tag.m_128379_("Sitting", orderedToSit);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128403_("Owner")) {
			ownerUUID = tag.m_128342_("Owner");
			tame = true;
		}
		orderedToSit = tag.m_128471_("Sitting");
	}
}
