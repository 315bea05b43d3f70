/*
 * Drives a running game host through text commands and checks the vampire blood mechanics end to
 * end: the turning through vampire blood, death and limbo, biting and sipping with the feed key,
 * the blood HUD, hearts, vervain and desiccation. Each test starts from human(), which revives the
 * player if needed, removes every other entity, clears effects and inventory and revokes
 * vampirism. vampire(blood) then grants vampirism and sets the pool to an exact amount. Assertions
 * read both the text that run returns and the player's capability variables and persistent data,
 * so they depend on the mod's exact message strings.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.BloodSystem;
import net.mcreator.vampire.procedures.DesiccationSystem;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Vampire blood and the turning, feeding, the blood HUD and panel, the heart, vervain and desiccation. */
class VampireTurningTest extends HostTest {
	/**
	 * Every trait the Book of Fates might grant; all are revoked because which one the roll gives
	 * can't be known in advance.
	 */
	static final String[] TRAITS = { "natures_reject", "lycanthropy", "doppleganger", "twin", "hybrid", "tribrid", "siphoner", "bloodline_knowledge", "traveler" };

	/** Answers the Book of Fates (its Roll button), then takes back whatever trait it gave. */
	@BeforeAll
	static void answerTheBook() {
		run("click 213 140");
		for (String t : TRAITS)
			run("/advancement revoke @s only vampire:" + t);
	}

	static ServerPlayer p() {
		return host.player();
	}

	static VampireModVariables.PlayerVariables vars() {
		// orElseThrow makes a test fail at once if the capability is missing, instead of reading
		// default values.
		return p().getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElseThrow();
	}

	/** A living human at night with an empty inventory, no mobs around and no desiccation. */
	@BeforeEach
	void human() {
		// A test that kills the player with no turning window leaves them dead, so the next test
		// respawns them first.
		if (!p().m_6084_())
			run("respawn");
		// The box spans ±3e7 horizontally and ±2048 vertically, so it holds every entity in the
		// level except the player passed in; removing them stops villagers left by earlier tests
		// from being bitten or picked by villagerInSight.
		p().m_9236_().m_6249_(p(), new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> true).forEach(Entity::m_146870_);
		// Revoking both vampire advancements makes the player human again, and clearing effects
		// stops limbo blindness or bloodless hunger from carrying over.
		run("/advancement revoke @s only vampire:original_vampire", "/advancement revoke @s only vampire:vampire_base", "/time set 13000", "sneak off", "/effect clear @s");
		DesiccationSystem.setDesiccated(p(), false);
		p().m_150109_().clearContent();
		run("tick 2");
	}

	/** A vampire holding the given blood. */
	static void vampire(double blood) {
		// The tick after the grant lets the mod set the player up as a vampire before the blood is
		// adjusted.
		run("/advancement grant @s only vampire:vampire_base", "tick");
		// Draining 1000, more than the 100-point pool the HUD shows, empties it whatever it held,
		// so addBlood leaves exactly the requested amount: vampire(65) shows 65/100.
		BloodSystem.drainBlood(p(), 1000);
		BloodSystem.addBlood(p(), blood);
	}

	static LivingEntity villagerInSight() {
		run("/summon minecraft:villager ~ ~ ~2", "look minecraft:villager");
		// The player's box grown by 4 reaches a villager summoned 2 blocks ahead; get(0) relies on
		// human() having removed every other villager.
		return (LivingEntity) p().m_9236_().m_6249_(p(), p().m_20191_().m_82400_(4),
				e -> new ResourceLocation("minecraft:villager").equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))).get(0);
	}

	static String feed(int ticks) {
		// Returns the output of pressing, ticking and releasing together, so callers can check
		// messages that appear while the key is held.
		return run("key key.vampire.feed down", "tick " + ticks, "key key.vampire.feed up");
	}

	@Test
	void drinkingVampireBloodThenDyingAndFeedingInLimboTurnsThePlayer() {
		String drink = run("/give @s vampire:vampire_blood", "select 0", "use");
		assertTrue(drink.contains("use: CONSUME, held 32 ticks"), drink);
		assertTrue(vars().blood_consumed_time > 0, "drinking opens the turning window");

		String death = run("/kill @s");
		assertTrue(death.contains("You crave blood.") && death.contains("You are between life and death."), death);
		assertTrue(p().m_6084_());
		assertTrue(vars().in_limbo);
		// Dying with the window open moves the player into limbo and resets the window to 0.
		assertEquals(0.0, vars().blood_consumed_time);

		// Nothing in sight: the held key bites nothing, and limbo keeps the player whole and blind.
		run("look 0 2 -5");
		feed(20);
		assertTrue(vars().in_limbo);
		assertTrue(run("state").contains("minecraft:blindness"));

		villagerInSight();
		String turned = feed(20);
		assertTrue(turned.contains("THE TRANSFORMATION IS COMPLETE.") && turned.contains("You are a Vampire."), turned);
		assertTrue(VampirePassiveSystem.isVampire(p()));
		assertFalse(vars().in_limbo);
		// Turning leaves half of 20 health, allowed to be off by 1.
		assertEquals(10.0f, p().m_21223_(), 1.0f, "half health");
		assertTrue(vars().blood >= 50, "blood " + vars().blood);
	}

	@Test
	void withoutTheWindowDeathIsDeathAndAVampireDrinkingOpensNoWindow() {
		run("tick 30", "/kill @s");
		assertFalse(p().m_6084_());
		assertFalse(vars().in_limbo);
		run("respawn");
		vampire(50);
		run("/give @s vampire:vampire_blood", "select 0", "use");
		// Drinking the blood as a vampire leaves the window closed at 0.
		assertEquals(0.0, vars().blood_consumed_time);
	}

	@Test
	void holdingTheFeedKeyBitesTheMobInSightAndSneakingSipsFromIt() throws ReflectiveOperationException {
		vampire(20);
		feed(25);
		// With nothing in sight the 25 ticks only drain, so the pool ends below the 20 it started
		// with.
		assertTrue(vars().blood < 20, "nothing in sight: no blood, only the drain");

		LivingEntity villager = villagerInSight();
		feed(25);
		// The villager's 20 health minus two bites of 1.5 gives 17; each bite adds 15 blood, as
		// the HUD's +15 shows, so 20 + 30 less the drain stays above 45.
		assertEquals(17.0f, villager.m_21223_(), 0.01f, "two bites of 1.5");
		assertTrue(vars().blood > 45, "blood " + vars().blood);
		String hud = run("hud");
		assertTrue(hud.contains("Biting entity.minecraf"), hud);
		assertTrue(hud.contains("+15"), hud);
		// The renderer's private static feedingPulseAt map is read by reflection; an entry for the
		// player shows the feeding reached the client-side eye effect.
		Field pulses = VampireEyeRenderer.class.getDeclaredField("feedingPulseAt");
		pulses.setAccessible(true);
		assertTrue(((Map<?, ?>) pulses.get(null)).containsKey(p().m_20148_()), "the feeder's eyes pulse on the client");

		run("sneak on");
		double before = vars().blood;
		// Sneaking while feeding sips rather than bites: the amount taken is stored on the
		// villager under NBT_BLOOD_DRAINED and its health falls below the 17 the bites left.
		feed(30);
		run("sneak off");
		assertTrue(villager.getPersistentData().m_128459_(BloodSystem.NBT_BLOOD_DRAINED) > 0, villager.getPersistentData().toString());
		assertTrue(villager.m_21223_() < 17.0f, "its health follows the drained pool");
		assertTrue(vars().blood > before, "blood " + vars().blood);
	}

	@Test
	void theBloodBarShowsAVampiresBloodAndNothingForAHuman() {
		String human = run("tick 41", "hud");
		assertTrue(human.contains("overlay vampire:blood_bar (nothing drawn)"), human);
		vampire(65);
		String hud = run("tick 4", "hud");
		// Either 64 or 65 passes, since the pool drains during the four ticks before the HUD is
		// read.
		assertTrue(hud.contains(" 64/100") || hud.contains(" 65/100"), hud);
		assertFalse(hud.contains("(-"), "all of it on a 427-wide screen: " + hud);
		vampire(0);
		hud = run("tick 40", "hud");
		// At 0 blood the bar shows its empty marks and the bloodless warning, and the state output
		// lists hunger x2.
		assertTrue(hud.contains("××") && hud.contains("You are bloodless. You must feed."), hud);
		assertTrue(run("state").contains("minecraft:hunger x2"));
	}

	@Test
	void aHeartFillsAVampireAndIsColdToAHuman() {
		String cold = run("/give @s vampire:heart", "select 0", "use");
		assertTrue(cold.contains("The heart is cold and does nothing for you."), cold);
		vampire(10);
		String full = run("/give @s vampire:heart", "use");
		assertTrue(full.contains("you are at full strength"), full);
		// A heart takes a vampire at 10 blood up to max_blood, within 0.2 to allow for drain.
		assertEquals(vars().max_blood, vars().blood, 0.2);
	}

	@Test
	void vervainUnderfootSearsAndDrainsAVampire() {
		vampire(50);
		String out = run("/setblock 0 1 0 vampire:vervain", "tick 60");
		run("/setblock 0 1 0 minecraft:air");
		assertTrue(out.contains("Vervain sears your skin..."), out);
		// Sixty ticks on vervain must cost more than 0.3 blood.
		assertTrue(vars().blood < 50 - 0.3, "blood " + vars().blood);
	}

	@Test
	void aLongBloodlessSpellDesiccatesUntilTheVampireFeeds() {
		vampire(0);
		String out = run("tick 6000");
		assertTrue(out.contains("you have become desiccated"), out);
		assertTrue(p().getPersistentData().m_128471_("vampire:desiccated"));
		// The same flag is read from the client player's persistent data to show it is synced.
		assertTrue(host.minecraft().f_91074_.getPersistentData().m_128471_("vampire:desiccated"), "the flag reaches the client");

		String use = run("/give @s vampire:heart", "select 0", "use");
		assertFalse(use.contains("CONSUME"), "a desiccated vampire cannot use an item: " + use);
		assertTrue(p().getPersistentData().m_128471_("vampire:desiccated"));
		run("key key.jump");
		// The height stays at 1.0, within 1e-9, after the jump press.
		assertEquals(1.0, p().m_20186_(), 1e-9, "a desiccated vampire cannot jump");
		assertTrue(run("/setblock 1 1 1 minecraft:stone", "break 1 1 1").contains("break: refused"), "nor break a block");
		villagerInSight();
		// Twelve ticks of feeding on a villager are enough to lift desiccation.
		feed(12);
		assertFalse(p().getPersistentData().m_128471_("vampire:desiccated"), "blood clears it");
	}
}
