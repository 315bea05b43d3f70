/*
 * Runs the witch rituals through the game host's text commands and checks the player's capability
 * variables, advancements, inventory, effects and blocks after each one. Every test starts from
 * reset, which clears lineage, nearby blocks and entities, items, effects and the magic variables.
 * Builders then lay out what a ritual needs: candles for the eight-candle circle, cauldron for the
 * cauldron beside a ritual circle, spiritCircle for spirit channeling and target for a tough spell
 * target. pact and stars chain these to reach a witch level the way a player would, and several
 * tests reuse them before the ritual under test; one parameterized test runs ten ancestral spells
 * through a shared check.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.client.AncestralGrimoireScreen;
import net.mcreator.vampire.client.DarkGrimoireScreen;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.CandleRitualSystem;
import net.mcreator.vampire.procedures.HereticSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.*;

/** Candle rituals, cauldron rituals, the ritual circle, spirits, the dark and ancestral grimoires, the ritual dagger. */
class WitchRitualTest extends HostTest {
	/**
	 * Every lineage advancement reset revokes, so no test inherits a trait from another.
	 */
	static final String[] LINEAGE = { "bloodline_knowledge", "siphoner", "vampire_base", "lycanthropy", "natures_reject", "hybrid", "doppleganger", "original_vampire", "tribrid" };
	/**
	 * Eight candle spots two blocks from the origin at foot height: the four straight sides and
	 * the four corners.
	 */
	static final String[] CANDLES = { "0 1 -2", "0 1 2", "2 1 0", "-2 1 0", "2 1 -2", "-2 1 -2", "2 1 2", "-2 1 2" };

	static ServerPlayer p() { return host.player(); }

	static ServerLevel lv() { return p().m_284548_(); }

	/**
	 * Gives null when the capability is absent; tests assign its fields directly to set up magic
	 * and levels.
	 */
	static VampireModVariables.PlayerVariables vars() { return p().getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null); }

	static boolean adv(String id) { return HereticSystem.hasAdv(p(), "vampire:" + id); }

	/**
	 * Total of the item in the player's inventory, used to check what rituals consume or give.
	 */
	static int count(String id) {
		return p().m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
	}

	/**
	 * Replaces the main-hand stack with a single item of the id.
	 */
	static void hand(String id) {
		p().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))));
	}

	/** The 8 lit candles, 2 blocks out around Dev's feet. */
	static void candles() {
		for (String c : CANDLES)
			run("/setblock " + c + " minecraft:candle[lit=true]");
	}

	/**
	 * Reads the lit property of the candle at the position, used to see whether a ritual put the
	 * circle out.
	 */
	static boolean lit(int x, int y, int z) {
		return lv().m_8055_(new BlockPos(x, y, z)).m_61143_(CandleBlock.f_152791_);
	}

	/** Dev alone at the origin with no lineage, no blocks, no items, no effects, fresh variables, screen closed. */
	@BeforeEach
	void reset() {
		host.minecraft().m_91152_(null);
		for (String a : LINEAGE)
			run("/advancement revoke @s only vampire:" + a);
		// Non-player entities within 60 blocks are removed, then every non-air block from -8,0,-8
		// to 8,3,8 becomes air, clearing candles, circles and cauldrons from earlier tests.
		for (Entity e : lv().m_6249_(null, new AABB(-60, -20, -60, 60, 60, 60), e -> !(e instanceof Player)))
			e.m_146870_();
		for (BlockPos bp : BlockPos.m_121940_(new BlockPos(-8, 0, -8), new BlockPos(8, 3, 8)))
			if (!lv().m_8055_(bp).m_60795_()) lv().m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
		// Sneaking left on by the dagger test is turned off, and day is set because some rituals
		// depend on the time.
		run("sneak off", "/time set day", "tick");
		// Dev stands at the centre of block 0 1 0, the point candles and spiritCircle build
		// around.
		p().m_6021_(0.5, 1, 0.5);
		p().m_146922_(0);
		p().m_146926_(0);
		p().m_20256_(Vec3.f_82478_);
		p().removeAllEffects();
		p().m_21153_(20);
		p().m_150109_().clearContent();
		p().m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
		// The magic variables are zeroed and synced to the client so grimoire screens and spell
		// checks start from the same values.
		VampireModVariables.PlayerVariables v = vars();
		v.magic_bar = 0;
		v.magic_bar_max = 0;
		v.witch_level = 0;
		v.spirit_count = 0;
		v.magic_type = 0;
		v.syncPlayerVariables(p());
	}

	/** Becomes a witch the way a player does: the pact at night in the circle, sealed with a golden apple. */
	static String pact() {
		// The pact needs night and the lit circle, and the apple must be eaten while still inside
		// it; day is restored afterwards.
		candles();
		run("/time set night");
		String out = run("pact", "/give @s minecraft:golden_apple");
		hand("minecraft:golden_apple");
		out += run("use");
		run("/time set day");
		return out;
	}

	/** Raises the witch level by nether stars, one ritual per level. */
	static void stars(int toLevel) {
		// Three stacks give 192 stars; each pass relights the circle because a star ritual puts it
		// out, and a failed ritual fails the assertion rather than looping forever.
		run("/give @s minecraft:nether_star 64", "/give @s minecraft:nether_star 64", "/give @s minecraft:nether_star 64");
		while (vars().witch_level < toLevel) {
			candles();
			assertTrue(run("i call upon a star").contains("A Star Answers"));
		}
	}

	@Test
	void pactAtNightSealedByAGoldenAppleMakesAWitch() {
		// With no candles the ritual fails outright; with candles but by day it asks for night.
		assertTrue(run("pact").contains("The words fall flat"), "no circle");
		candles();
		assertTrue(run("pact").contains("under the night sky"));
		assertTrue(lit(0, 1, -2), "a refused ritual leaves the candles lit");
		String out = pact();
		assertTrue(out.contains("Eat a Golden Apple") && out.contains("You are a witch"), out);
		assertTrue(adv("bloodline_knowledge"));
		assertEquals(1, vars().witch_level);
		// Sealing the pact puts the sample candles out.
		assertFalse(lit(0, 1, -2) || lit(-2, 1, 2), "the candles go out");
		candles();
		run("/time set night");
		assertTrue(run("pact").contains("already yours"));
	}

	@Test
	void anAppleEatenOutsideTheCircleBreaksThePact() {
		candles();
		run("/time set night", "pact", "/give @s minecraft:golden_apple");
		hand("minecraft:golden_apple");
		p().m_6021_(5.5, 1, 5.5);
		assertTrue(run("use").contains("The apple is only an apple"));
		assertFalse(adv("bloodline_knowledge"));
	}

	@Test
	void netherStarsRaiseWitchLevelToTen() {
		assertTrue(run("i call upon a star").contains("The words fall flat"));
		candles();
		assertTrue(run("i call upon a star").contains("must first become a witch"));
		pact();
		candles();
		// At level 1 the next star ritual asks for one Nether Star, and with none held the level
		// stays 1.
		assertTrue(run("i call upon a star").contains("needs §e1 Nether Star"));
		assertEquals(1, vars().witch_level);
		double cap = vars().magic_bar_max;
		stars(10);
		assertEquals(10, vars().witch_level);
		// Nine levels from 1 to 10, each adding 3000 to the magic cap.
		assertEquals(cap + 9 * 3000, vars().magic_bar_max, 0.001);
		// Levels 2 to 10 cost 1, 5, 10 … 40 stars, 181 in all, so 11 of the 192 remain.
		assertEquals(192 - (1 + 5 + 10 + 15 + 20 + 25 + 30 + 35 + 40), count("minecraft:nether_star"));
		candles();
		assertTrue(run("i call upon a star").contains("reached the pinnacle"));
	}

	@Test
	void blessingRitualsNeedAWitchAndPutTheCandlesOut() {
		candles();
		// Refused for lack of lineage, the ritual leaves the candles lit.
		assertTrue(run("vitalis").contains("no witch lineage"));
		assertTrue(lit(2, 1, 2));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		// Health 6 of 20 shows that vitalis heals in full.
		p().m_21153_(6);
		assertTrue(run("vitalis").contains("Life floods back"));
		assertEquals(20, p().m_21223_(), 0.001);
		assertTrue(p().m_21023_(MobEffects.f_19605_) && p().m_21023_(MobEffects.f_19617_));
		assertFalse(lit(2, 1, 2));

		// calesco refills the bar to its cap, 5 becoming 500; a second cast at full is refused.
		vars().magic_bar = 5;
		vars().magic_bar_max = 500;
		candles();
		assertTrue(run("calesco").contains("burns bright again"));
		assertEquals(500, vars().magic_bar, 0.001);
		candles();
		assertTrue(run("calesco").contains("already full"));

		run("/effect give @s minecraft:poison 30", "/effect give @s minecraft:speed 30");
		// purgatio is cast without relighting the candles and must remove the one harmful effect,
		// keep speed and report no magic spent.
		String out = run("purgatio");
		assertTrue(out.contains("1 affliction burned away") && !out.contains("Magic Used"), out);
		assertFalse(p().m_21023_(MobEffects.f_19614_));
		assertTrue(p().m_21023_(MobEffects.f_19596_), "a helpful effect stays");

		candles();
		assertTrue(run("praesidium").contains("ward settles over you"));
		// The ward is applied at amplifier 1.
		assertEquals(1, p().m_21124_(MobEffects.f_19606_).m_19564_());
	}

	@Test
	void vertoTurnsLycanthropyAndNaturesRejectIntoAHybrid() {
		candles();
		// Verto needs both lycanthropy and natures_reject; with them it grants hybrid, and a
		// repeat is refused.
		assertTrue(run("verto").contains("Verto needs both"));
		run("/advancement grant @s only vampire:lycanthropy", "/advancement grant @s only vampire:natures_reject");
		assertTrue(run("verto").contains("hybrid transformation has begun"));
		assertTrue(adv("hybrid"));
		candles();
		assertTrue(run("verto").contains("already taken you"));
	}

	@Test
	void silentiumCursesDaylightRingsAndTheSunBurnsThroughThem() {
		pact();
		candles();
		// Silentium needs witch level 5; after calesco fills the bar, it reports the binding
		// incomplete until a ring lies nearby and the pearls and skulls are held.
		assertTrue(run("silentium ibi resonat").contains("demands §6witch level 5"));
		stars(5);
		candles();
		run("calesco");
		candles();
		assertTrue(run("silentium ibi resonat").contains("binding is incomplete"));
		ItemStack ring = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("vampire:daylight_ring")));
		// The ring lies as an item at 5 1 5 beside the circle.
		lv().m_7967_(new ItemEntity(lv(), 5, 1, 5, ring));
		run("/give @s minecraft:ender_pearl 4", "/give @s minecraft:wither_skeleton_skull 2");
		double cap = vars().magic_bar_max;
		assertTrue(run("silentium ibi resonat").contains("Hold still"));
		// The cast uses up 4 pearls and 2 skulls and leaves 40% of the full bar, for example 400
		// of a 1000 cap.
		assertEquals(cap * 0.4, vars().magic_bar, 0.01);
		assertEquals(0, count("minecraft:ender_pearl") + count("minecraft:wither_skeleton_skull"));
		assertFalse(CandleRitualSystem.isRingSuppressed(ring, lv()));
		// The curse lands once the 101-tick hold is over.
		assertTrue(run("tick 101").contains("1 §7daylight ring cursed"));
		assertTrue(CandleRitualSystem.isRingSuppressed(ring, lv()));

		// A vampire wearing the cursed ring burns in the sun; an uncursed ring protects.
		run("/advancement revoke @s only vampire:bloodline_knowledge", "/advancement grant @s only vampire:vampire_base");
		// A copy of the cursed ring in the off hand gives no sun protection, while a fresh stack
		// of the same item keeps health at 20 over 40 daylit ticks.
		p().m_8061_(EquipmentSlot.OFFHAND, ring.m_41777_());
		p().m_21153_(20);
		run("tick 40");
		assertTrue(p().m_21223_() < 20, "the cursed ring does not protect");
		p().m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ring.m_41720_()));
		p().m_21153_(20);
		run("tick 40");
		assertEquals(20, p().m_21223_(), 0.001);
		// 3600 ticks is 3 minutes at 20 ticks a second, after which the curse has lapsed.
		run("tick 3600");
		assertFalse(CandleRitualSystem.isRingSuppressed(ring, lv()), "the curse ends after 3 minutes");
	}

	@Test
	void leavingTheCircleCollapsesSilentium() {
		pact();
		stars(5);
		candles();
		run("calesco");
		candles();
		run("/give @s minecraft:ender_pearl 4", "/give @s minecraft:wither_skeleton_skull 2", "silentium ibi resonat", "tick 20");
		// One block east leaves the circle; the next tick collapses the ritual and no completion
		// message follows.
		p().m_6021_(1.5, 1, 0.5);
		assertTrue(run("tick").contains("the ritual collapses"));
		assertFalse(run("tick 100").contains("Silentium Ibi Resonat"));
	}

	/**
	 * Uses the held item on the cauldron block.
	 */
	static final String CAULDRON = "useon 3 1 5";

	/** A water cauldron at 3 1 5 beside a ritual circle at 4 1 5, with lit candles on the circle's other 3 sides. */
	static void cauldron() {
		run("/setblock 3 1 5 minecraft:water_cauldron", "/setblock 4 1 5 vampire:ritual_circle", "/setblock 5 1 5 minecraft:candle[lit=true]",
				"/setblock 4 1 6 minecraft:candle[lit=true]", "/setblock 4 1 4 minecraft:candle[lit=true]");
	}

	@Test
	void cauldronAscensionAndTheSiphonersPact() {
		hand("minecraft:blaze_rod");
		run("/setblock 3 1 5 minecraft:water_cauldron");
		// A cauldron with no circle beside it refuses the blaze rod.
		assertTrue(run(CAULDRON).contains("The cauldron is cold"), "no ritual circle");
		cauldron();
		assertTrue(run(CAULDRON).contains("must first become a witch"));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		// Ascension raises the level by one and puts the candles out, so cauldron is called again
		// before each use.
		assertTrue(run(CAULDRON).contains("witch level is now §e1"));
		assertFalse(lv().m_8055_(new BlockPos(5, 1, 5)).m_61143_(CandleBlock.f_152791_), "the candles go out");
		vars().witch_level = 5;
		cauldron();
		// At level 5 Ascension no longer fires and the level stays 5.
		assertFalse(run(CAULDRON).contains("Ascension"), "the cauldron stops at 5");
		assertEquals(5, vars().witch_level);

		hand("minecraft:spider_eye");
		cauldron();
		// The spider eye swaps bloodline_knowledge for siphoner and zeroes the level; a siphoner
		// repeating it is refused and keeps the eye.
		assertTrue(run(CAULDRON).contains("Siphoner's Pact"));
		assertTrue(adv("siphoner") && !adv("bloodline_knowledge"));
		assertEquals(0, vars().witch_level);
		hand("minecraft:spider_eye");
		cauldron();
		assertFalse(run(CAULDRON).contains("Siphoner's Pact"));
		assertEquals(1, p().m_21205_().m_41613_(), "refused: the eye is kept");
	}

	@Test
	void cauldronForgesTheRingsFromMagicAndIngredients() {
		run("/advancement grant @s only vampire:bloodline_knowledge");
		hand("minecraft:lapis_lazuli");
		cauldron();
		// 1999 is one short of the 2000 the ring costs; at 2500 the missing iron is reported, and
		// with iron and blaze powder the forge leaves 2500 - 2000 = 500 and uses both up.
		vars().magic_bar = 1999;
		vars().magic_bar_max = 3000;
		assertTrue(run(CAULDRON).contains("You need §62,000 magic"));
		vars().magic_bar = 2500;
		assertTrue(run(CAULDRON).contains("iron"), "no ingredients");
		run("/give @s minecraft:iron_ingot", "/give @s minecraft:blaze_powder");
		assertTrue(run(CAULDRON).contains("the daylight ring is forged"));
		assertEquals(1, count("vampire:daylight_ring"));
		assertEquals(500, vars().magic_bar, 0.001);
		assertEquals(0, count("minecraft:iron_ingot") + count("minecraft:blaze_powder"));

		// Moon stone with iron, quartz and 2000 magic forges the moonlight ring.
		vars().magic_bar = 2000;
		hand("vampire:moon_stone");
		run("/give @s minecraft:iron_ingot", "/give @s minecraft:quartz");
		cauldron();
		run(CAULDRON);
		assertEquals(1, count("vampire:moonlight_ring"));

		hand("minecraft:fermented_spider_eye");
		cauldron();
		run(CAULDRON);
		assertEquals(0, count("minecraft:fermented_spider_eye"), "nature's choice uses the eye up whatever the roll");
	}

	@Test
	void originalBloodRiteTakesALevelTenDaggerStakeAndBowl() {
		pact();
		hand("vampire:ritual_dagger");
		// Sneak-using the dagger binds what the player carries: at level 1 nothing, at level 10
		// with lycanthropy both witch blood and the werewolf soul.
		run("sneak on");
		assertTrue(run("use").contains("You carry nothing the blade wants"));
		stars(10);
		run("/advancement grant @s only vampire:lycanthropy");
		hand("vampire:ritual_dagger");
		String out = run("use");
		assertTrue(out.contains("Level 10 Witch blood — bound") && out.contains("Werewolf soul — bound") && out.contains("THE DAGGER IS READY"), out);
		run("sneak off");
		candles();
		run("calesco");
		cauldron();
		// Without the stake the cauldron names it; with stake and bowl the rite consumes them and
		// the dagger and gives the original blood.
		assertTrue(run(CAULDRON).contains("White Oak Stake"));
		run("/give @s vampire:white_oak_stake", "/give @s minecraft:bowl");
		assertTrue(run(CAULDRON).contains("The original blood is yours"));
		assertEquals(1, count("vampire:original_blood"));
		assertEquals(0, count("vampire:white_oak_stake") + count("minecraft:bowl") + count("vampire:ritual_dagger"));
	}

	/** A ritual circle block under Dev with lit candles on its 4 sides. */
	static void spiritCircle() {
		run("/setblock 0 0 0 vampire:ritual_circle");
		for (String c : new String[] { "0 1 1", "0 1 -1", "1 1 0", "-1 1 0" })
			run("/setblock " + c + " minecraft:candle[lit=true]");
	}

	@Test
	void channelSpiritsOnTheCircleThenAnAncestralSpiritDragsTheTarget() {
		spiritCircle();
		assertTrue(run("channel spirits").contains("no witch lineage"));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		vars().witch_level = 3;
		// Removing the circle block at the origin makes channeling refuse.
		lv().m_7731_(BlockPos.f_121853_, Blocks.f_50016_.m_49966_(), 3);
		assertFalse(run("channel spirits").contains("spirits answer"), "no circle");
		spiritCircle();
		String out = run("channel spirits");
		assertTrue(out.contains("spirits answer") && out.contains("/20"), out);
		int n = (int) vars().spirit_count;
		// At witch level 3 the count lands between 9 and 11, as the message's 5 + 2×2 + 0..2
		// reads.
		assertTrue(n >= 9 && n <= 11, "5 + 2×2 + 0..2: " + n);
		spiritCircle();
		// An immediate second channel is refused.
		assertTrue(run("channel spirits").contains("spirits need time"));

		assertTrue(run("cycle ancestral").contains("Ancestral magic"));
		// cycle ancestral sets magic_type to 1, the cycle the ancestral spells require.
		assertEquals(1, vars().magic_type);
		LivingEntity z = summonZombie(0.5, 6);
		run("look minecraft:zombie");
		assertTrue(run("aperi").contains("drags"));
		// aperi spends one spirit and pulls the zombie from 5.5 blocks away; 60 ticks later it has
		// nausea and is close to the caster.
		assertEquals(n - 1, vars().spirit_count);
		run("tick 60");
		assertTrue(z.m_21023_(MobEffects.f_19604_), "nausea on arrival");
		assertTrue(z.m_20280_(p()) < 16, "dragged to the caster: " + z.m_20182_());
		assertTrue(run("aperi").contains("Cooling down"));
	}

	/** A still villager with 500 hp at 0.5 1 5, in Dev's sight: a target that outlives any spell. */
	static LivingEntity target() {
		run("/summon minecraft:villager 0.5 1 5");
		// Finds the villager just summoned at 0.5 1 5, 4.5 blocks ahead of Dev.
		Mob v = lv().m_6443_(Mob.class, new AABB(0, .5, 4.5, 1, 1.5, 5.5), e -> true).get(0);
		v.m_21557_(true);
		// Max and current health of 500 keep the target alive through any spell.
		v.m_21051_(Attributes.f_22276_).m_22100_(500);
		v.m_21153_(500);
		run("look minecraft:villager");
		return v;
	}

	static MobEffect effect(String name) {
		return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(name));
	}

	/** Ancestral spells: word, spirits spent, and an effect (with its amplifier) on the target or on the caster ("self"). */
	@ParameterizedTest
	@CsvSource({ "kol, 2, blindness, 0", "verto spirit, 2, self resistance, 3", "morsus, 1, hurt, 0", "intra, 1, glowing, 0", "lethe, 1, nausea, 1",
			"sanguinem emil, 2, hurt, 0", "omnio, 3, slowness, 10", "ora, 2, blindness, 0", "nox, 4, weakness, 3", "motus animae, 2, pushed, 0" })
	void ancestralSpellsSpendSpiritsAndTheSpiritCarriesTheEffect(String word, int cost, String check, int amp) {
		run("/advancement grant @s only vampire:bloodline_knowledge");
		vars().witch_level = 10;
		vars().magic_bar = vars().magic_bar_max = 1000;
		LivingEntity v = target();
		vars().spirit_count = 30;
		// The first cast on magic_type 0 must spend nothing; on magic_type 1 the cost is spent,
		// nox leaving 30 - 4 = 26.
		run(word);
		assertEquals(30, vars().spirit_count, 0.001, "not on the ancestral cycle");
		vars().magic_type = 1;
		String out = run(word);
		assertEquals(30 - cost, vars().spirit_count, 0.001, out);
		// 60 ticks let the spirit reach the target before checking.
		run("tick 60");
		switch (check) {
			case "hurt" -> assertTrue(v.m_21223_() < 500);
			// The target starts 4.5 blocks from Dev, so a squared distance above 4.6 squared shows
			// it was pushed away.
			case "pushed" -> assertTrue(v.m_20182_().m_82557_(p().m_20182_()) > 4.6 * 4.6, "" + v.m_20182_());
			default -> {
				LivingEntity who = check.startsWith("self ") ? p() : v;
				MobEffect e = effect(check.replace("self ", ""));
				assertTrue(who.m_21023_(e), check);
				// The amplifier must match the row, such as omnio's slowness at 10.
				assertEquals(amp, who.m_21124_(e).m_19564_());
			}
		}
		if (word.equals("motus animae"))
			assertTrue(run("reverto").contains("Cooling down"), "reverto re-runs motus through its own cooldown");
	}

	static LivingEntity summonZombie(double x, double z) {
		run("/summon minecraft:zombie " + x + " 1 " + z);
		// The zombie is found in a one-block box around its spawn point.
		return lv().m_6443_(LivingEntity.class, new AABB(x - .5, .5, z - .5, x + .5, 1.5, z + .5), e -> !(e instanceof Player)).get(0);
	}

	@Test
	void darkAndAncestralGrimoiresShowWhatTheirPacketsCarry() {
		run("/advancement grant @s only vampire:siphoner");
		vars().magic_bar = 500;
		vars().magic_bar_max = 1000;
		// magic_type 2 shows as the Dark cycle; 500 of 1000 magic and 0/12 appear on the first
		// page, and key 50 turns to the second.
		vars().magic_type = 2;
		hand("vampire:dark_grimoire");
		run("use");
		assertInstanceOf(DarkGrimoireScreen.class, host.minecraft().f_91080_);
		String dark = run("screen");
		assertTrue(dark.contains("500 / 1000") && dark.contains("☠ Dark cycle") && dark.contains("travus cor / travus") && dark.contains("0/12"), dark);
		String page2 = run("press 50");
		assertTrue(page2.contains("A siphoner who looks down") && page2.contains("You are clean."), page2);

		host.minecraft().m_91152_(null);
		// magic_type 0 shows as the Traditional cycle, with the spirit count of 7 drawn.
		vars().magic_type = 0;
		vars().spirit_count = 7;
		hand("vampire:anscestral_grimoire");
		run("use");
		String anc = run("screen");
		assertInstanceOf(AncestralGrimoireScreen.class, host.minecraft().f_91080_);
		assertTrue(anc.contains("7 spirits channeled") && anc.contains("Traditional cycle") && anc.contains("aperi ostium / aperi"), anc);
		assertTrue(run("press 50").contains("CHANNEL SPIRITS"));
	}
}
