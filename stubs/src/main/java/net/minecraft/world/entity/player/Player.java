// Stand-in for Minecraft 1.20.1's Player (with Forge 47's event hooks): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: profile, inventory (whose selected slot is the main hand), abilities, food, cooldowns and experience
 * level. Their motion (set by the mod, e.g. a dash) moves them as it moves mobs; otherwise the host places them.
 */
public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	protected FoodData foodData = new FoodData();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	public final InventoryMenu f_36095_;
	public AbstractContainerMenu f_36096_;
	public int f_36078_;
	public int totalExperience;
	public float experienceProgress;

	public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
		super(EntityType.PLAYER, level);
		setUUID(profile.getId());
		this.gameProfile = profile;
		this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
		this.f_36096_ = f_36095_;
		m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
	}

	/** Vanilla's player attributes, plus Forge's entity reach once Forge's attributes are registered. */
	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder b = LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1F)
				.add(Attributes.f_22283_).add(Attributes.LUCK);
		if (ForgeMod.ENTITY_REACH.isPresent()) b.add(ForgeMod.ENTITY_REACH.get());
		return b;
	}

	public GameProfile m_36316_() { return gameProfile; }
	public Inventory m_150109_() { return inventory; }
	public Abilities m_150110_() { return abilities; }
	public FoodData m_36324_() { return foodData; }
	public ItemCooldowns m_36335_() { return cooldowns; }
	public String getScoreboardName() { return gameProfile.getName(); }

	@Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

	@Override protected float getEyeHeight(EntityDimensions dims) { return m_6047_() ? 1.27F : 1.62F; }

	public abstract boolean m_5833_();
	public abstract boolean m_7500_();

	/** Messages for the player; a plain player has no screen, so this does nothing. */
	public void m_5661_(Component message, boolean actionBar) {}

	public boolean isHurt() { return m_21223_() > 0.0F && m_21223_() < m_21233_(); }

	public void causeFoodExhaustion(float amount) {
		if (!abilities.invulnerable && !m_9236_().f_46443_) foodData.addExhaustion(amount);
	}

	// ---- equipment through the inventory ----
	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		return switch (slot) {
		case MAINHAND -> inventory.getSelected();
		case OFFHAND -> inventory.f_35976_.get(0);
		default -> inventory.f_35975_.get(slot.getIndex());
		};
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		switch (slot) {
		case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
		case OFFHAND -> inventory.f_35976_.set(0, stack);
		default -> inventory.f_35975_.set(slot.getIndex(), stack);
		}
	}

	public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

	/** Throws the stack from the eyes; Forge's ItemTossEvent may cancel it (the stack is then gone, as in Forge). */
	public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
		if (stack.m_41619_()) return null;
		ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
		item.setPickUpDelay(40);
		item.m_20256_(m_20154_().m_82490_(0.3));
		if (captureDrops() != null) {
			captureDrops().add(item);
			return item;
		}
		if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
		if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
		return item;
	}

	// ---- combat and interaction ----
	/** A melee hit with the attack damage attribute. */
	public void m_5706_(Entity target) {
		if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
		if (!target.m_6097_()) return;
		float damage = (float) getAttributeValue(Attributes.f_22281_);
		if (damage <= 0.0F) return;
		if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
			if (target instanceof LivingEntity l) {
				l.knockback(0.4, Math.sin(m_146908_() * Math.PI / 180.0), -Math.cos(m_146908_() * Math.PI / 180.0));
				// As vanilla: the held item is told of the hit (ItemStack.hurtEnemy).
				if (!m_9236_().f_46443_ && !m_21205_().m_41619_())
					m_21205_().m_41640_(l, this);
			}
			setLastHurtMob(target);
			causeFoodExhaustion(0.1F);
		}
	}

	/** Right-click on an entity: posts PlayerInteractEvent.EntityInteract; a cancelled event answers with its result. */
	public InteractionResult m_36157_(Entity target, InteractionHand hand) {
		if (m_5833_()) return InteractionResult.PASS;
		PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
		if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
		return InteractionResult.PASS;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount))) return false;
		if (isInvulnerableTo(source)) return false;
		if (abilities.invulnerable && !source.hasTag("bypasses_invulnerability")) return false;
		if (m_21224_()) return false;
		if (amount == 0.0F) return false;
		return super.m_6469_(source, amount);
	}

	@Override
	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return;
		causeFoodExhaustion(source.getFoodExhaustion());
		super.actuallyHurt(source, amount);
	}

	/** The inventory falls out on death unless the keepInventory rule is on. */
	@Override
	protected void dropEquipment() {
		if (m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) return;
		for (int i = 0; i < inventory.m_6643_(); i++) {
			ItemStack s = inventory.m_8020_(i);
			if (!s.m_41619_()) m_36176_(s, true);
		}
		inventory.clearContent();
	}

	@Override public boolean m_6087_() { return !m_5833_() && super.m_6087_(); }
	@Override public boolean m_6097_() { return !m_5833_(); }

	// ---- ticking ----
	@Override
	public void m_8119_() {
		super.m_8119_();
		inventory.tick();
		cooldowns.m_41518_();
		if (!m_9236_().f_46443_) foodData.tick(this);
	}

	/** Flying players do not fall. */
	@Override
	protected boolean isAffectedByGravity() { return super.isAffectedByGravity() && !abilities.f_35935_; }

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128365_("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
		tag.m_128405_("XpLevel", f_36078_);
		tag.m_128405_("XpTotal", totalExperience);
		tag.m_128405_("foodLevel", foodData.m_38702_());
		tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		inventory.load(tag.m_128437_("Inventory", 10));
		f_36078_ = tag.m_128451_("XpLevel");
		totalExperience = tag.m_128451_("XpTotal");
		if (tag.m_128441_("foodLevel")) foodData.m_38705_(tag.m_128451_("foodLevel"));
		inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
	}
}
