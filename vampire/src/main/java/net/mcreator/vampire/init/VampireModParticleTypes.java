/*
 * Registers seven particle types under the vampire namespace through a deferred register; Forge
 * creates them when it fires the particle-type registry event. As SimpleParticleType they carry no
 * extra data, and VampireModParticles later attaches a client sprite provider to each one by
 * reading these fields.
 */
package net.mcreator.vampire.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModParticleTypes {
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "vampire");
	public static final RegistryObject<SimpleParticleType> VAMPIRE_RUN = REGISTRY.register("vampire_run", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> LECUTIO_PARTICLES = REGISTRY.register("lecutio_particles", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> DARKMAGIC_PARTICLE = REGISTRY.register("darkmagic_particle", () -> new SimpleParticleType(false));
	/**
	 * This type and the next two pass true to the constructor, which lets them bypass the client's
	 * particle-limiting check; the other four types pass false.
	 */
	public static final RegistryObject<SimpleParticleType> LECUTIO_1 = REGISTRY.register("lecutio_1", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LECUTIO_2 = REGISTRY.register("lecutio_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> MAGIC_WISP = REGISTRY.register("magic_wisp", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> TRIBRID_SCREAM_PARTICLE = REGISTRY.register("tribrid_scream_particle", () -> new SimpleParticleType(false));
}
