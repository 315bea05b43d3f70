/*
 * Runs the mod's vampire powers in a host world: the /vability commands and their refusals, self
 * buffs and cooldowns, senses and tracking, the client vampire flag, passive attributes, sunlight,
 * mob targeting and stealth, the death clamp, stakes and compulsion between players, and
 * /selfstake with its keepInventory handling. answerTheBook() runs once, and turnedVampire() runs
 * before each test, so every test starts from the same turned vampire. A second player, Hunter, is
 * created on the first call to hunter(), kept in a static field, and moved far away by each reset.
 * The class's own run() strips colour codes, so assertions compare plain text.
 */
package net.mcreator.vampire;

import com.mojang.authlib.GameProfile;
import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The vampire wheel abilities, the timed buffs, and the passives: sun, truce, stakes, falls, the death clamp and stealth. */
class VampirePowersTest extends HostTest {
	/**
	 * These are all revoked after the Book's roll, so vampire_base, granted by each reset, is the
	 * only trait the tests start with.
	 */
	static final String[] TRAITS = { "natures_reject", "lycanthropy", "doppleganger", "twin", "hybrid", "tribrid", "siphoner", "bloodline_knowledge", "traveler" };
	/**
	 * Null until a test first calls hunter(). From then on, each reset moves it away.
	 */
	static ServerPlayer hunter;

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

	/** The lines' output without colour codes. */
	static String run(String... lines) {
		// Hides HostTest.run within this class: every unqualified run(...) here resolves to this
		// method, which removes each § together with the character after it.
		return HostTest.run(lines).replaceAll("\u00a7.", "");
	}

	/** A turned vampire at night, at full health, at the origin, with an empty inventory and no mobs around. */
	@BeforeEach
	void turnedVampire() {
		// A test that killed the player leaves it dead, so the reset respawns it before anything
		// else.
		if (!p().m_6084_())
			run("respawn");
		// Removes every non-player entity in a box reaching 3e7 blocks each way horizontally and
		// 2048 vertically, so mobs left over from earlier tests are gone.
		p().m_9236_().m_6249_(p(), new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> !(e instanceof ServerPlayer)).forEach(Entity::m_146870_);
		// original_vampire is revoked and vampire_base granted, making a turned vampire. A time of
		// 13000 is night, and clear weather keeps the sun tests predictable.
		run("/advancement revoke @s only vampire:original_vampire", "/advancement grant @s only vampire:vampire_base", "/time set 13000", "/weather clear", "sneak off");
		p().m_150109_().clearContent();
		p().m_6021_(0.5, 1, 0.5);
		run("/effect clear @s");
		BloodSystem.fillBloodToMax(p());
		p().m_21153_(20);
		if (hunter != null)
			hunter.m_6021_(1000.5, 1, 1000.5);
		// 21 ticks let the once-a-second passive pass run at least once after the reset.
		run("tick 21");
	}

	static LivingEntity summonInSight(String type) {
		// "~ ~ ~2" summons the mob 2 blocks along positive z from the player, and the look turns
		// the player toward it by type.
		run("/summon " + type + " ~ ~ ~2", "look " + type);
		return newest(type);
	}

	static LivingEntity newest(String type) {
		// Searches the whole box for entities of the given type and returns the one with the
		// largest m_19879_ value. orElseThrow fails the test when there is none.
		return (LivingEntity) p().m_9236_().m_6249_(p(), new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> new ResourceLocation(type).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
				.stream().max((a, b) -> a.m_19879_() - b.m_19879_()).orElseThrow();
	}

	/** A second player, Hunter, a human 2 blocks in front of Dev: the host logs in only one. */
	static ServerPlayer hunter() {
		// The player is built and placed in the player list once, and later calls reuse it.
		if (hunter == null) {
			// nameUUIDFromBytes derives the UUID from the name's UTF-8 bytes, so Hunter has the
			// same UUID on every run.
			hunter = new ServerPlayer(host.server(), (ServerLevel) p().m_9236_(), new GameProfile(UUID.nameUUIDFromBytes("Hunter".getBytes(StandardCharsets.UTF_8)), "Hunter"));
			host.server().m_6846_().placeNewPlayer(new Connection(false), hunter);
		}
		hunter.m_6021_(0.5, 1, 2.5);
		// Each call takes back both vampire advancements and clears effects, so Hunter is human
		// unless a test grants them again.
		run("/advancement revoke Hunter only vampire:original_vampire", "/advancement revoke Hunter only vampire:vampire_base", "/effect clear Hunter");
		return hunter;
	}

	static ItemStack item(String id) {
		return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
	}

	@Test
	void vabilityListsTheAbilitiesAndRefusesHumansAndUnknownNames() {
		String list = run("/vability");
		assertTrue(list.contains("Vampire Abilities") && list.contains("/vability humanity_off — Feel nothing"), list);
		assertTrue(run("/vability bogus").contains("Unknown ability."));
		run("/advancement revoke @s only vampire:vampire_base");
		assertTrue(run("/vability super_speed").contains("Only vampires can use these abilities."));
	}

	@Test
	void superPunchArmsTheNextHitWhichLaunchesTheTarget() {
		assertTrue(run("/vability super_punch").contains("Super Punch ready"));
		assertTrue(run("/vability super_punch").contains("Super Punch recharging..."));
		LivingEntity zombie = summonInSight("minecraft:zombie");
		String hit = run("attack minecraft:zombie", "tick 2");
		assertTrue(hit.contains("SUPER PUNCH!"), hit);
		// From 20 health, 12 or less means the punch dealt at least 8.
		assertTrue(zombie.m_21223_() <= 12f, "health " + zombie.m_21223_());
		// Summoned at about z 2.5, the zombie must end up beyond z 3.5.
		assertTrue(zombie.m_20182_().f_82481_ > 3.5, "launched to " + zombie.m_20182_());
	}

	@Test
	void targetedAbilitiesReachTheMobInSightAndRefuseWithoutOne() {
		// Looking toward (0, 2, -9), away from the empty area after the reset, leaves every
		// targeted ability with no one to reach.
		run("look 0 2 -9");
		assertTrue(run("/vability eye_gouge").contains("No one close enough to gouge."));
		assertTrue(run("/vability neck_snap").contains("No one within reach to snap."));
		assertTrue(run("/vability throw").contains("Nothing within reach to throw."));
		assertTrue(run("/vability healing_blood").contains("No one close enough to give your blood to."));

		LivingEntity villager = summonInSight("minecraft:villager");
		assertTrue(run("/vability eye_gouge").contains("You gouge entity.minecraft.villager's eyes!"));
		// The gouge takes the villager from 20 health to 18.
		assertEquals(18f, villager.m_21223_());
		assertTrue(villager.m_21023_(MobEffects.f_19610_), "blinded");
		assertTrue(run("/vability healing_blood").contains("You give entity.minecraft.villager your blood."));
		assertEquals(20f, villager.m_21223_());
		// Healing blood brings the villager back to 20, and the caster goes from 20 to about 17.
		assertEquals(17f, p().m_21223_(), 0.5f, "it costs the caster 3 hp");
		run("/vability throw", "tick 2");
		assertTrue(villager.m_20182_().f_82481_ > 3, "thrown to " + villager.m_20182_());

		LivingEntity witch = summonInSight("minecraft:witch");
		assertTrue(run("/vability neck_snap").contains("*snap*"));
		assertFalse(witch.m_6084_(), "a mob of 40 hp or less dies");
	}

	@Test
	void compulsionFreezesTheMobInSightAndItsOrdersRun() {
		LivingEntity vampire = summonInSight("vampire:vampire_entity");
		// The vampire entity is refused because the caster is not an Original. It is then removed
		// so the villager summoned next is the one looked at.
		assertTrue(run("/vability compulsion").contains("Only an Original can compel another vampire."));
		vampire.m_146870_();
		LivingEntity villager = summonInSight("minecraft:villager");
		assertTrue(run("/vability compulsion").contains("is compelled"));
		assertTrue(villager.m_21023_(MobEffects.f_19597_) && villager.m_21023_(MobEffects.f_19613_));
		// Plain chat is read as an order to the compelled villager, and the truth reports its
		// health out of 20.
		String truth = run("tell me the truth");
		assertTrue(truth.contains("The truth, from entity.minecraft.villager") && truth.contains("Health: 20/20"), truth);
		assertTrue(run("/vability compulsion").contains("Compulsion recharging..."));
	}

	@Test
	void selfAbilitiesBuffTheCasterAndChargeTheirCooldowns() {
		run("/vability super_speed");
		assertTrue(run("state").contains("minecraft:speed x4"));
		// Poison is given first so that its removal by the healing ability can be seen.
		run("/effect give @s minecraft:poison 20 1", "/vability healing");
		String state = run("state");
		assertFalse(state.contains("minecraft:poison"), state);
		assertTrue(state.contains("minecraft:regeneration"), state);
		run("/vability bloodlust");
		assertTrue(p().m_21023_(MobEffects.f_19600_), "strength");
		assertTrue(run("/vability humanity_off").contains("You switch it off."));
		assertTrue(p().m_21023_(MobEffects.f_19606_) && p().m_21023_(MobEffects.f_19617_), "resistance and absorption");
		assertTrue(run("/vability humanity_off").contains("Switch Off Humanity recharging..."));

		// Looking at (0.5, 2.6, 10) aims the leap along positive z and slightly upward. After 40
		// ticks the player must be past z 8.
		run("look 0.5 2.6 10", "/vability leap", "tick 40");
		assertTrue(p().m_20182_().f_82481_ > 8, "leapt to " + p().m_20182_());
		assertTrue(run("/vability leap").contains("Vampire Leap recharging..."));
	}

	@Test
	void sensesAndScentFindTheLivingAndOtherPlayers() {
		// Hunter, if it already exists, is parked 1000 blocks away, so no scent is found.
		assertTrue(run("/vability track").contains("You catch no scent on the wind."), "no other player yet");
		run("/summon minecraft:villager ~ ~ ~5");
		String senses = run("/vability senses");
		// The villager at "~ ~ ~5" is 5 blocks along positive z, which the message reports as
		// south.
		assertTrue(senses.contains("You hear 1 heartbeat nearby. The closest is about 5 blocks to the south."), senses);
		assertTrue(p().m_21023_(MobEffects.f_19611_), "night vision");
		// Hunter at x 40.5 is 40 blocks along positive x from Dev, which the message reports as
		// east.
		hunter().m_6021_(40.5, 1, 0.5);
		String track = run("/vability track");
		assertTrue(track.contains("40") && track.contains("east"), track);
	}

	@Test
	void theVampireFlagReachesTheClient() {
		run("tick 21");
		assertTrue(VampireAbilitySystem.ClientVampireFlag.isVampire);
		// 21 ticks after the revoke are enough for the flag to clear, just as 21 ticks set it.
		run("/advancement revoke @s only vampire:vampire_base", "tick 21");
		assertFalse(VampireAbilitySystem.ClientVampireFlag.isVampire);
	}

	@Test
	void passiveBuffsComeEverySecondResistDamageAndLapseForAHuman() {
		run("tick 21");
		assertTrue(p().m_21051_(Attributes.f_22281_).getValue() > 1.0, "attack " + p().m_21051_(Attributes.f_22281_).getValue());
		assertTrue(p().m_21051_(Attributes.f_22279_).getValue() > 0.1, "speed " + p().m_21051_(Attributes.f_22279_).getValue());
		// A 10-point hit must leave more than 10.5 health, so part of it was resisted.
		p().m_6469_(p().m_269291_().m_269264_(), 10f);
		assertTrue(p().m_21223_() > 10.5f, "resisted: " + p().m_21223_());
		// 80 ticks after losing vampire_base, attack damage must be back at exactly 1.0.
		run("/advancement revoke @s only vampire:vampire_base", "tick 80");
		assertEquals(1.0, p().m_21051_(Attributes.f_22281_).getValue(), 1e-9);
	}

	@Test
	void theSunBurnsInTheOpenButNotAtNightOrWithADaylightRing() {
		assertFalse(run("tick 40").contains("The sun scorches you"));
		// A time of 6000 is midday, and 100 ticks in the open must bring the burn message and some
		// damage.
		String day = run("/time set 6000", "tick 100");
		assertTrue(day.contains("The sun scorches you..."), day);
		assertTrue(p().m_21223_() < 20f);
		p().m_21153_(20);
		// Slot 40 is the offhand. With the ring there, 40 ticks of sun leave health at 20.
		p().m_150109_().m_6836_(40, item("vampire:daylight_ring"));
		assertFalse(run("tick 40").contains("The sun scorches you"));
		assertEquals(20f, p().m_21223_());
	}

	@Test
	void undeadLeaveAVampireAloneAndCrouchingHidesFromOthers() {
		Mob zombie = (Mob) summonInSight("minecraft:zombie");
		zombie.m_6710_(p());
		assertNull(zombie.m_5448_(), "undead cannot target a vampire");
		Mob spider = (Mob) summonInSight("minecraft:spider");
		spider.m_6710_(p());
		assertSame(p(), spider.m_5448_());
		// Ten ticks of sneaking make the spider drop its target, and setting it again is refused.
		run("sneak on", "tick 10");
		assertNull(spider.m_5448_(), "a crouching vampire is lost");
		spider.m_6710_(p());
		assertNull(spider.m_5448_(), "and cannot be picked again");
		run("sneak off");
		run("/advancement revoke @s only vampire:vampire_base");
		zombie.m_6710_(p());
		assertSame(p(), zombie.m_5448_(), "a human is fair game");
	}

	@Test
	void aWardenDoesNotHearACrouchingVampireBreakBlocks() {
		Mob warden = (Mob) summonInSight("minecraft:warden");
		// Places four stones along y 1, z 0, at x 2 through 5.
		for (int x = 2; x < 6; x++)
			run("/setblock " + x + " 1 0 minecraft:stone");
		// The three breaks while sneaking go unheard, and the single break after "sneak off" is
		// not enough to anger the warden.
		run("sneak on", "break 2 1 0", "break 3 1 0", "break 4 1 0", "sneak off", "break 5 1 0");
		assertNull(warden.m_5448_(), "only the last break was heard");
		// Two more breaks without sneaking join the earlier one.
		run("/setblock 2 1 0 minecraft:stone", "/setblock 3 1 0 minecraft:stone", "break 2 1 0", "break 3 1 0");
		assertSame(p(), warden.m_5448_(), "three are enough to anger it");
	}

	@Test
	void fallsAndOrdinaryKillsCannotEndAVampire() {
		// Starting at y 21 gives a 20-block fall to the player's start height of y 1, and 40 ticks
		// are enough to land.
		p().m_6021_(0.5, 21, 0.5);
		run("tick 40");
		assertEquals(20f, p().m_21223_(), "no fall damage");
		run("/kill @s");
		assertTrue(p().m_6084_());
		// /kill leaves the vampire alive at 0.5 health.
		assertEquals(0.5f, p().m_21223_());
	}

	@Test
	void tenHitsInEightSecondsSuppressRegenAndLetFireThrough() {
		// While regeneration is not suppressed, 100 lava damage is clamped to leave 0.5 health.
		p().m_6469_(p().m_269291_().lava(), 100f);
		assertEquals(0.5f, p().m_21223_(), "fire is clamped");
		p().m_21153_(20);
		ServerPlayer hunter = hunter();
		// Ten hits 11 ticks apart span 110 ticks, which is 5.5 seconds and inside the eight
		// seconds the test's name gives.
		for (int i = 0; i < 10; i++) {
			run("tick 11");
			hunter.m_5706_(p());
		}
		// One more 11-tick wait brings the total to 121 ticks, about 6 seconds, which is still
		// inside that window when the lava hit lands.
		run("tick 11");
		p().m_6469_(p().m_269291_().lava(), 100f);
		assertFalse(p().m_6084_(), "while regen is suppressed fire burns a vampire down");
	}

	@Test
	void aStakeOfTheRightWoodHurtsAndTheWrongWoodOnlyStings() {
		ServerPlayer hunter = hunter();
		// Setting f_35977_ to 0 with the stake in slot 0 makes Hunter attack with the stake.
		hunter.m_150109_().f_35977_ = 0;
		hunter.m_150109_().m_6836_(0, item("vampire:stake"));
		hunter.m_5706_(p());
		// From 20 health a flat 4 leaves 16, with 2 of slack.
		assertEquals(16f, p().m_21223_(), 2f, "a flat 4 above 5 hearts");
		assertTrue(hunter.getSystemMessages().toString().contains("They are too strong right now"));

		// As an Original, the player takes the plain stake as the wrong wood. The ticks before and
		// after the hit collect the messages.
		run("/advancement grant @s only vampire:original_vampire");
		String wrong = run("tick");
		hunter.m_5706_(p());
		wrong += run("tick");
		assertTrue(wrong.contains("it was the wrong wood.") && wrong.contains("You require a"), wrong);
	}

	@Test
	void anOriginalCanCompelAVampireToStakeThemself() {
		run("/give @s vampire:stake");
		ServerPlayer hunter = hunter();
		run("/advancement grant Hunter only vampire:vampire_base", "/advancement grant Hunter only vampire:original_vampire");
		// Yaw 180 faces negative z. Hunter stands at z 2.5 and Dev at z 0.5, so Hunter faces Dev
		// for the compulsion cast.
		hunter.m_146922_(180f);
		hunter.m_146926_(0f);
		assertTrue(VampireAbilitySystem.castFromWheel(hunter, "vamp_compulsion"));
		// The order goes in as Hunter's chat. Dev holds the stake given above and must be dead
		// within one tick.
		hunter.f_8906_.handleChat("stake yourself");
		String out = run("tick");
		assertTrue(out.contains("Your hands move on their own."), out);
		assertFalse(p().m_6084_());
	}

	@Test
	void selfStakeAndVampireAgeAnswerOnlyVampires() {
		String age = run("/vampireage");
		assertTrue(age.contains("Bloodline: Turned Vampire") && age.contains("Age: 0 days (Fledgling)"), age);
		assertTrue(run("/selfstake").contains("You must be holding a stake to use this command."));
		// select 0 picks the hotbar slot holding the plain stake, which is the wrong wood for an
		// Original.
		run("/advancement grant @s only vampire:original_vampire", "/give @s vampire:stake", "select 0");
		String wrong = run("/selfstake");
		assertTrue(wrong.contains("You require a"), wrong);
		assertTrue(p().m_6084_());
		p().m_150109_().clearContent();
		// The heart is given along with the white oak stake, and finding it after the respawn
		// shows the inventory was kept.
		run("/give @s vampire:white_oak_stake", "/give @s vampire:heart");
		String staked = run("/selfstake");
		assertTrue(staked.contains("You drive the stake through your own heart..."), staked);
		assertFalse(p().m_6084_());
		// Self-staking turns keepInventory on until the respawn. Logging out before respawning
		// sets it back to false, and logging in sets it true again.
		assertTrue(run("logout Dev", "/gamerule keepInventory").contains("false"), "leaving before the respawn gives the rule back");
		assertTrue(run("login Dev", "/gamerule keepInventory").contains("true"), "and coming back takes it again");
		run("respawn");
		assertTrue(run("state").contains("=vampire:heart x1"), "the staked vampire keeps their inventory");
		assertTrue(run("/gamerule keepInventory").contains("false"), "and the rule is back as it was");
		// After the stake the player is no longer a vampire, so both commands give their
		// non-vampire answers.
		assertTrue(run("/vampireage").contains("You are not a vampire."));
		assertTrue(run("/selfstake").contains("You are not a vampire. There is nothing to end."));
	}
}
