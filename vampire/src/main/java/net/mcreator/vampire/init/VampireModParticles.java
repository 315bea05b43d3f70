/*
 * Client-only mod-bus listener that gives each of the seven types from VampireModParticleTypes a
 * sprite-based provider, so the client can render them. It reads the types through get(), so it
 * relies on particle-type registration having finished; that holds because Forge fires this event
 * after registries are populated.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.particle.DarkmagicParticleParticle;
import net.mcreator.vampire.client.particle.Lecutio1Particle;
import net.mcreator.vampire.client.particle.Lecutio2Particle;
import net.mcreator.vampire.client.particle.LecutioParticlesParticle;
import net.mcreator.vampire.client.particle.MagicWispParticle;
import net.mcreator.vampire.client.particle.TribridScreamParticleParticle;
import net.mcreator.vampire.client.particle.VampireRunParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// registerSpriteSet passes each provider method the sprite set loaded for that particle
		// type's id, and the provider builds particle instances from it.
		event.registerSpriteSet(VampireModParticleTypes.VAMPIRE_RUN.get(), VampireRunParticle::provider);
		event.registerSpriteSet(VampireModParticleTypes.LECUTIO_PARTICLES.get(), LecutioParticlesParticle::provider);
		event.registerSpriteSet(VampireModParticleTypes.DARKMAGIC_PARTICLE.get(), DarkmagicParticleParticle::provider);
		event.registerSpriteSet(VampireModParticleTypes.LECUTIO_1.get(), Lecutio1Particle::provider);
		event.registerSpriteSet(VampireModParticleTypes.LECUTIO_2.get(), Lecutio2Particle::provider);
		event.registerSpriteSet(VampireModParticleTypes.MAGIC_WISP.get(), MagicWispParticle::provider);
		event.registerSpriteSet(VampireModParticleTypes.TRIBRID_SCREAM_PARTICLE.get(), TribridScreamParticleParticle::provider);
	}
}
