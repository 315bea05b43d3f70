// Stand-in for Minecraft 1.20.1's ItemEntity: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack; it despawns after 6000 ticks and can be picked up once its pickup delay is over. */
public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.f_41583_;
	private int age;
	private int pickupDelay;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.ITEM, level);
		m_6034_(x, y, z);
		m_146922_(f_19796_.m_188501_() * 360.0F);
		m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
		m_32045_(stack);
	}

	@Override protected void m_8097_() {}
	/** As vanilla's getName: a dropped stack is named after its item. */
	@Override protected Component getTypeName() { return Component.m_237115_(item.m_41778_()); }

	public ItemStack m_32055_() { return item; }
	public void m_32045_(ItemStack stack) { item = stack; }
	public void m_32060_() { pickupDelay = 10; }
	public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
	public boolean hasPickUpDelay() { return pickupDelay > 0; }
	public int getAge() { return age; }

	@Override
	public void m_8119_() {
		if (item.m_41619_()) {
			m_146870_();
			return;
		}
		super.m_8119_();
		if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
		if (!m_9236_().f_46443_ && ++age >= 6000) m_146870_();
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Age", age);
		tag.m_128405_("PickupDelay", pickupDelay);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		age = tag.m_128451_("Age");
		pickupDelay = tag.m_128451_("PickupDelay");
	}
}
