// Stand-in for Minecraft 1.20.1's LivingEntity (with Forge 47's event hooks): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Health and max health (through attributes), absorption, effects that tick down, equipment, item use, and damage:
 * {@code hurt} posts Forge's LivingAttackEvent, LivingHurtEvent and LivingDamageEvent, applies armor and Resistance,
 * and at zero health posts LivingDeathEvent and marks the entity dead. Gravity pulls a mob down onto the first
 * solid block below it; where there is no solid block below at all, the height it was placed at (or last stood on)
 * serves as its floor.
 */
public abstract class LivingEntity extends Entity {
	private final AttributeMap attributes;
	private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	private float absorptionAmount;
	protected boolean dead;
	public int deathTime;
	public int hurtTime;
	protected float lastHurt;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	private Player lastHurtByPlayer;
	private LivingEntity lastHurtMob;
	protected ItemStack useItem = ItemStack.f_41583_;
	protected int useItemRemaining;
	private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
	private boolean fallFlying;
	protected boolean jumping;
	private int noJumpDelay;
	public float f_20883_, f_20884_, f_20885_, f_20886_;
	public final WalkAnimationState f_267362_ = new WalkAnimationState();

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
		this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().m_22265_());
		this.health = m_21233_();
		this.f_20885_ = this.m_146908_();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_).add(Attributes.f_22284_).add(Attributes.ARMOR_TOUGHNESS);
	}

	@Override
	protected void m_8097_() {}

	// ---- attributes and health ----
	public AttributeMap getAttributes() { return attributes; }
	public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); }
	public double getAttributeValue(Attribute attribute) { return attributes.getValue(attribute); }

	public float m_21223_() { return health; }
	private int arrowCount;
	public final int m_21234_() { return arrowCount; }
	public final void m_21317_(int count) { arrowCount = count; }
	public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
	public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
	public float m_6103_() { return absorptionAmount; }
	public void m_7911_(float amount) { absorptionAmount = Math.max(0.0F, amount); }
	public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.f_22284_)); }

	/**
	 * Forge's LivingHealEvent, which can change or cancel the amount, is not posted here.
	 */
	public void m_5634_(float amount) {
		if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
	}

	public boolean m_21224_() { return m_21223_() <= 0.0F; }
	@Override public boolean m_6087_() { return !isRemoved(); }
	@Override protected void onBelowWorld() { m_6469_(m_269291_().fellOutOfWorld(), 4.0F); }
	@Override public boolean m_6084_() { return !isRemoved() && m_21223_() > 0.0F; }
	public boolean isDead() { return dead; }

	public RandomSource m_217043_() { return f_19796_; }
	public MobType m_6336_() { return MobType.f_21640_; }

	// ---- effects ----
	public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
	public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
	public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
	public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

	public boolean m_7292_(MobEffectInstance instance) { return addEffect(instance, null); }

	public boolean addEffect(MobEffectInstance instance, Entity source) {
		// No Forge MobEffectEvent.Applicable or Added is posted here, unlike Forge, so listeners
		// can neither veto nor see a new effect.
		if (!canBeAffected(instance)) return false;
		MobEffectInstance old = activeEffects.get(instance.m_19544_());
		if (old == null) {
			activeEffects.put(instance.m_19544_(), instance);
			onEffectAdded(instance);
			return true;
		}
		if (old.update(instance)) {
			onEffectUpdated(old);
			return true;
		}
		return false;
	}

	public boolean canBeAffected(MobEffectInstance instance) {
		if (m_6336_() == MobType.f_21641_) {
			MobEffect e = instance.m_19544_();
			return e != MobEffects.f_19605_ && e != MobEffects.f_19614_;
		}
		return true;
	}

	public boolean m_21195_(MobEffect effect) {
		MobEffectInstance old = activeEffects.remove(effect);
		if (old == null) return false;
		onEffectRemoved(old);
		return true;
	}

	public boolean removeAllEffects() {
		if (activeEffects.isEmpty()) return false;
		for (MobEffect e : activeEffects.keySet().toArray(new MobEffect[0])) m_21195_(e);
		return true;
	}

	protected void onEffectAdded(MobEffectInstance instance) {
		if (!m_9236_().f_46443_) instance.m_19544_().addAttributeModifiers(this, attributes, instance.m_19564_());
		updateInvisibilityStatus();
	}

	/** The Invisibility effect makes the entity invisible, and its end visible again. */
	protected void updateInvisibilityStatus() { m_6842_(m_21023_(MobEffects.f_19609_)); }

	protected void onEffectUpdated(MobEffectInstance instance) {
		if (!m_9236_().f_46443_) {
			instance.m_19544_().removeAttributeModifiers(this, attributes, instance.m_19564_());
			instance.m_19544_().addAttributeModifiers(this, attributes, instance.m_19564_());
		}
	}

	protected void onEffectRemoved(MobEffectInstance instance) {
		if (!m_9236_().f_46443_) instance.m_19544_().removeAttributeModifiers(this, attributes, instance.m_19564_());
		updateInvisibilityStatus();
	}

	protected void tickEffects() {
		java.util.List<MobEffectInstance> ended = new java.util.ArrayList<>();
		java.util.List<MobEffectInstance> snapshot = new java.util.ArrayList<>(activeEffects.values());
		for (MobEffectInstance inst : snapshot) {
			MobEffect e = inst.m_19544_();
			if (inst.m_19557_() > 0 || inst.isInfiniteDuration()) {
				if (e.m_6584_(inst.isInfiniteDuration() ? f_19797_ : inst.m_19557_(), inst.m_19564_())) e.m_6742_(this, inst.m_19564_());
			}
			if (!inst.tick()) ended.add(inst);
		}
		for (MobEffectInstance inst : ended) {
			if (activeEffects.get(inst.m_19544_()) == inst) {
				activeEffects.remove(inst.m_19544_());
				onEffectRemoved(inst);
			}
		}
	}

	// ---- equipment and item use ----
	public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
	@Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

	public ItemStack m_21120_(InteractionHand hand) {
		return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
	public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

	/** As vanilla's detectEquipmentUpdates: when a slot's stack changes, the old stack's attribute modifiers go and the new one's come. */
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
			if (ItemStack.m_41728_(old, now)) continue;
			// Only the item's default modifiers count here, not ones in the stack's NBT, and no
			// LivingEquipmentChangeEvent is posted, unlike Forge.
			old.m_41720_().getDefaultAttributeModifiers(slot).forEach((a, m) -> { if (attributes.hasAttribute(a)) attributes.getInstance(a).removeModifier(m); });
			now.m_41720_().getDefaultAttributeModifiers(slot).forEach((a, m) -> {
				if (!attributes.hasAttribute(a)) return;
				attributes.getInstance(a).removeModifier(m);
				attributes.getInstance(a).m_22118_(m);
			});
			lastEquipment.put(slot, now.m_41777_());
		}
	}

	public void m_6672_(InteractionHand hand) {
		ItemStack stack = m_21120_(hand);
		if (!stack.m_41619_() && !isUsingItem()) {
			useItem = stack;
			net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start start = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
			if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
			useItemRemaining = start.getDuration();
			usedItemHand = hand;
		}
	}

	public boolean isUsingItem() { return !useItem.m_41619_() && useItemRemaining > 0; }
	public ItemStack getUseItem() { return useItem; }
	public int getUseItemRemainingTicks() { return useItemRemaining; }
	public InteractionHand getUsedItemHand() { return usedItemHand; }

	/**
	 * Unlike the game, the item's releaseUsing is never called here, so a drawn bow is released
	 * without shooting.
	 */
	public void m_5810_() {
		stopUsingItemQuietly();
	}

	private void stopUsingItemQuietly() {
		useItem = ItemStack.f_41583_;
		useItemRemaining = 0;
	}

	protected void updatingUsingItem() {
		if (!isUsingItem()) return;
		// The stack must be the same object here, not just the same item, and there is no use-tick
		// call and no LivingEntityUseItemEvent.Tick, unlike the game.
		if (m_21120_(usedItemHand) != useItem) {
			stopUsingItemQuietly();
			return;
		}
		if (--useItemRemaining == 0 && !m_9236_().f_46443_) completeUsingItem();
	}

	protected void completeUsingItem() {
		ItemStack used = useItem;
		InteractionHand hand = usedItemHand;
		ItemStack copy = used.m_41777_();
		ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
		net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish finish = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, copy, 0, result);
		MinecraftForge.EVENT_BUS.post(finish);
		result = finish.getResultStack();
		stopUsingItemQuietly();
		if (result != used) setItemInHand(hand, result);
	}

	// ---- combat ----
	public LivingEntity m_21188_() { return lastHurtByMob; }
	public int m_21213_() { return lastHurtByMobTimestamp; }
	public void m_6703_(LivingEntity mob) {
		lastHurtByMob = mob;
		lastHurtByMobTimestamp = f_19797_;
	}
	public Player getLastHurtByPlayer() { return lastHurtByPlayer; }
	public LivingEntity getLastHurtMob() { return lastHurtMob; }
	public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }

	public boolean m_7327_(Entity target) {
		setLastHurtMob(target);
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
		if (isInvulnerableTo(source)) return false;
		if (m_9236_().f_46443_) return false;
		if (m_21224_()) return false;
		if (source.hasTag("is_fire") && m_21023_(MobEffects.f_19607_)) return false;
		boolean hurtNow = true;
		if (f_19802_ > 10) {
			if (amount <= lastHurt) return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			hurtNow = false;
		} else {
			lastHurt = amount;
			f_19802_ = 20;
			actuallyHurt(source, amount);
			hurtTime = 10;
		}
		Entity attacker = source.m_7639_();
		if (attacker instanceof LivingEntity living) {
			m_6703_(living);
			// These attackers are never cleared here, whereas the game forgets them 100 ticks
			// after the hit, so the drop event's recently-hit flag stays true after any player
			// hit.
			if (attacker instanceof Player p) lastHurtByPlayer = p;
		}
		if (hurtNow) {
			markHurt();
			Entity direct = source.m_7640_();
			if (direct != null && !source.hasTag("is_explosion")) {
				double dx = attacker != null ? attacker.m_20185_() - m_20185_() : direct.m_20185_() - m_20185_();
				double dz = attacker != null ? attacker.m_20189_() - m_20189_() : direct.m_20189_() - m_20189_();
				knockback(0.4, dx, dz);
			}
		}
		// Unlike the game, no Totem of Undying is checked before dying.
		if (m_21224_()) die(source);
		return true;
	}

	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return;
		LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
		amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0 : hurt.getAmount();
		if (amount <= 0) return;
		amount = getDamageAfterArmorAbsorb(source, amount);
		amount = getDamageAfterMagicAbsorb(source, amount);
		float afterAbsorb = Math.max(amount - m_6103_(), 0.0F);
		m_7911_(m_6103_() - (amount - afterAbsorb));
		LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
		afterAbsorb = MinecraftForge.EVENT_BUS.post(damage) ? 0 : damage.getAmount();
		if (afterAbsorb != 0.0F) m_21153_(m_21223_() - afterAbsorb);
	}

	protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
		if (source.hasTag("bypasses_armor")) return amount;
		float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
		float f = 2.0F + toughness / 4.0F;
		float f1 = Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F));
		return amount * (1.0F - f1 / 25.0F);
	}

	protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
		// Protection enchantments do not reduce damage here as they do in the game.
		if (source.hasTag("bypasses_effects")) return amount;
		if (m_21023_(MobEffects.f_19606_) && !source.hasTag("bypasses_resistance")) {
			int i = (m_21124_(MobEffects.f_19606_).m_19564_() + 1) * 5;
			amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
		}
		return amount;
	}

	/**
	 * No LivingKnockBackEvent is posted, and a near-zero direction returns without changing
	 * motion, whereas the game still halves horizontal motion and adds the upward part.
	 */
	public void knockback(double strength, double x, double z) {
		strength *= 1.0 - getAttributeValue(Attributes.f_22278_);
		if (strength <= 0) return;
		f_19812_ = true;
		Vec3 v = m_20184_();
		double len = Math.sqrt(x * x + z * z);
		if (len < 1.0E-4) return;
		Vec3 push = new Vec3(x / len * strength, 0, z / len * strength);
		m_20334_(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - push.f_82481_);
	}

	/** Dies: posts LivingDeathEvent (cancelling it keeps the entity alive at its current health) and marks it dead. */
	public void die(DamageSource source) {
		if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
		if (isRemoved() || dead) return;
		dead = true;
		Entity killer = source.m_7639_();
		if (killer instanceof LivingEntity l) l.killedEntity(this);
		if (!m_9236_().f_46443_) {
			dropAllDeathLoot(source);
			m_9236_().m_7605_(this, (byte) 3);
		}
	}

	/** Drops what the entity carries (players: their inventory, unless keepInventory) through Forge's LivingDropsEvent. */
	protected void dropAllDeathLoot(DamageSource source) {
		// No loot table, custom death loot or experience drops here, unlike the game, and the
		// event always gets looting 0.
		java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
		captureDrops(drops);
		dropEquipment();
		captureDrops(null);
		if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, 0, lastHurtByPlayer != null)))
			for (net.minecraft.world.entity.item.ItemEntity item : drops) m_9236_().m_7967_(item);
	}

	protected void dropEquipment() {}

	protected void killedEntity(LivingEntity victim) {}

	@Override
	public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
		if (MinecraftForge.EVENT_BUS.post(event)) return false;
		distance = event.getDistance();
		multiplier = event.getDamageMultiplier();
		MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
		int damage = (int) Math.ceil((distance - 3.0F - (jump == null ? 0.0F : jump.m_19564_() + 1)) * multiplier);
		if (damage > 0) {
			m_6469_(source, damage);
			return true;
		}
		return false;
	}

	// ---- look and movement ----
	@Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
	@Override public float getYHeadRot() { return f_20885_; }
	public boolean m_21255_() { return fallFlying; }
	public void setFallFlying(boolean b) { fallFlying = b; }
	private static final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> CLIMBABLE = net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_, new net.minecraft.resources.ResourceLocation("climbable"));

	/** On a block of the minecraft:climbable tag (not for spectators). */
	public boolean m_6147_() { return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_204336_(CLIMBABLE); }
	public void setJumping(boolean jumping) { this.jumping = jumping; }

	/** A jump: upward motion 0.42 (more with Jump Boost), a forward push when sprinting, then Forge's LivingJumpEvent. */
	public void jumpFromGround() {
		MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
		double up = 0.42 + (boost == null ? 0.0 : 0.1 * (boost.m_19564_() + 1));
		Vec3 v = m_20184_();
		m_20334_(v.f_82479_, up, v.f_82481_);
		if (m_20142_()) {
			float rad = m_146908_() * ((float) Math.PI / 180F);
			m_20256_(m_20184_().m_82520_(-Math.sin(rad) * 0.2, 0.0, Math.cos(rad) * 0.2));
		}
		f_19812_ = true;
		setOnGround(false);
		MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
	}

	/** How visible this entity is to the looker (1 = fully): sneaking 0.8, invisible 0.7 or less, then Forge's LivingVisibilityEvent. */
	public double getVisibilityPercent(Entity looker) {
		double d = 1.0;
		// The game also halves this for a skeleton, zombie or creeper looker when the wearer has
		// the matching head on; this stub does not.
		if (m_6047_()) d *= 0.8;
		if (m_20145_()) {
			int armor = 0;
			for (EquipmentSlot slot : EquipmentSlot.values())
				if (slot.getType() == EquipmentSlot.Type.ARMOR && !m_6844_(slot).m_41619_()) armor++;
			d *= 0.7 * Math.max(armor / 4.0F, 0.1F);
		}
		LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looker, d);
		MinecraftForge.EVENT_BUS.post(event);
		return Math.max(0.0, event.getVisibilityModifier());
	}

	/** True when no solid block lies on the straight line between the two eyes (within 128 blocks). */
	public boolean m_142582_(Entity other) {
		if (other.m_9236_() != m_9236_()) return false;
		Vec3 from = m_146892_(), to = other.m_146892_();
		double dist = from.m_82554_(to);
		// Points a quarter block apart are tested against whole solid blocks, not traced against
		// collision shapes as in the game, so a line grazing a block corner can pass.
		int steps = (int) Math.ceil(dist * 4);
		BlockPos last = null;
		for (int i = 1; i < steps; i++) {
			Vec3 p = from.m_165921_(to, i / (double) steps);
			BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
			if (bp.equals(last)) continue;
			last = bp;
			if (isSolid(m_9236_(), bp)) return false;
		}
		return dist < 128.0;
	}

	/** Teleports to the spot (moved down onto the solid ground below, if any) when the body fits there. */
	public boolean m_20984_(double x, double y, double z, boolean broadcast) {
		Level level = m_9236_();
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		int floor = pos.m_123342_();
		while (floor > level.m_141937_() && !isSolid(level, new BlockPos(pos.m_123341_(), floor - 1, pos.m_123343_()))) floor--;
		// With nothing solid below, this succeeds at the requested block height, whereas the
		// game's teleport fails; liquid at the spot is not rejected either.
		if (floor <= level.m_141937_()) floor = pos.m_123342_();
		for (int dy = 0; dy < Math.max(1, (int) Math.ceil(m_20206_())); dy++)
			if (isSolid(level, new BlockPos(pos.m_123341_(), floor + dy, pos.m_123343_()))) return false;
		m_6021_(x, floor, z);
		if (broadcast) level.m_7605_(this, (byte) 46);
		return true;
	}

	@Override
	public void m_8119_() {
		if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
		super.m_8119_();
		updatingUsingItem();
		if (!m_9236_().f_46443_) detectEquipmentUpdates();
		aiStep();
		if (m_21224_()) tickDeath();
		if (f_19802_ > 0) f_19802_--;
		if (hurtTime > 0) hurtTime--;
		f_20884_ = f_20883_;
		f_20886_ = f_20885_;
	}

	@Override
	public void baseTick() {
		super.baseTick();
		if (!m_9236_().f_46443_) tickEffects();
	}

	protected void tickDeath() {
		deathTime++;
		if (deathTime >= 20 && !m_9236_().f_46443_ && !isRemoved()) {
			m_9236_().m_7605_(this, (byte) 60);
			remove(RemovalReason.KILLED);
		}
	}

	protected boolean isImmobile() { return m_21224_(); }

	/** Movement for the tick: gravity onto the ground below (or the resting height, where there is none), then the motion, then friction. */
	public void aiStep() {
		// A dead entity does not move at all here, whereas the game still runs its travel step
		// with no input, so a dying mob keeps falling.
		if (isImmobile() || m_9236_().f_46443_) return;
		serverAiStep();
		// As vanilla: while jumping, an entity on the ground jumps, then waits 10 ticks before the next jump.
		if (noJumpDelay > 0) noJumpDelay--;
		if (!jumping) noJumpDelay = 0;
		else if (m_20096_() && noJumpDelay == 0) {
			jumpFromGround();
			noJumpDelay = 10;
		}
		Vec3 v = m_20184_();
		boolean ground = hasGroundBelow();
		if (!ground && Double.isNaN(restY)) restY = m_20186_();
		if (v.m_82556_() > 1.0E-7) {
			m_6478_(MoverType.SELF, v);
			if (!ground && m_20186_() <= restY && v.f_82480_ <= 0) {
				m_6034_(m_20185_(), restY, m_20189_());
				setOnGround(true);
				f_19789_ = 0;
				m_20256_(new Vec3(m_20184_().f_82479_, 0, m_20184_().f_82481_));
			}
		}
		if (m_20096_() && ground) restY = m_20186_();
		// Every block gives ground friction 0.546 here; the game uses the friction of the block
		// below, so ice slides.
		double friction = m_20096_() ? 0.546 : 0.91;
		Vec3 after = m_20184_();
		double gravity = isAffectedByGravity() ? 0.08 : 0.0;
		if (after.f_82480_ <= 0.0 && m_21023_(MobEffects.f_19591_)) {
			gravity = Math.min(gravity, 0.01);
			f_19789_ = 0;
		}
		double vy = after.f_82480_ - gravity;
		MobEffectInstance levitation = m_21124_(MobEffects.f_19620_);
		if (levitation != null) vy = after.f_82480_ + (0.05 * (levitation.m_19564_() + 1) - after.f_82480_) * 0.2;
		m_20334_(after.f_82479_ * friction, vy * 0.98, after.f_82481_ * friction);
		f_267362_.m_267566_((float) Math.min(1.0, Math.sqrt(after.m_165925_()) * 4.0), 0.4F);
	}

	protected void serverAiStep() {}

	protected boolean isAffectedByGravity() { return !isNoGravity(); }

	private boolean hasGroundBelow() {
		Level level = m_9236_();
		BlockPos p = m_20183_();
		for (int y = p.m_123342_(); y >= Math.max(level.m_141937_(), p.m_123342_() - 384); y--)
			if (isSolid(level, new BlockPos(p.m_123341_(), y, p.m_123343_()))) return true;
		return false;
	}

	// ---- sounds (nothing plays) ----
	public SoundEvent m_7975_(DamageSource source) { return null; }
	/**
	 * The death sound here, like the hurt sound above, is null, whereas the game's defaults are
	 * the generic death and hurt sounds.
	 */
	public SoundEvent m_5592_() { return null; }

	// ---- saving ----
	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128365_("Health", net.minecraft.nbt.FloatTag.valueOf(health));
		tag.m_128365_("AbsorptionAmount", net.minecraft.nbt.FloatTag.valueOf(absorptionAmount));
		ListTag effects = new ListTag();
		for (MobEffectInstance inst : activeEffects.values()) {
			CompoundTag e = new CompoundTag();
			e.m_128359_("Id", String.valueOf(inst.m_19544_()));
			e.m_128344_("Amplifier", (byte) inst.m_19564_());
			e.m_128405_("Duration", inst.m_19557_());
			effects.add(e);
		}
		if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Only health and absorption come back; unlike the game, saved effects, attributes and
		// hurt and death timers are not restored.
		if (tag.m_128425_("Health", 99)) m_21153_((float) tag.m_128459_("Health"));
		m_7911_((float) tag.m_128459_("AbsorptionAmount"));
	}
}
