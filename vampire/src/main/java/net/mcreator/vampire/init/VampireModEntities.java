/*
 * Registers six monster entity types under the "vampire" namespace and connects their setup and
 * attribute tables to the mod event bus. Each type is a static RegistryObject whose builder goes
 * through the shared register helper, so the finished type exists only once the deferred register
 * creates its entry. Two mod-bus listeners then use those objects: common setup runs each entity
 * class's own init on the main thread, and attribute creation pairs each registered type with the
 * attributes its class supplies.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.entity.DesicationEntityEntity;
import net.mcreator.vampire.entity.EyesEntity;
import net.mcreator.vampire.entity.RingleftEntity;
import net.mcreator.vampire.entity.SiphonEntity;
import net.mcreator.vampire.entity.SpiritEntity;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModEntities {
	/**
	 * Declared before every RegistryObject below because static fields initialise top to bottom
	 * and register() reads REGISTRY; placed lower, it would still be null when the first
	 * register() call runs. Its entries take effect only after REGISTRY itself is registered on
	 * the mod event bus.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "vampire");
	/**
	 * All six builders use identical settings: MONSTER category, velocity updates on, tracking
	 * range 64, update interval 3, the entity constructor reused as the client factory, and the
	 * same pair of floats. Changing one type means editing only its own chain.
	 */
	public static final RegistryObject<EntityType<EyesEntity>> EYES = register("eyes",
			EntityType.Builder.<EyesEntity>m_20704_(EyesEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(EyesEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<RingleftEntity>> RINGLEFT = register("ringleft",
			EntityType.Builder.<RingleftEntity>m_20704_(RingleftEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64)
					.setUpdateInterval(3).setCustomClientFactory(RingleftEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<SiphonEntity>> SIPHON = register("siphon",
			EntityType.Builder.<SiphonEntity>m_20704_(SiphonEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(SiphonEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<DesicationEntityEntity>> DESICATION_ENTITY = register("desication_entity",
			EntityType.Builder.<DesicationEntityEntity>m_20704_(DesicationEntityEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64)
					.setUpdateInterval(3).setCustomClientFactory(DesicationEntityEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<VampireEntityEntity>> VAMPIRE_ENTITY = register("vampire_entity",
			EntityType.Builder.<VampireEntityEntity>m_20704_(VampireEntityEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64)
					.setUpdateInterval(3).setCustomClientFactory(VampireEntityEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<SpiritEntity>> SPIRIT = register("spirit",
			EntityType.Builder.<SpiritEntity>m_20704_(SpiritEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(SpiritEntity::new).m_20699_(0.6f, 1.8f));

	/**
	 * The builder chain is evaluated when the static field initialises, but its final call sits
	 * inside the supplier, so it runs only when the register creates the entry, receiving the same
	 * string that serves as the registry key. A name used twice is rejected by the register.
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// enqueueWork holds the six init calls until the parallel setup dispatch is done and then
		// runs them one after another, in this order, on the main thread.
		event.enqueueWork(() -> {
			EyesEntity.init();
			RingleftEntity.init();
			SiphonEntity.init();
			DesicationEntityEntity.init();
			VampireEntityEntity.init();
			SpiritEntity.init();
		});
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Calling get() is fine here because this event fires after entity types are registered.
		// Each type in REGISTRY needs its own put, so a type added above without a matching line
		// here gets no attributes from this method.
		event.put(EYES.get(), EyesEntity.createAttributes().m_22265_());
		event.put(RINGLEFT.get(), RingleftEntity.createAttributes().m_22265_());
		event.put(SIPHON.get(), SiphonEntity.createAttributes().m_22265_());
		event.put(DESICATION_ENTITY.get(), DesicationEntityEntity.createAttributes().m_22265_());
		event.put(VAMPIRE_ENTITY.get(), VampireEntityEntity.createAttributes().m_22265_());
		event.put(SPIRIT.get(), SpiritEntity.createAttributes().m_22265_());
	}
}
