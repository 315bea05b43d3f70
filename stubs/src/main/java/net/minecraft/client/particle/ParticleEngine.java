// Stand-in for Minecraft 1.20.1's ParticleEngine: providers by particle type; particles are made by their providers, ticked and counted, never drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
	private final List<Particle> particles = new ArrayList<>();
	private final Map<Object, Integer> spawned = new LinkedHashMap<>();
	private ClientLevel level;

	public void setLevel(ClientLevel level) {
		this.level = level;
		this.particles.clear();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
		this.providers.put(type, provider);
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
		ResourceLocation sprite = id == null ? new ResourceLocation("missingno") : new ResourceLocation(id.m_135827_(), "particle/" + id.m_135815_());
		MutableSpriteSet sprites = new MutableSpriteSet(List.of(new TextureAtlasSprite(sprite)));
		this.providers.put(type, registration.create(sprites));
	}

	/** Makes a particle through its type's provider (options that are their own type, as SimpleParticleType); every call is counted. */
	@SuppressWarnings("unchecked")
	public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		this.spawned.merge(options, 1, Integer::sum);
		if (!(options instanceof ParticleType<?> type))
			return null;
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) this.providers.get(type);
		if (provider == null)
			return null;
		Particle particle = provider.m_6966_(options, this.level, x, y, z, xd, yd, zd);
		if (particle != null)
			this.particles.add(particle);
		return particle;
	}

	public void m_107388_() {
		for (Particle p : new ArrayList<>(this.particles))
			p.m_5989_();
		this.particles.removeIf(p -> !p.isAlive());
	}

	/** Live particles (stand-in helper). */
	public List<Particle> particles() {
		return Collections.unmodifiableList(this.particles);
	}

	/** How many of each particle options were spawned on the client (stand-in helper). */
	public Map<Object, Integer> spawnCounts() {
		return Collections.unmodifiableMap(this.spawned);
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	static class MutableSpriteSet implements SpriteSet {
		private final List<TextureAtlasSprite> sprites;

		MutableSpriteSet(List<TextureAtlasSprite> sprites) {
			this.sprites = sprites;
		}

		@Override
		public TextureAtlasSprite m_5819_(int age, int lifetime) {
			return this.sprites.get(age * (this.sprites.size() - 1) / Math.max(1, lifetime));
		}
	}
}
