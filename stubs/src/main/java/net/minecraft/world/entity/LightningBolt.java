// Stand-in for Minecraft 1.20.1's LightningBolt: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Lives two ticks; unless visual only, it hurts (5) and sets on fire (8 s) the entities within 3 blocks on its first tick. */
public class LightningBolt extends Entity {
	private int life = 2;
	private boolean visualOnly;

	public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
		super(type, level);
		f_19811_ = true;
	}

	public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
	public boolean isVisualOnly() { return visualOnly; }

	@Override protected void m_8097_() {}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!m_9236_().f_46443_ && !visualOnly && life == 2) {
			for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 6.0, 3.0), Entity::m_6084_)) {
				e.m_20254_(8);
				e.m_6469_(m_269291_().lightningBolt(), 5.0F);
			}
		}
		if (--life < 0) m_146870_();
	}

	@Override protected void m_7378_(CompoundTag tag) {}
	@Override protected void m_7380_(CompoundTag tag) {}
}
