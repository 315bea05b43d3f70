// Stand-in for Minecraft 1.20.1's EntityType (with Forge 47's builder additions): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
	private static final java.util.Map<ResourceLocation, EntityType<?>> VANILLA = new java.util.LinkedHashMap<>();
	/**
	 * These vanilla types keep the builder's defaults of tracking range 5 and update interval 3,
	 * whereas the game sets its own per type, such as 8 for zombies, 16 for lightning bolts, and
	 * 32 with interval 2 for players.
	 */
	public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20716_().m_20699_(0.0F, 0.0F));
	public static final EntityType<Villager> f_20492_ = vanilla("villager", Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F));
	public static final EntityType<Witch> f_20495_ = vanilla("witch", Builder.<Witch>m_20704_(Witch::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Builder.<Wolf>m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F));
	public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	public static final EntityType<Creeper> CREEPER = vanilla("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
	public static final EntityType<Spider> SPIDER = vanilla("spider", Builder.<Spider>m_20704_(Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F));
	public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Builder.<Skeleton>m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
	/**
	 * The Warden is not made fire immune here, unlike the game's Warden type.
	 */
	public static final EntityType<Warden> WARDEN = vanilla("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F));
	public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
	public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).m_20716_().m_20698_().m_20699_(0.6F, 1.8F));

	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final boolean serialize, summon, fireImmune;
	private final EntityDimensions dimensions;
	private final BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory;
	private final int trackingRange, updateInterval;
	private final boolean velocityUpdates;
	private final String builtName;
	private ResourceLocation vanillaId;

	EntityType(Builder<T> b, String name) {
		this.factory = b.factory;
		this.category = b.category;
		this.serialize = b.serialize;
		this.summon = b.summon;
		this.fireImmune = b.fireImmune;
		this.dimensions = b.dimensions;
		this.customClientFactory = b.customClientFactory;
		this.trackingRange = b.trackingRange;
		this.updateInterval = b.updateInterval;
		this.velocityUpdates = b.velocityUpdates;
		this.builtName = name;
	}

	private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
		EntityType<T> type = builder.m_20712_(name);
		type.vanillaId = new ResourceLocation("minecraft", name);
		VANILLA.put(type.vanillaId, type);
		net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(type.vanillaId, type);
		return type;
	}

	/** The type with this id ("minecraft:zombie", "vampire:spirit"): a vanilla type of the stand-in or one in the Forge registry. */
	public static java.util.Optional<EntityType<?>> byString(String id) {
		// An id that is not a valid resource location throws here from the ResourceLocation
		// constructor, whereas the game parses it leniently and returns an empty Optional.
		ResourceLocation rl = new ResourceLocation(id);
		EntityType<?> t = VANILLA.get(rl);
		if (t == null && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) t = ForgeRegistries.ENTITY_TYPES.getValue(rl);
		return java.util.Optional.ofNullable(t);
	}

	/** The registry id: the Forge registry's name for this type, else the vanilla id. */
	public static ResourceLocation m_20613_(EntityType<?> type) {
		if (type.vanillaId != null) return type.vanillaId;
		return ForgeRegistries.ENTITY_TYPES.getKey(type);
	}

	/** Makes a new entity of this type in the level (not added to it); null when the type cannot be summoned this way. */
	public T m_20615_(Level level) {
		return factory == null ? null : factory.m_20721_(this, level);
	}

	/** Forge: the entity the client builds from a spawn message. */
	public T customClientSpawn(PlayMessages.SpawnEntity packet, Level level) {
		return customClientFactory == null ? m_20615_(level) : customClientFactory.apply(packet, level);
	}

	public String getDescriptionId() {
		ResourceLocation id = m_20613_(this);
		return id == null ? "entity." + builtName : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
	}

	public Component m_20676_() { return Component.m_237115_(getDescriptionId()); }

	/** Tag membership as in the vanilla and Forge data packs, for the tags this stand-in knows. */
	public boolean m_204039_(TagKey<EntityType<?>> tag) {
		ResourceLocation id = m_20613_(this);
		if (id == null) return false;
		// Every tag other than forge:bosses tests false here, whatever the data packs hold.
		return switch (tag.f_203868_().toString()) {
		case "forge:bosses" -> id.toString().equals("minecraft:ender_dragon") || id.toString().equals("minecraft:wither");
		default -> false;
		};
	}

	public MobCategory getCategory() { return category; }
	public EntityDimensions getDimensions() { return dimensions; }
	public float getWidth() { return dimensions.width; }
	public float getHeight() { return dimensions.height; }
	public boolean canSerialize() { return serialize; }
	public boolean canSummon() { return summon; }
	public boolean fireImmune() { return fireImmune; }
	public int clientTrackingRange() { return trackingRange; }
	public int updateInterval() { return updateInterval; }
	public boolean trackDeltas() { return velocityUpdates; }

	@Override
	@SuppressWarnings("unchecked")
	public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }

	@Override
	public Class<? extends Entity> m_142225_() { return Entity.class; }

	@Override
	public String toString() {
		ResourceLocation id = m_20613_(this);
		return id == null ? builtName : id.toString();
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T m_20721_(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private boolean serialize = true, summon = true, fireImmune;
		private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
		private BiFunction<PlayMessages.SpawnEntity, Level, T> customClientFactory;
		private int trackingRange = 5, updateInterval = 3;
		private boolean velocityUpdates = true;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

		/** A type with no factory (players). */
		public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

		public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
		public Builder<T> m_20698_() { summon = false; return this; }
		public Builder<T> m_20716_() { serialize = false; return this; }
		public Builder<T> m_20719_() { fireImmune = true; return this; }

		public Builder<T> setTrackingRange(int range) { trackingRange = range; return this; }
		public Builder<T> setUpdateInterval(int interval) { updateInterval = interval; return this; }
		public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { velocityUpdates = value; return this; }
		public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) { customClientFactory = factory; return this; }

		public EntityType<T> m_20712_(String name) { return new EntityType<>(this, name); }
	}
}
