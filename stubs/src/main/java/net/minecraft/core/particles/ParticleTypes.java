// Stand-in for Minecraft 1.20.1's ParticleTypes: only the members this mod calls, plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Every type here is built with overrideLimiter false, so m_123742_ reads false for all of them,
 * whereas the game passes true for several, among them explosion, explosion_emitter, poof,
 * squid_ink, sweep_attack, damage_indicator, campfire_cosy_smoke and sonic_boom. The block and
 * dust types are bare subclasses with no deserializer or codec, unlike the game's.
 */
public class ParticleTypes {
	public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
	public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
	public static final SimpleParticleType f_123746_ = register("soul", new SimpleParticleType(false));
	public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType(false));
	public static final SimpleParticleType f_123749_ = register("composter", new SimpleParticleType(false));
	public static final SimpleParticleType f_123750_ = register("heart", new SimpleParticleType(false));
	public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType(false));
	public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
	public static final SimpleParticleType f_123759_ = register("poof", new SimpleParticleType(false));
	public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType(false));
	public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
	public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType(false));
	public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType(false));
	public static final SimpleParticleType f_123771_ = register("witch", new SimpleParticleType(false));
	public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke", new SimpleParticleType(false));
	public static final SimpleParticleType f_123783_ = register("ash", new SimpleParticleType(false));
	public static final SimpleParticleType f_123784_ = register("crimson_spore", new SimpleParticleType(false));
	public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType(false));
	public static final SimpleParticleType f_123792_ = register("angry_villager", new SimpleParticleType(false));
	public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<BlockParticleOption>(false) {});
	public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
	public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
	public static final SimpleParticleType f_123798_ = register("damage_indicator", new SimpleParticleType(false));
	public static final SimpleParticleType f_123799_ = register("dragon_breath", new SimpleParticleType(false));
	public static final SimpleParticleType f_123808_ = register("enchanted_hit", new SimpleParticleType(false));
	public static final SimpleParticleType f_123809_ = register("enchant", new SimpleParticleType(false));
	public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));
	public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType(false));
	public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
	public static final SimpleParticleType f_175821_ = register("snowflake", new SimpleParticleType(false));
	public static final SimpleParticleType f_175832_ = register("falling_spore_blossom", new SimpleParticleType(false));
	public static final SimpleParticleType f_175833_ = register("spore_blossom_air", new SimpleParticleType(false));
	public static final SimpleParticleType f_235902_ = register("sonic_boom", new SimpleParticleType(false));
	public static final ParticleType<DustParticleOptions> f_123811_ = register("dust", new ParticleType<DustParticleOptions>(false) {});

	private static <T extends ParticleType<?>> T register(String id, T type) {
		return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation(id), type);
	}
}
