// Stand-in for Minecraft 1.20.1's DamageSources: only the members this mod calls, plain behaviour.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes damage sources of the vanilla damage types. */
public class DamageSources {
	/** Vanilla 1.20.1 damage type tags (the ones the stand-in consults), by tag path. */
	static final Map<String, Set<String>> TAGS = Map.of(
			"bypasses_armor", Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall",
					"freeze", "stalagmite", "magic", "indirect_magic", "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border"),
			"bypasses_resistance", Set.of("fell_out_of_world", "generic_kill"),
			"bypasses_invulnerability", Set.of("fell_out_of_world", "generic_kill"),
			"bypasses_effects", Set.of("starve"),
			"is_fire", Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball"),
			"is_fall", Set.of("fall", "stalagmite"),
			"is_lightning", Set.of("lightning_bolt"),
			"witch_resistant_to", Set.of("magic", "indirect_magic", "sonic_boom", "thorns"));

	/**
	 * Each call builds a new DamageType and DamageSource. Vanilla DamageSources builds the sources
	 * that have no entity once and hands back the same instance each time, so code that compares
	 * such sources by identity finds a match in vanilla but never in this stub.
	 */
	private static DamageSource source(String name, String msgId, float exhaustion, Entity direct, Entity causing) {
		return new DamageSource(name, new DamageType(msgId, exhaustion), direct, causing, null);
	}

	public DamageSource m_269387_() { return source("in_fire", "inFire", 0.1F, null, null); }
	public DamageSource onFire() { return source("on_fire", "onFire", 0.0F, null, null); }
	public DamageSource lava() { return source("lava", "lava", 0.1F, null, null); }
	public DamageSource fall() { return source("fall", "fall", 0.0F, null, null); }
	public DamageSource lightningBolt() { return source("lightning_bolt", "lightningBolt", 0.1F, null, null); }
	public DamageSource starve() { return source("starve", "starve", 0.0F, null, null); }
	public DamageSource wither() { return source("wither", "wither", 0.0F, null, null); }
	public DamageSource fellOutOfWorld() { return source("fell_out_of_world", "outOfWorld", 0.0F, null, null); }
	public DamageSource m_269425_() { return source("magic", "magic", 0.0F, null, null); }
	public DamageSource m_269264_() { return source("generic", "generic", 0.0F, null, null); }
	public DamageSource m_287172_() { return source("generic_kill", "genericKill", 0.0F, null, null); }
	public DamageSource m_269104_(Entity direct, Entity causing) { return source("indirect_magic", "indirectMagic", 0.0F, direct, causing); }
	public DamageSource m_269333_(LivingEntity mob) { return source("mob_attack", "mob", 0.1F, mob, mob); }
	public DamageSource m_269075_(Player player) { return source("player_attack", "player", 0.1F, player, player); }
	public DamageSource m_269285_(Entity e) { return source("sonic_boom", "sonic_boom", 0.0F, e, e); }
}
