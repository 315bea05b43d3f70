/*
 * Drives the running game host through its text commands to check the birth-trait roll, tribrid
 * birth, the spell wheel, Traveler possession and cast animations, asserting on command output and
 * on live server and client state. The helpers build on one another: reset clears the player,
 * openWheelAt and openWheelAtAll step the wheel through its tabs, and clickOn turns drawn screen
 * text into click coordinates. possessNew chains reset, a summon, newest and a retry loop to put
 * the player into a fresh body. Tests share one host player, so most begin with reset, and the
 * login snapshot is taken once in atLogin before this class's tests change the screen.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.eventhandlers.TravelerPossessionSystem;
import net.mcreator.vampire.network.TraitRollAnswerPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The birth-trait roll, tribrid birth, the spell wheel, Traveler possession and the cast animations. */
class WheelPossessionTraitTest extends HostTest {
	/**
	 * Screen and state dumps are captured once at class start, so the first-login test can still
	 * check the book that opened on login after later tests have closed it.
	 */
	static String bootScreen, bootState;

	@BeforeAll
	static void atLogin() {
		bootScreen = run("screen");
		bootState = run("state");
	}

	static ServerPlayer p() {
		return host.player();
	}

	/**
	 * The player's persistent data as text, searched for keys such as birthTraitPending.
	 */
	static String pdata() {
		return p().getPersistentData().toString();
	}

	/**
	 * True when the named advancement is complete for the host player; tests use it to check the
	 * effect of grants, revokes and rolls.
	 */
	static boolean has(String adv) {
		return p().m_8960_().m_135996_(host.server().m_129889_().m_136041_(new ResourceLocation(adv))).m_8193_();
	}

	/** Clicks the drawn text that contains the label. */
	static String clickOn(String label) {
		String s = run("screen");
		for (String line : s.split("\n")) {
			// Each dump line reads "(x,y) text", and the click lands one pixel right of and below
			// that origin, so "(120,40) Roll" becomes "click 121 41"; the first line whose text
			// contains the label wins.
			Matcher m = Pattern.compile("^\\((-?\\d+),(-?\\d+)\\) (.*)$").matcher(line);
			if (m.matches() && m.group(3).contains(label))
				return run("click " + (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 1));
		}
		// fail throws with the whole dump, so its return value is never used.
		return fail("no \"" + label + "\" on the screen:\n" + s);
	}

	/** A fresh player state: the traits revoked (the mod's own /roll), no screen, an empty inventory. */
	static void reset() {
		// A possession left over from an earlier test is ended first, so no spectator mode or
		// borrowed body carries into the next test.
		if (TravelerPossessionSystem.isSoulTravelling(p()))
			run("redire ad corpus");
		// All entities the query finds in a box ±30,000,000 blocks wide and 2048 high on either
		// side are passed to m_146870_, so mobs and bodies summoned by earlier tests don't linger.
		p().m_9236_().m_6249_(p(), new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> true).forEach(Entity::m_146870_);
		// /roll trait clears the birth trait and sends the book, which the next line closes;
		// vampire_base is revoked on its own.
		run("tick", "/roll trait Dev", "/advancement revoke @s only vampire:vampire_base");
		host.minecraft().m_91152_(null);
		p().m_150109_().clearContent();
	}

	/**
	 * Opens the wheel and presses 262 until a drawn line begins with the tab name, trying 14 times
	 * before failing; the dump of that tab is returned.
	 */
	static String openWheelAt(String tab) {
		run("key key.vampire.open_spell_wheel");
		for (int i = 0; i < 14; i++) {
			String s = run("screen");
			if (s.contains(") " + tab))
				return s;
			run("press 262");
		}
		return fail("no tab " + tab + ": " + run("screen"));
	}

	/** The newest living entity of a type id. */
	static LivingEntity newest(String type) {
		// Matches the type id and skips entities for which m_20145_ holds, the same test the
		// dormant-body test uses to find the hitbox, so that hitbox is never taken for the
		// summoned mob.
		List<Entity> all = p().m_9236_().m_6249_(null, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7),
				e -> new ResourceLocation(type).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())) && !e.m_20145_());
		// The largest m_19879_ value is taken as the newest; with no match orElseThrow fails the
		// test.
		return (LivingEntity) all.stream().max((a, b) -> a.m_19879_() - b.m_19879_()).orElseThrow();
	}

	/** Casts possession by chat on a fresh mob 3 blocks ahead; waits out the 30 s wall-clock cooldown. */
	static LivingEntity possessNew(String type) throws InterruptedException {
		reset();
		run("/advancement grant @s only vampire:traveler", "/summon " + type + " ~ ~ ~3");
		LivingEntity body = newest(type);
		// look takes the same m_19879_ value to turn the player toward the body before each
		// possess attempt.
		run("look " + body.m_19879_());
		// Up to 40 tries a second apart outlast the 30 s cooldown; any answer other than success
		// or "not ready" fails at once.
		for (int i = 0; i < 40; i++) {
			String out = run("possess");
			if (out.contains("slips into"))
				return body;
			assertTrue(out.contains("not ready"), out);
			Thread.sleep(1000);
		}
		return fail("the cooldown never ended");
	}

	@Test
	void firstLoginOpensTheBookOfFatesWithARollPending() {
		assertTrue(bootScreen.contains("screen TraitRollScreen \"The Book of Fates\""), bootScreen);
		assertTrue(bootScreen.contains("Roll"), bootScreen);
		assertTrue(bootState.contains("\"vampire:birthTraitPending\":1b"), bootState);
	}

	@Test
	void rollCommandReopensTheBookAndItsRollButtonRollsOnce() {
		reset();
		run("/advancement grant @s only vampire:lycanthropy");
		String out = run("/roll trait Dev");
		assertTrue(out.contains("birth trait cleared. Roll screen sent."), out);
		assertFalse(has("vampire:lycanthropy"));
		assertTrue(run("screen").contains("TraitRollScreen"));
		// Esc does not close the book: the roll must be answered.
		assertTrue(run("press 256").contains("TraitRollScreen"));
		// Answering the roll closes the book, drops the pending flag and puts the guide book in
		// slot 0.
		out = clickOn("Roll");
		assertTrue(out.contains("no screen open"), out);
		assertTrue(out.contains("A worn book appears in your hands."), out);
		assertFalse(pdata().contains("birthTraitPending"), pdata());
		assertEquals("vampire:guide_book", ForgeRegistries.ITEMS.getKey(p().m_150109_().m_8020_(0).m_41720_()).toString());
		// A second answer that no roll asked for is ignored.
		TraitRollAnswerPacket.sendToServer();
		// With the tick report removed the output must be empty: the unasked answer prints nothing
		// and leaves slot 1 empty.
		assertEquals("", run("tick").replaceAll("ticked.*", "").trim());
		assertTrue(p().m_150109_().m_8020_(1).m_41619_());
	}

	@Test
	void rollCommandRefusesAnUnknownPlayerAndANonOperator() {
		assertTrue(run("/roll trait Nobody").contains("Player 'Nobody' not found or not online."));
		// The flag is cleared first so the check below can tell whether Nop's command set it
		// again.
		p().getPersistentData().m_128473_("vampire:birthTraitPending");
		run("login Nop", "as Nop /roll trait Dev", "logout Nop");
		assertFalse(pdata().contains("birthTraitPending"), "a non-operator re-armed the roll");
	}

	@Test
	void finishingTheRerollVialClearsTheTraitAndReopensTheBook() {
		reset();
		// Closes the book left open by reset's /roll before the doppleganger grant and two vials.
		run("press 256");
		host.minecraft().m_91152_(null);
		run("/advancement grant @s only vampire:doppleganger", "/give @s vampire:reroll_item 2");
		String out = run("use");
		// Finishing the vial takes a 32-tick hold; one of the two vials is left.
		assertTrue(out.contains("held 32 ticks"), out);
		assertTrue(out.contains("The vial runs dry."), out);
		assertFalse(has("vampire:doppleganger"));
		assertTrue(run("screen").contains("TraitRollScreen"));
		assertEquals(1, p().m_150109_().m_8020_(0).m_41613_());
	}

	@Test
	void tribridIsBornOfNaturesRejectAndVampirism() {
		reset();
		run("/advancement grant @s only vampire:natures_reject");
		// Two ticks let the birth check run; natures_reject alone must not make a tribrid.
		run("tick 2");
		assertFalse(has("vampire:tribrid"), "no vampirism yet");
		run("/advancement grant @s only vampire:vampire_base");
		String out = run("tick 2");
		assertTrue(out.contains("Dev has become a"), out);
		assertTrue(has("vampire:tribrid"));
		assertTrue(p().m_284548_().m_46471_(), "the sky weeps: rain");
		// Two more ticks must not repeat the birth message.
		assertFalse(run("tick 2").contains("has become"), "the birth fires once");
	}

	@Test
	void twinTimeCountsUpAndTravelerUnrestRisesWhileStill() {
		reset();
		// Both counters are read after one tick, and ten more ticks must add exactly ten to each,
		// one per tick.
		run("/advancement grant @s only vampire:twin", "/advancement grant @s only vampire:traveler", "tick 1");
		int twin = p().getPersistentData().m_128451_("vampire:twin_time"), unrest = p().getPersistentData().m_128451_("vampire:traveler_unrest");
		run("tick 10");
		assertEquals(twin + 10, p().getPersistentData().m_128451_("vampire:twin_time"));
		assertEquals(unrest + 10, p().getPersistentData().m_128451_("vampire:traveler_unrest"));
	}

	@Test
	void wheelOpensOnItsKeyOnlyWithNoScreenOpenAndClosesOnEsc() {
		reset();
		assertTrue(run("key key.vampire.open_spell_wheel", "screen").contains("SpellWheelScreen \"Spell Wheel\""));
		assertTrue(run("press 256").contains("no screen open"));
		run("/roll trait Dev");
		// While the book is open the wheel key does not replace it.
		assertTrue(run("key key.vampire.open_spell_wheel", "screen").contains("TraitRollScreen"));
		host.minecraft().m_91152_(null);
	}

	@Test
	void wheelBindsATribridSlotAndCastsTheScreamUntilItsCooldown() {
		reset();
		run("/advancement grant @s only vampire:natures_reject", "/advancement grant @s only vampire:vampire_base", "tick 25");
		openWheelAt("TRIBRID MAGIC");
		// ✎ enters binding mode on the tab; choosing the spell binds it to slot 1 and stores it in
		// the capability's wheel_binds.
		clickOn("✎");
		String s = clickOn("Tribrid Scream");
		assertTrue(s.contains("[1] Tribrid Scream"), s);
		assertTrue(p().getCapability(net.mcreator.vampire.network.VampireModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new).wheel_binds.contains("tribrid_scream"));
		run("/summon minecraft:villager ~ ~ ~3");
		LivingEntity v = newest("minecraft:villager");
		run("look " + v.m_19879_());
		openWheelAt("TRIBRID MAGIC");
		// Key 49 casts slot 1 and closes the wheel; 80 ticks let the scream reach the villager 3
		// blocks ahead.
		assertTrue(run("press 49").contains("no screen open"));
		String out = run("tick 80");
		assertTrue(out.contains("Tribrid Scream §7— hit"), out);
		assertTrue(v.m_21223_() < v.m_21233_(), "the wave hurt the villager");
		openWheelAt("TRIBRID MAGIC");
		// A second cast inside the cooldown is refused.
		assertTrue(run("press 49").contains("Tribrid Scream recharging..."));
		openWheelAt("TRIBRID MAGIC");
		assertTrue(run("press 321").contains("Tribrid Scream recharging..."), "keypad 1 is slot 1 too");
	}

	@Test
	void wheelCastsOfWitchSpellsNeedALineageAndPlayTheCastAnimation() {
		reset();
		openWheelAt("MISC");
		clickOn("✎");
		clickOn("(Open Door)");
		// Binding works with no lineage, but the cast is refused until bloodline_knowledge is
		// granted.
		assertTrue(run("press 49").contains("You have no witch lineage. The wheel does not answer."));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		// The client's animation key is removed so the assertion sees only the value this cast
		// sets.
		host.minecraft().f_91074_.getPersistentData().m_128473_("vampire:animation");
		openWheelAt("MISC");
		run("press 49");
		assertEquals("castspell", host.minecraft().f_91074_.getPersistentData().m_128461_("vampire:animation"));
	}

	@Test
	void wheelEditorHidesATabAndSavesTheLayout() throws java.io.IOException {
		reset();
		// Hiding DARK is written to vampire_spell_wheel_layout.properties in the config folder;
		// the finally block toggles it back so the hidden tab does not persist into later tests or
		// runs.
		toggleDarkTab();
		try {
			run("press 256");
			assertFalse(openWheelAtAll().contains("DARK MAGIC"));
			assertTrue(java.nio.file.Files.readString(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("vampire_spell_wheel_layout.properties")).contains("hidden=DARK"));
		} finally {
			host.minecraft().m_91152_(null);
			toggleDarkTab();
			host.minecraft().m_91152_(null);
		}
		assertTrue(openWheelAtAll().contains("DARK MAGIC"));
		run("press 256");
	}

	/** The gear opens the editor; the eye on the Dark Magic row hides or shows it. */
	static void toggleDarkTab() {
		run("key key.vampire.open_spell_wheel");
		String s = clickOn("⚙");
		Matcher m = Pattern.compile("\\((-?\\d+),(-?\\d+)\\) Dark Magic").matcher(s);
		assertTrue(m.find(), s);
		// Column 289 is where the editor's eye toggle is clicked; the row's y comes from the Dark
		// Magic label, plus one pixel as in clickOn.
		run("click 289 " + (Integer.parseInt(m.group(2)) + 1));
	}

	@Test
	void travelerTabShowsOnlyForTravelers() {
		reset();
		run("tick 21");
		assertFalse(openWheelAtAll().contains("TRAVELER"));
		run("press 256", "/advancement grant @s only vampire:traveler", "tick 21");
		assertTrue(openWheelAtAll().contains("TRAVELER MAGIC"));
		run("press 256");
	}

	static String openWheelAtAll() {
		StringBuilder b = new StringBuilder(run("key key.vampire.open_spell_wheel", "screen"));
		// Twelve presses of 262 gather every tab's dump into one string, so callers can test
		// whether a tab appears anywhere.
		for (int i = 0; i < 12; i++)
			b.append(run("press 262"));
		return b.toString();
	}

	@Test
	void possessionNeedsTravelerBloodAndABodyInSight() {
		reset();
		assertTrue(run("possess").contains("You have no traveler blood."));
		run("/advancement grant @s only vampire:traveler");
		// Aiming at 0 200 0 leaves no body in sight; the cooldown message is accepted too, since a
		// possession in an earlier test may still be cooling down.
		run("look 0 200 0");
		String out = run("possess");
		assertTrue(out.contains("No body is near enough") || out.contains("not ready"), out);
		assertFalse(TravelerPossessionSystem.isSoulTravelling(p()));
	}

	@Test
	void possessionSteersTheBodyAndReturnsOnTheWords() throws InterruptedException {
		LivingEntity body = possessNew("minecraft:villager");
		ServerPlayer caster = p();
		assertTrue(TravelerPossessionSystem.isSoulTravelling(caster));
		// While possessed the caster is a spectator, the body's AI is off, and the client holds an
		// entity with a negative id named "Dev's body".
		assertEquals(GameType.SPECTATOR, caster.f_8941_.m_9290_());
		assertTrue(((Mob) body).isNoAi(), "the body's AI is off");
		assertTrue(host.minecraft().f_91073_.m_6907_().stream().anyMatch(c -> c.m_19879_() < 0 && c.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128461_("CustomName").equals("Dev's body")), "the client draws the dormant body");
		double z = body.m_20189_();
		// Holding forward for 10 ticks must carry the body more than one block along z.
		run("key key.forward down", "tick 10", "key key.forward up");
		assertTrue(body.m_20189_() > z + 1, "the body walked forward");
		assertTrue(run("key key.use").contains("This body has no hands"));
		assertTrue(run("possess").contains("already walking in a borrowed body"));
		String out = run("redire ad corpus");
		assertTrue(out.contains("your soul rushes back to your own body"), out);
		assertFalse(TravelerPossessionSystem.isSoulTravelling(caster));
		assertFalse(((Mob) body).isNoAi());
		assertNotEquals(GameType.SPECTATOR, caster.f_8941_.m_9290_());
		// Returning starts the cooldown, so an immediate second possess is refused.
		assertTrue(run("possess").contains("Your soul is not ready to travel again."));
	}

	@Test
	void aPossessedZombieAttacksWhatItLooksAt() throws InterruptedException {
		LivingEntity body = possessNew("minecraft:zombie");
		run("/summon minecraft:villager ~ ~ ~5");
		LivingEntity victim = newest("minecraft:villager");
		// The attack key makes the zombie hit what the caster looks at, here the villager summoned
		// 5 blocks ahead.
		run("key key.attack");
		assertTrue(victim.m_21223_() < victim.m_21233_(), "the puppet hit the villager");
		run("redire ad corpus");
		body.m_146870_();
	}

	@Test
	void theTravelerDaggerSeversAPossession() throws InterruptedException {
		LivingEntity body = possessNew("minecraft:villager");
		run("/give @s vampire:traveler_dagger");
		String out = run("attack " + body.m_19879_());
		assertTrue(out.contains("The traveler's dagger severs your hold"), out);
		assertFalse(TravelerPossessionSystem.isSoulTravelling(p()));
	}

	@Test
	void killingTheDormantBodyReturnsTheCasterHurt() throws InterruptedException {
		possessNew("minecraft:villager");
		// The dormant body's hitbox is the only entity here for which m_20145_ holds, and the
		// client cancels its render.
		LivingEntity hitbox = (LivingEntity) p().m_9236_().m_6249_(null, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> e.m_20145_() && e instanceof LivingEntity).get(0);
		assertTrue(run("render " + hitbox.m_19879_()).contains("cancelled"), "the client hides the hitbox");
		// A 100-point hit leaves it alive, while m_6074_ below ends the possession and costs the
		// caster 6 health.
		hitbox.m_6469_(hitbox.m_269291_().m_269264_(), 100f);
		assertTrue(hitbox.m_6084_(), "a stray hit does not harm the dormant body");
		float health = p().m_21223_();
		hitbox.m_6074_();
		run("tick 2");
		assertFalse(TravelerPossessionSystem.isSoulTravelling(p()));
		assertEquals(health - 6, p().m_21223_(), 0.01);
	}

	@Test
	void cherryLeavesSometimesDropACursedAppleAndOtherLeavesNever() {
		reset();
		// Glass never drops the apple in 300 breaks; cherry leaves drop it only sometimes, so 600
		// breaks make a zero count unlikely.
		assertEquals(0, applesAfterBreaking("minecraft:glass", 300));
		assertTrue(applesAfterBreaking("minecraft:cherry_leaves", 600) > 0);
	}

	static int applesAfterBreaking(String block, int times) {
		for (int i = 0; i < times; i++)
			run("/setblock 4 1 4 " + block, "break 4 1 4");
		// Counts cursed_apple item entities in the box around 4 1 4, then removes them so the next
		// call starts from zero.
		List<Entity> apples = p().m_9236_().m_6249_(null, new AABB(3, 0, 3, 6, 3, 6),
				e -> e instanceof ItemEntity it && ForgeRegistries.ITEMS.getKey(it.m_32055_().m_41720_()).m_135815_().equals("cursed_apple"));
		apples.forEach(Entity::m_146870_);
		return apples.size();
	}
}
