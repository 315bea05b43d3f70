// Stand-in for Minecraft 1.20.1's Mob (with Forge 47's target event): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with goals (run each server tick, target goals first), a navigation and a target. */
public abstract class Mob extends LivingEntity {
	protected final GoalSelector f_21345_ = new GoalSelector();
	protected final GoalSelector f_21346_ = new GoalSelector();
	protected final PathNavigation navigation;
	protected int f_21364_;
	private LivingEntity target;
	private boolean noAi;
	private boolean persistenceRequired;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.navigation = createNavigation(level);
		if (level != null && !level.f_46443_) m_8099_();
	}

	public static AttributeSupplier.Builder m_21552_() {
		return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0);
	}

	public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
		// Accepts any non-air block below; Minecraft instead asks that block whether the type may
		// spawn there.
		return reason == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
	}

	protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

	protected void m_8099_() {}

	public GoalSelector getGoalSelector() { return f_21345_; }
	public GoalSelector getTargetSelector() { return f_21346_; }
	public PathNavigation m_21573_() { return navigation; }

	public LivingEntity m_5448_() { return target; }

	/** Posts LivingChangeTargetEvent; a cancelled event keeps the old target, a changed one sets the new target. */
	public void m_6710_(LivingEntity target) {
		LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
		if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
	}

	public void m_21557_(boolean noAi) { this.noAi = noAi; }
	public boolean isNoAi() { return noAi; }
	public void m_21530_() { persistenceRequired = true; }
	public boolean isPersistenceRequired() { return persistenceRequired; }
	public int getExperienceReward() { return f_21364_; }

	@Override
	protected void serverAiStep() {
		// Skips sensing and the move, look and jump controls that Minecraft runs here.
		if (noAi) return;
		f_21346_.tick();
		f_21345_.tick();
		navigation.tick();
		m_8024_();
	}

	protected void m_8024_() {}

	@Override
	public boolean m_7327_(Entity target) {
		float damage = (float) getAttributeValue(Attributes.f_22281_);
		// Only base damage; Minecraft adds enchantments, knockback, fire aspect and shield
		// disabling.
		boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
		if (hit) setLastHurtMob(target);
		return hit;
	}

	@Override
	public boolean m_6087_() { return !isRemoved(); }

	/** Turns the head and body toward the entity. */
	public void lookAt(Entity e, float maxYRot, float maxXRot) {
		double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
		double dy = e.m_20188_() - m_20188_();
		double h = Math.sqrt(dx * dx + dz * dz);
		float yRot = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
		float xRot = (float) -(Math.atan2(dy, h) * 180.0 / Math.PI);
		// Ignores maxYRot and maxXRot, snapping at once and turning head and body; Minecraft
		// limits each turn and sets only yaw and pitch.
		m_146922_(yRot);
		m_146926_(xRot);
		m_5616_(yRot);
		f_20883_ = yRot;
	}

	@Override
	protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("PersistenceRequired", persistenceRequired);
		if (noAi) tag.m_128379_("NoAI", true);
	}

	@Override
	protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		super.m_7378_(tag);
		persistenceRequired = tag.m_128471_("PersistenceRequired");
		noAi = tag.m_128471_("NoAI");
	}
}
