/*
 * Checks that the mod's content reached the game by sending the host report lines ("ids", "tabs",
 * "inspect", "render", "state") and matching their text, and by asking the client's particle
 * engine for each particle type directly. No test here resets the world, so each one only reads
 * state or adds to it.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.init.VampireModParticleTypes;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Content registration, creative tabs, mobs, renderers, particles, blood bottle, player variables. */
class ContentTest extends HostTest {
	@Test
	void everyContentIdIsRegisteredUnderVampire() {
		String ids = run("ids");
		// Each entry pairs a registry with the number of ids it must list, so adding or removing
		// content changes these counts.
		for (String count : List.of("minecraft:block (42)", "minecraft:item (86)", "minecraft:entity_type (9)", "minecraft:block_entity_type (3)",
				"minecraft:mob_effect (4)", "minecraft:particle_type (7)", "minecraft:sound_event (2)", "minecraft:creative_mode_tab (4)"))
			assertTrue(ids.contains(count), count + " in\n" + ids);
	}

	@Test
	void creativeTabsHoldTheModsItemsAndAddToVanillaTabs() {
		String tabs = run("tabs");
		assertTrue(tabs.contains("tab vampire:witch_and_siphoner_stuff \"Witch and Siphoner Stuff\": vampire:grimoire vampire:wand"), tabs);
		// (?s) lets . match across line breaks, since the report runs over many lines.
		assertTrue(tabs.matches("(?s).*tab minecraft:spawn_eggs \\(vanilla\\):.*vampire:spirit_spawn_egg.*"), tabs);
		assertTrue(tabs.matches("(?s).*tab minecraft:building_blocks \\(vanilla\\): vampire:white_oak_wood vampire:white_oak_log.*"), tabs);
	}

	@Test
	void summonedMobsGetTheirAttributesAndRenderersDrawThem() {
		for (String mob : List.of("vampire_entity", "spirit", "desication_entity", "eyes", "ringleft", "siphon")) {
			// Each mob is summoned 4 blocks off, then inspected for its max health attribute and
			// drawn by its renderer.
			String out = run("/summon vampire:" + mob + " ~ ~ ~4", "inspect vampire:" + mob, "render vampire:" + mob);
			assertTrue(out.contains("attribute.name.generic.max_health="), out);
			assertTrue(out.contains("drew with "), out);
		}
		assertTrue(run("inspect vampire:vampire_entity").contains("health 40.0/40.0"));
		assertTrue(run("/setblock 3 1 3 vampire:vampire_coffin", "render 3 1 3").contains("drew with VampireCoffinTileRenderer"));
		assertTrue(run("render me").contains("drew with "), "the player renderer, with the layers the mod adds");
	}

	@Test
	void everyParticleTypeHasAProviderOnTheClient() {
		for (RegistryObject<SimpleParticleType> type : List.of(VampireModParticleTypes.VAMPIRE_RUN, VampireModParticleTypes.LECUTIO_PARTICLES, VampireModParticleTypes.DARKMAGIC_PARTICLE,
				VampireModParticleTypes.LECUTIO_1, VampireModParticleTypes.LECUTIO_2, VampireModParticleTypes.MAGIC_WISP, VampireModParticleTypes.TRIBRID_SCREAM_PARTICLE)) {
			// Spawns the particle at (0,2,0) with no speed through the client; a null result is
			// how a missing provider shows.
			Particle p = host.minecraft().f_91061_.m_107370_(type.get(), 0, 2, 0, 0, 0, 0);
			assertNotNull(p, type.getId() + " has no provider");
		}
	}

	@Test
	void drinkingABloodBottleGivesBackAGlassBottle() {
		String out = run("/give @s vampire:blood_bottle", "use", "state");
		assertTrue(out.contains("use: CONSUME, held 32 ticks"), out);
		assertTrue(out.contains("minecraft:glass_bottle x1"), out);
		assertFalse(out.contains("vampire:blood_bottle x"), out);
	}

	@Test
	void playerVariablesAreSentToTheClientSavedAndKeptOnRespawn() {
		run("/advancement grant @s only vampire:bloodline_knowledge", "tick 2");
		// The state text holds the server's variables before "client " and the client's copy after
		// it.
		String max = field(run("state").split("client ")[0], "magic_bar_max");
		// "0.0d" is the unset value, which the first ticks after the grant must replace.
		assertFalse(max.equals("0.0d"), "a witch's magic cap is rolled on the first tick");
		assertEquals(max, field(run("state").split("client ")[1], "magic_bar_max"), "the client's copy");
		String after = run("/kill @s", "respawn", "state");
		assertTrue(after.contains("respawned"), after);
		assertEquals(max, field(after.split("client ")[0], "magic_bar_max"), "copied to the respawned player");
	}

	private static String field(String text, String name) {
		int i = text.indexOf(name + ":");
		assertTrue(i >= 0, name + " in " + text);
		// Takes the value after "name:" up to the next comma or closing brace, so
		// "magic_bar_max:500.0d," gives "500.0d".
		return text.substring(i + name.length() + 1).split("[,}]")[0];
	}
}
