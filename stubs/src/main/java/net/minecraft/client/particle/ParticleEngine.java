// Stand-in for Minecraft 1.20.1's ParticleEngine: providers by particle type; particles are made by their providers, ticked and counted, never drawn.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
	private final Map<Particle, ParticleOptions> particles = new LinkedHashMap<>();
	private final Map<Particle, ParticleOptions> particlesToAdd = new LinkedHashMap<>();
	private final Map<Object, Integer> spawned = new LinkedHashMap<>();
	private ClientLevel level;

	public void setLevel(ClientLevel level) {
		this.level = level;
		this.particles.clear();
		this.particlesToAdd.clear();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
		this.providers.put(type, provider);
	}

	/** As vanilla's register and resource reload: the set gets the textures of assets/<namespace>/particles/<path>.json; with no description it stays empty. */
	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
		List<TextureAtlasSprite> sprites = new ArrayList<>();
		Optional<Resource> description = id == null ? Optional.empty() : Minecraft.m_91087_().m_91098_().m_213713_(new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json"));
		if (description.isPresent()) {
			try (Reader in = new InputStreamReader(description.get().m_215507_(), StandardCharsets.UTF_8)) {
				for (JsonElement t : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures")) {
					ResourceLocation tex = new ResourceLocation(t.getAsString());
					sprites.add(new TextureAtlasSprite(new ResourceLocation(tex.m_135827_(), "particle/" + tex.m_135815_())));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		this.providers.put(type, registration.create(new MutableSpriteSet(sprites)));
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
			this.particlesToAdd.put(particle, options);
		return particle;
	}

	/** As vanilla's tick: the live particles tick and those past their lifetime go; then the ones made since the last tick join. */
	public void m_107388_() {
		for (Particle p : new ArrayList<>(this.particles.keySet()))
			p.m_5989_();
		this.particles.keySet().removeIf(p -> !p.isAlive());
		this.particles.putAll(this.particlesToAdd);
		this.particlesToAdd.clear();
	}

	/** Live particles and the options each was made from (stand-in helper). */
	public Map<Particle, ParticleOptions> particles() {
		return Collections.unmodifiableMap(this.particles);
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
