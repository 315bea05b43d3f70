// Stand-in for Minecraft 1.20.1's Entity (with Forge 47's additions): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/**
 * Position, motion, rotation, bounding box, fire, tags, name and Forge's persistent data. Movement has no block
 * collisions: {@code move} adds the motion and lands on the ground when a solid block is under the feet.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid;
	protected String stringUUID;
	protected final RandomSource f_19796_ = RandomSource.m_216327_();
	protected final SynchedEntityData f_19804_;

	private Vec3 position = Vec3.f_82478_;
	private BlockPos blockPosition = BlockPos.f_121853_;
	public double xo, yo, zo;
	public double f_19790_, f_19791_, f_19792_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private float yRot, xRot;
	public float f_19859_, f_19860_;
	private AABB bb;
	private EntityDimensions dimensions;
	private float eyeHeight;
	private boolean onGround;
	/** Where there is no solid block below, the height the entity was placed at or last stood on serves as its floor. */
	protected double restY = Double.NaN;
	public boolean f_19862_, f_19863_;
	public boolean f_19864_;
	public boolean f_19812_;
	public boolean f_19794_;
	public boolean f_19811_;
	public int f_19797_;
	public float f_19789_;
	public int f_19802_;
	private int remainingFireTicks;
	private boolean invulnerable, silent, noGravity, invisible, sprinting, shiftKeyDown, wasTouchingWater, wasInLava;
	private float maxUpStep;
	private Component customName;
	private boolean customNameVisible;
	private final Set<String> tags = new HashSet<>();
	private RemovalReason removalReason;
	private Entity vehicle;
	private CompoundTag persistentData;
	private java.util.Collection<ItemEntity> captureDrops;

	public Entity(EntityType<?> type, Level level) {
		super(Entity.class);
		this.type = type;
		this.level = level;
		this.dimensions = type.getDimensions();
		this.uuid = UUID.randomUUID();
		this.stringUUID = uuid.toString();
		this.f_19804_ = new SynchedEntityData(this);
		this.m_8097_();
		this.m_6034_(0.0, 0.0, 0.0);
		this.eyeHeight = getEyeHeight(dimensions);
		this.gatherCapabilities();
	}

	// ---- identity ----
	public EntityType<?> m_6095_() { return type; }
	public int m_19879_() { return id; }
	public void m_20234_(int id) { this.id = id; }
	public UUID m_20148_() { return uuid; }
	public String m_20149_() { return stringUUID; }
	public void setUUID(UUID uuid) { this.uuid = uuid; this.stringUUID = uuid.toString(); }
	public Level m_9236_() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
	public DamageSources m_269291_() { return level.m_269111_(); }
	public RandomSource getRandomSource() { return f_19796_; }

	// ---- synched data and saving ----
	protected abstract void m_8097_();
	protected abstract void m_7378_(CompoundTag tag);
	protected abstract void m_7380_(CompoundTag tag);

	public SynchedEntityData getEntityData() { return f_19804_; }

	/** Forge: the entity's own saved data. */
	public CompoundTag getPersistentData() {
		if (persistentData == null) persistentData = new CompoundTag();
		return persistentData;
	}

	public CompoundTag m_20240_(CompoundTag tag) {
		tag.m_128365_("Pos", doubles(position.f_82479_, position.f_82480_, position.f_82481_));
		tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
		ListTag rot = new ListTag();
		rot.add(FloatTag.valueOf(yRot));
		rot.add(FloatTag.valueOf(xRot));
		tag.m_128365_("Rotation", rot);
		tag.m_128365_("FallDistance", FloatTag.valueOf(f_19789_));
		tag.m_128405_("Fire", remainingFireTicks);
		tag.m_128379_("OnGround", onGround);
		tag.m_128379_("Invulnerable", invulnerable);
		tag.m_128362_("UUID", uuid);
		// Only the name's plain text is stored, so its styling is lost over a save and load.
		// Vanilla writes the name as JSON text and reads it back with its formatting.
		if (customName != null) tag.m_128359_("CustomName", customName.getString());
		if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
		if (silent) tag.m_128379_("Silent", true);
		if (noGravity) tag.m_128379_("NoGravity", true);
		if (!tags.isEmpty()) {
			ListTag l = new ListTag();
			for (String s : tags) l.add(StringTag.valueOf(s));
			tag.m_128365_("Tags", l);
		}
		if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
		CompoundTag caps = serializeCaps();
		if (caps != null) tag.m_128365_("ForgeCaps", caps);
		m_7380_(tag);
		return tag;
	}

	/** Reads what {@link #m_20240_} wrote. */
	public void load(CompoundTag tag) {
		ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE), motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE), rot = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
		if (pos.size() == 3) m_7678_(d(pos, 0), d(pos, 1), d(pos, 2), rot.size() == 2 ? f(rot, 0) : yRot, rot.size() == 2 ? f(rot, 1) : xRot);
		if (motion.size() == 3) m_20334_(d(motion, 0), d(motion, 1), d(motion, 2));
		f_19789_ = tag.m_128441_("FallDistance") ? (float) tag.m_128459_("FallDistance") : 0f;
		remainingFireTicks = tag.m_128451_("Fire");
		onGround = tag.m_128471_("OnGround");
		invulnerable = tag.m_128471_("Invulnerable");
		if (tag.m_128403_("UUID")) setUUID(tag.m_128342_("UUID"));
		if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
		customNameVisible = tag.m_128471_("CustomNameVisible");
		silent = tag.m_128471_("Silent");
		noGravity = tag.m_128471_("NoGravity");
		tags.clear();
		ListTag l = tag.m_128437_("Tags", Tag.TAG_STRING);
		for (Tag t : l) tags.add(t.getAsString());
		if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
		if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
		m_7378_(tag);
	}

	private static ListTag doubles(double... v) {
		ListTag l = new ListTag();
		for (double x : v) l.add(DoubleTag.valueOf(x));
		return l;
	}

	private static double d(ListTag l, int i) { return ((DoubleTag) l.get(i)).getAsDouble(); }
	private static float f(ListTag l, int i) { return ((FloatTag) l.get(i)).getAsFloat(); }

	/**
	 * This stub always returns null. In vanilla Entity this method is abstract, and each entity
	 * class builds its own spawn packet.
	 */
	public Packet<ClientGamePacketListener> m_5654_() { return null; }

	// ---- position ----
	public double m_20185_() { return position.f_82479_; }
	public double m_20186_() { return position.f_82480_; }
	public double m_20189_() { return position.f_82481_; }
	public double m_20227_(double scale) { return position.f_82480_ + dimensions.height * scale; }
	public Vec3 m_20182_() { return position; }
	public BlockPos m_20183_() { return blockPosition; }
	public ChunkPos m_146902_() { return new ChunkPos(blockPosition); }
	public double m_20188_() { return position.f_82480_ + eyeHeight; }
	public float m_20192_() { return eyeHeight; }
	public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

	protected float getEyeHeight(EntityDimensions dims) { return dims.height * 0.85F; }

	public void setPosRaw(double x, double y, double z) {
		if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
			position = new Vec3(x, y, z);
			blockPosition = BlockPos.m_274561_(x, y, z);
		}
	}

	public void m_6034_(double x, double y, double z) {
		setPosRaw(x, y, z);
		bb = dimensions.makeBoundingBox(x, y, z);
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		restY = y;
		xo = f_19790_ = x;
		yo = f_19791_ = y;
		zo = f_19792_ = z;
		m_146922_(yRot);
		m_146926_(xRot);
		f_19859_ = this.yRot;
		f_19860_ = this.xRot;
	}

	public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }

	public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

	// ---- motion ----
	public Vec3 m_20184_() { return deltaMovement; }
	public void m_20256_(Vec3 v) { deltaMovement = v; }
	public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

	public void m_5997_(double x, double y, double z) {
		m_20256_(deltaMovement.m_82520_(x, y, z));
		f_19812_ = true;
	}

	public boolean m_20096_() { return onGround; }
	public void setOnGround(boolean onGround) { this.onGround = onGround; }

	/** Moves by the given amount; without block collisions, except that a falling entity stops on top of a solid block. */
	public void m_6478_(MoverType type, Vec3 move) {
		double x = m_20185_() + move.f_82479_, y = m_20186_() + move.f_82480_, z = m_20189_() + move.f_82481_;
		f_19862_ = false;
		f_19863_ = false;
		boolean ground = false;
		if (!f_19794_ && level != null && move.f_82480_ <= 0) {
			int from = (int) Math.floor(m_20186_() - 1.0E-4), to = (int) Math.floor(y - 1.0E-4);
			for (int by = from; by >= to; by--) {
				BlockPos below = BlockPos.m_274561_(x, by, z);
				if (isSolid(level, below) && below.m_123342_() + 1.0 >= y) {
					y = below.m_123342_() + 1.0;
					ground = true;
					f_19863_ = move.f_82480_ != 0;
					break;
				}
			}
		}
		double dy = y - m_20186_();
		m_6034_(x, y, z);
		onGround = ground;
		if (dy < 0) f_19789_ -= (float) dy;
		if (ground) {
			m_142535_(f_19789_, 1.0F, m_269291_().fall());
			f_19789_ = 0;
			if (deltaMovement.f_82480_ < 0) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
		}
	}

	/** Whether the block there has a collision shape (what movement stands on and sight cannot pass). */
	protected static boolean isSolid(Level level, BlockPos pos) { return !level.m_8055_(pos).m_60812_(level, pos).m_83281_(); }

	public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
	public void m_183634_() { f_19789_ = 0; }
	public void m_274367_(float step) { maxUpStep = step; }
	public float getStepHeight() { return maxUpStep; }

	// ---- rotation and look ----
	public float m_146908_() { return yRot; }
	public float m_146909_() { return xRot; }
	public void m_146922_(float yRot) {
		if (!Float.isFinite(yRot)) throw new IllegalStateException("Invalid entity rotation: " + yRot);
		this.yRot = yRot;
	}
	public void m_146926_(float xRot) {
		if (!Float.isFinite(xRot)) throw new IllegalStateException("Invalid entity rotation: " + xRot);
		this.xRot = xRot;
	}
	public void m_5616_(float yHeadRot) {}
	public float getYHeadRot() { return 0f; }

	public Vec3 m_20154_() { return calculateViewVector(xRot, yRot); }
	/**
	 * The partial tick is ignored and the current rotation is used. Vanilla interpolates between
	 * the previous tick's rotation and the current one.
	 */
	public Vec3 m_20252_(float partialTick) { return calculateViewVector(xRot, yRot); }

	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		float f = xRot * ((float) Math.PI / 180F), f1 = -yRot * ((float) Math.PI / 180F);
		float f2 = (float) Math.cos(f1), f3 = (float) Math.sin(f1), f4 = (float) Math.cos(f), f5 = (float) Math.sin(f);
		return new Vec3(f3 * f4, -f5, f2 * f4);
	}

	public Direction m_6350_() { return Direction.m_122364_(yRot); }

	// ---- box ----
	public AABB m_20191_() { return bb; }
	public void setBoundingBox(AABB bb) { this.bb = bb; }
	public float m_20205_() { return dimensions.width; }
	public float m_20206_() { return dimensions.height; }

	/** Sets new dimensions (eye height follows) and rebuilds the box. */
	public void setDimensions(EntityDimensions dims) {
		this.dimensions = dims;
		this.eyeHeight = getEyeHeight(dims);
		this.bb = dims.makeBoundingBox(m_20185_(), m_20186_(), m_20189_());
	}

	public double m_20280_(Entity e) { return m_20275_(e.m_20185_(), e.m_20186_(), e.m_20189_()); }
	public double m_20275_(double x, double y, double z) {
		double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
		return dx * dx + dy * dy + dz * dz;
	}
	public float distanceTo(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

	// ---- life ----
	public void m_8119_() { baseTick(); }

	public void baseTick() {
		xo = f_19790_ = m_20185_();
		yo = f_19791_ = m_20186_();
		zo = f_19792_ = m_20189_();
		f_19859_ = yRot;
		f_19860_ = xRot;
		f_19797_++;
		updateFluidState();
		if (level != null && !level.f_46443_ && remainingFireTicks > 0) {
			if (fireImmune()) {
				remainingFireTicks = Math.max(0, remainingFireTicks - 4);
			} else {
				// Vanilla skips this one-point burn damage while the entity is in lava. This stub
				// deals it on every twentieth fire tick even then, on top of the lava damage
				// below.
				if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
				remainingFireTicks--;
			}
			if (wasTouchingWater) remainingFireTicks = 0;
		}
		if (wasInLava && !fireImmune()) {
			m_20254_(15);
			m_6469_(m_269291_().lava(), 4.0F);
		}
		// The threshold here is fixed. Vanilla compares with 64 blocks below the level's minimum
		// build height, which gives the same -128 in the overworld but a different value in other
		// dimensions.
		if (m_20186_() < -128.0) onBelowWorld();
	}

	private void updateFluidState() {
		if (level == null) return;
		BlockPos feet = blockPosition;
		net.minecraft.world.level.block.Block block = level.m_8055_(feet).m_60734_();
		// Only the block at the feet counts, so water or lava elsewhere in the box, or fluid in a
		// waterlogged block, is missed. Vanilla checks fluid states across the bounding box.
		wasTouchingWater = block == net.minecraft.world.level.block.Blocks.f_49990_;
		wasInLava = block == net.minecraft.world.level.block.Blocks.f_49991_;
	}

	/** Fell out of the world. */
	protected void onBelowWorld() { m_146870_(); }

	public boolean m_6469_(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return false;
		markHurt();
		return false;
	}

	public boolean isInvulnerableTo(DamageSource source) {
		return isRemoved() || invulnerable && !source.hasTag("bypasses_invulnerability") && !source.isCreativePlayer();
	}

	protected void markHurt() { f_19864_ = true; }

	public void m_7822_(byte id) {}

	public boolean m_6084_() { return !isRemoved(); }
	public boolean isRemoved() { return removalReason != null; }
	public boolean m_213877_() { return isRemoved(); }
	public RemovalReason getRemovalReason() { return removalReason; }
	public void remove(RemovalReason reason) {
		if (removalReason == null) removalReason = reason;
		if (reason.shouldDestroy()) invalidateCaps();
	}
	public void m_146870_() { remove(RemovalReason.DISCARDED); }
	public void m_6074_() { remove(RemovalReason.KILLED); }
	/** Lets a removed entity (a respawned player) live again. */
	public void unsetRemoved() { removalReason = null; reviveCaps(); }

	public enum RemovalReason {
		KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

		private final boolean destroy, save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() { return destroy; }
		public boolean shouldSave() { return save; }
	}

	// ---- fire ----
	public void m_20254_(int seconds) {
		// No fire-protection reduction is applied here. For living entities, vanilla first lowers
		// the ticks by their fire protection enchantment and then compares.
		int ticks = seconds * 20;
		if (remainingFireTicks < ticks) remainingFireTicks = ticks;
	}
	public int getRemainingFireTicks() { return remainingFireTicks; }
	public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
	public void clearFire() { remainingFireTicks = 0; }
	public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
	public boolean fireImmune() { return type.fireImmune(); }
	public boolean m_6051_() { return isOnFire() && !m_5833_(); }

	// ---- flags ----
	public boolean isInvulnerable() { return invulnerable; }
	public void m_20331_(boolean b) { invulnerable = b; }
	public boolean isSilent() { return silent; }
	public void m_20225_(boolean b) { silent = b; }
	public boolean isNoGravity() { return noGravity; }
	public void m_20242_(boolean b) { noGravity = b; }
	public boolean m_20145_() { return invisible; }
	public void m_6842_(boolean b) { invisible = b; }
	public boolean m_20142_() { return sprinting; }
	public void m_6858_(boolean b) { sprinting = b; }
	public boolean m_6144_() { return shiftKeyDown; }
	public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
	public boolean m_6047_() { return shiftKeyDown; }
	public boolean m_5833_() { return false; }
	public boolean m_20069_() { return wasTouchingWater; }
	public boolean m_20077_() { return wasInLava; }
	public boolean m_20159_() { return vehicle != null; }
	public Entity getVehicle() { return vehicle; }
	public boolean m_6087_() { return false; }
	public boolean m_6097_() { return true; }
	public boolean m_5829_() { return false; }
	public float m_6143_() { return 0.0F; }

	public boolean m_6783_(double distanceSqr) {
		double d = (bb.f_82291_ - bb.f_82288_ + bb.f_82292_ - bb.f_82289_ + bb.f_82293_ - bb.f_82290_) / 3.0;
		if (Double.isNaN(d)) d = 1.0;
		// Vanilla also multiplies by the entity's view scale. This stub leaves that factor out, so
		// it matches vanilla only while the scale is 1.
		d *= 64.0;
		return distanceSqr < d * d;
	}

	public void m_8061_(EquipmentSlot slot, ItemStack stack) {}

	// ---- tags and names ----
	public Set<String> m_19880_() { return tags; }
	public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
	public boolean removeTag(String tag) { return tags.remove(tag); }

	public Component getCustomName() { return customName; }
	public boolean hasCustomName() { return customName != null; }
	public void m_6593_(Component name) { customName = name; }
	public boolean isCustomNameVisible() { return customNameVisible; }
	public void m_20340_(boolean visible) { customNameVisible = visible; }
	public Component m_7755_() { return customName != null ? customName : getTypeName(); }
	protected Component getTypeName() { return type.m_20676_(); }
	public Component m_5446_() { return m_7755_(); }

	/** Entities other than players ignore messages. */
	public void m_213846_(Component message) {}

	// ---- drops ----
	public ItemEntity m_19983_(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

	public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
		if (stack.m_41619_() || level.f_46443_) return null;
		ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
		item.m_32060_();
		if (captureDrops != null) captureDrops.add(item);
		else level.m_7967_(item);
		return item;
	}

	/** Forge: while a collection is set, dropped items go into it instead of the level; returns the previous one. */
	public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> value) {
		java.util.Collection<ItemEntity> old = captureDrops;
		captureDrops = value;
		return old;
	}

	public java.util.Collection<ItemEntity> captureDrops() { return captureDrops; }

	@Override
	public String toString() {
		String name = level == null ? "~NULL~" : level.toString();
		return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), m_7755_().getString(), id, name, m_20185_(), m_20186_(), m_20189_());
	}
}
