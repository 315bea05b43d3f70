/*
 * Exercises the mod's witch-side systems in a host-driven world: siphoning by key, mass siphon and
 * self-siphon, overcapped magic and disperse, witches' targeting of kin, the witch shop and quest
 * screen, alchemy, dark spells and corruption, magic cycles, and the chat glyph for classes.
 * reset() runs before each test and restores the player, the area around the origin and the mod's
 * player variables to a known state, so each test grants only the lineage advancements it needs.
 * Most checks match the text run() returns, or read values back through vars(), count() and
 * DarkMagicSpellSystem.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.client.SiphonerKeybind;
import net.mcreator.vampire.client.WitchScreen;
import net.mcreator.vampire.eventhandlers.SiphonerSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.DarkMagicSpellSystem;
import net.mcreator.vampire.procedures.HereticSystem;
import net.mcreator.vampire.procedures.MagicCycleSystem;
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
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Siphoning and its keys, disperse and sickness, witches' truce, shop and quests, alchemy, dark magic and corruption, cycles, classes and the chat glyph. */
class SiphonerWitchKinTest extends HostTest {
	/**
	 * These are the lineage advancements that reset() revokes, so a grant left over from an
	 * earlier test cannot change which class checks pass.
	 */
	static final String[] LINEAGE = { "bloodline_knowledge", "siphoner", "vampire_base", "lycanthropy", "natures_reject", "hybrid", "original_vampire", "tribrid" };

	static ServerPlayer p() { return host.player(); }

	static ServerLevel lv() { return p().m_284548_(); }

	/**
	 * Reads the mod's player-variable capability. orElse(null) means that a missing capability
	 * makes the callers' field accesses throw NullPointerException.
	 */
	static VampireModVariables.PlayerVariables vars() { return p().getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null); }

	/**
	 * Counts the player's inventory items of the given registry id, across all stacks.
	 */
	static int count(String id) { return p().m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))); }

	/**
	 * Sets the bar and its maximum together and then syncs them. A bar above its max, as in
	 * magic(400, 100), is how the tests set up overcap.
	 */
	static void magic(double bar, double max) {
		vars().magic_bar = bar;
		vars().magic_bar_max = max;
		vars().syncPlayerVariables(p());
	}

	@BeforeEach
	void reset() {
		host.minecraft().m_91152_(null);
		// Both siphon keys and sneaking are released first, so a key left held down by a test that
		// failed does not keep draining in the next one.
		run("key key.vampire.siphon up", "key key.vampire.self_siphon up", "sneak off");
		for (String a : LINEAGE)
			run("/advancement revoke @s only vampire:" + a);
		// Removes every non-player entity in the box around the origin, which contains every point
		// the tests summon at.
		for (Entity e : lv().m_6249_(null, new AABB(-60, -20, -60, 60, 60, 60), e -> !(e instanceof Player)))
			e.m_146870_();
		// Every non-air block from (-8, 0, -8) to (8, 3, 8) is set back to air, which clears
		// blocks placed by earlier tests.
		for (BlockPos bp : BlockPos.m_121940_(new BlockPos(-8, 0, -8), new BlockPos(8, 3, 8)))
			if (!lv().m_8055_(bp).m_60795_()) lv().m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
		run("/time set night", "tick");
		p().m_6021_(0.5, 1, 0.5);
		p().m_146922_(0);
		p().m_146926_(0);
		p().m_20256_(Vec3.f_82478_);
		p().removeAllEffects();
		p().m_21153_(20);
		p().m_150109_().clearContent();
		p().m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
		p().getPersistentData().m_128473_("vampire:siphon_mastery");
		p().getPersistentData().m_128473_("vampire:mass_siphon_unlocked");
		// Corruption is zeroed by adding its own negative through addCorruption.
		DarkMagicSpellSystem.addCorruption(p(), -DarkMagicSpellSystem.getCorruption(p()));
		vars().witch_level = 0;
		vars().spirit_count = 0;
		vars().magic_type = 0;
		vars().blood = 0;
		// magic(0, 0) zeroes the bar and also syncs the fields changed just above.
		magic(0, 0);
	}

	static LivingEntity summon(String type, double x, double z) {
		run("/summon " + type + " " + x + " 1 " + z);
		// The lookup box is one block wide around (x, 1, z), so mobs summoned at other spots are
		// not picked.
		return lv().m_6443_(LivingEntity.class, new AABB(x - .5, .5, z - .5, x + .5, 1.5, z + .5), e -> !(e instanceof Player)).get(0);
	}

	@Test
	void siphonKeyDrainsTheTargetOnlyForASiphoner() {
		LivingEntity z = summon("minecraft:zombie", 0.5, 5);
		((net.minecraft.world.entity.Mob) z).m_21557_(true);
		run("look minecraft:zombie", "key key.vampire.siphon down", "tick 10");
		assertEquals(0, vars().magic_bar, "not a siphoner");
		assertFalse(z.m_21023_(MobEffects.f_19613_));
		run("key key.vampire.siphon up", "/advancement grant @s only vampire:siphoner");
		magic(0, 1000);
		run("key key.vampire.siphon down");
		assertTrue(SiphonerKeybind.SIPHONING.contains(p().m_20148_()), "the clients are told");
		String out = run("tick 20");
		assertTrue(out.contains("[action bar] ") && out.contains("⚡"), out);
		// 20 ticks at 4 per tick give 80, within 0.5.
		assertEquals(80, vars().magic_bar, 0.5, "a mob gives 4 a tick");
		assertTrue(z.m_21023_(MobEffects.f_19613_));
		assertTrue(SiphonerSystem.getMastery(p()) > 0, "mastery grows");
		// One tick after the release lets the key-up clear SIPHONING. The bar is read then and
		// must not change over 5 more ticks.
		run("key key.vampire.siphon up", "tick");
		assertFalse(SiphonerKeybind.SIPHONING.contains(p().m_20148_()));
		double after = vars().magic_bar;
		run("tick 5");
		assertEquals(after, vars().magic_bar, 0.001, "released: the drain stops");
	}

	@Test
	void massSiphonDrainsEveryoneAroundWhenUnlockedAndLookingDown() {
		run("/advancement grant @s only vampire:siphoner");
		magic(0, 1000);
		LivingEntity a = summon("minecraft:zombie", 4.5, 0.5), b = summon("minecraft:zombie", -3.5, 0.5);
		p().m_146926_(80);
		run("key key.vampire.siphon down", "tick 5", "key key.vampire.siphon up");
		// While mass siphon is locked, looking down with the key held drains nothing.
		assertEquals(0, vars().magic_bar, "locked: looking down at nothing drains nothing");
		p().getPersistentData().m_128379_("vampire:mass_siphon_unlocked", true);
		run("key key.vampire.siphon down", "tick 5", "key key.vampire.siphon up");
		// Two zombies at 2.0 a tick for 5 ticks give 20. The check accepts 15 or more, to allow
		// for the ticks around key-down and key-up.
		assertTrue(vars().magic_bar >= 15, "2 mobs × 2.0 a tick: " + vars().magic_bar);
	}

	@Test
	void selfSiphonTurnsBloodIntoMagic() {
		run("/advancement grant @s only vampire:siphoner");
		magic(0, 1000);
		run("key key.vampire.self_siphon down", "tick 5", "key key.vampire.self_siphon up");
		assertEquals(0, vars().magic_bar, "no blood, nothing to take");
		run("/advancement grant @s only vampire:vampire_base");
		// Using the heart in the main hand is what gives the player blood here. Magic is set back
		// to 0 afterwards so only the self-siphon's gain is measured.
		p().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("vampire:heart"))));
		run("use");
		magic(0, 1000);
		double blood = vars().blood;
		run("key key.vampire.self_siphon down");
		assertTrue(SiphonerKeybind.SELF_SIPHONING.contains(p().m_20148_()));
		assertTrue(run("tick 10").contains("Siphoning your own vampiric blood"));
		run("key key.vampire.self_siphon up");
		// Ten ticks at 20 each give 200. The check of 210 ± 10.5 accepts anything from 199.5 to
		// 220.5, which covers 10 or 11 ticks of drain.
		assertEquals(210, vars().magic_bar, 10.5, "5 blood makes 20 magic a tick");
		// At 5 blood a tick, ten ticks take 50, so what is left must be at most the starting blood
		// minus 50, with 0.5 of slack.
		assertTrue(vars().blood <= blood - 50 + 0.5, blood + " → " + vars().blood);
	}

	@Test
	void overcapBringsSicknessAndDisperseExpelsIt() {
		run("/advancement grant @s only vampire:siphoner");
		// 10 magic is below the 30 that disperse costs without overcap, so the cast is refused and
		// the bar stays at 10.
		magic(10, 100);
		String poor = run("disperse");
		assertTrue(poor.contains("Not enough magic"), poor);
		assertEquals(10, vars().magic_bar);
		// A bar of 400 over a max of 100 is 300 above the cap. Twenty ticks are enough for the
		// sickness message and the effect the next line checks.
		magic(400, 100);
		String sick = run("tick 20");
		assertTrue(sick.contains("Magic Sickness"), sick);
		assertTrue(p().m_21023_(MobEffects.f_19597_));
		LivingEntity z = summon("minecraft:zombie", 3.5, 0.5);
		String out = run("disperse");
		// Disperse expels exactly the 300 above the max, which leaves the bar at 100.
		assertTrue(out.contains("300 excess magic") && out.contains("Magic sickness cleared"), out);
		assertEquals(100, vars().magic_bar, 0.001);
		assertFalse(p().m_21023_(MobEffects.f_19597_));
		assertTrue(z.m_21023_(MobEffects.f_19619_), "the wave marks what it hits");
		magic(100, 100);
		run("disperse");
		assertEquals(70, vars().magic_bar, 0.001, "without overcap it costs 30");
	}

	@Test
	void witchesSpareTheirKinUnlessHurt() {
		Witch w = (Witch) summon("minecraft:witch", 0.5, 5);
		w.m_6710_(p());
		assertSame(p(), w.m_5448_(), "a stranger is fair game");
		// The target is cleared before the grant, so the next check starts from no target.
		w.m_6710_(null);
		run("/advancement grant @s only vampire:bloodline_knowledge");
		w.m_6710_(p());
		// With bloodline_knowledge the player counts as kin, and the targeting call is refused,
		// leaving the target null.
		assertNull(w.m_5448_());
		// After m_6703_(p()), the same targeting call succeeds.
		w.m_6703_(p());
		w.m_6710_(p());
		assertSame(p(), w.m_5448_(), "she retaliates against kin who hurt her");
	}

	@Test
	void sneakClickOnAWitchOpensHerScreenForKinOnly() {
		Witch w = (Witch) summon("minecraft:witch", 0.5, 3);
		// Sneaking is on for both interactions, because the screen is opened by a sneaking
		// interact.
		run("sneak on");
		assertTrue(run("interact minecraft:witch").contains("eyes you coldly"));
		// For a player with no lineage, f_91080_ stays null, while after the grant it holds a
		// WitchScreen.
		assertNull(host.minecraft().f_91080_);
		run("/advancement grant @s only vampire:siphoner");
		String out = run("interact minecraft:witch", "screen");
		assertInstanceOf(WitchScreen.class, host.minecraft().f_91080_);
		// The witch's name is read from her persistent-data key vamps2tvd_witch_name. It must
		// appear in the screen text, along with the grimoire row and the restock timer.
		assertTrue(out.contains(w.getPersistentData().m_128461_("vamps2tvd_witch_name")) && out.contains("Anscestral Grimoire") && out.contains("Stock changes in"), out);
		p().m_6021_(4.5, 1, 3);
		run("tick");
		// The player at (4.5, 1, 3) is due east of the witch at (0.5, 1, 3), so facing the player
		// means a yaw of -90, which points along positive x.
		assertEquals(-90, w.m_146908_(), 1, "frozen, she turns to face the player");
		// (350, 227) is the Leave button, and no screen is open after clicking it.
		assertTrue(run("click 350 227").contains("no screen open"), "Leave");
		p().m_6021_(0.5, 1, 7.5);
		run("tick");
		// The player now stands south of her. If she still tracked the player her yaw would become
		// 0, so a yaw still at -90 shows she was released.
		assertEquals(-90, w.m_146908_(), 1, "CLOSE lets her go");
	}

	/**
	 * Matches a shop line such as "(x,60) Name 32E" followed directly by a newline, capturing x,
	 * the name and the price. The grimoire row ends in " [Quest]", so it cannot be the first
	 * match.
	 */
	static Pattern ROW = Pattern.compile("\\((\\d+),60\\)\\s+(.+?) (\\d+)E\\n");

	@Test
	void theGrimoireTrialUnlocksTheAncestralGrimoireForEmeralds() {
		// Strength with amplifier 100 makes a single attack on each quest mob enough for the kill
		// counts the loop below expects.
		run("/advancement grant @s only vampire:bloodline_knowledge", "/effect give @s minecraft:strength 600 100");
		summon("minecraft:witch", 0.5, 3);
		run("sneak on");
		String shop = run("interact minecraft:witch", "screen");
		assertTrue(shop.contains("Anscestral Grimoire 32E [Quest]"), shop);
		Matcher m = ROW.matcher(shop);
		assertTrue(m.find(), "[" + shop + "]");
		// The click at the matched row's x and y 60 fails while the player has no emeralds.
		assertFalse(run("click " + m.group(1) + " 60").contains("You bought"), "no emeralds");
		run("/give @s minecraft:emerald 64");
		assertTrue(run("click " + m.group(1) + " 60").contains("You bought"));
		// Group 3 is that row's price, so the emeralds left are 64 minus it.
		assertEquals(64 - Integer.parseInt(m.group(3)), count("minecraft:emerald"));
		// Before the quest is turned in, clicking (43, 40) buys nothing and no grimoire reaches
		// the inventory.
		assertFalse(run("click 43 40").contains("You bought"));
		assertEquals(0, count("vampire:anscestral_grimoire"));

		assertTrue(run("click 217 14", "click 55 227").contains("Quest accepted: §fThe Grimoire Trial"));
		run("click 350 227", "sneak off");
		String kills = "";
		// 23 kills in all: 20 zombies, then 2 creepers, then 1 spider. Each is summoned at (0.5,
		// -2), attacked once, and followed by 21 ticks so the quest progress is reported.
		for (int i = 0; i < 23; i++) {
			String mob = i < 20 ? "minecraft:zombie" : i < 22 ? "minecraft:creeper" : "minecraft:spider";
			summon(mob, 0.5, -2);
			kills += run("attack " + mob, "tick 21");
		}
		assertTrue(kills.contains("Zombies §e20/20") && kills.contains("Quest complete: §fThe Grimoire Trial"), kills);
		// Reopens the witch screen and the quest tab at (217, 14) so the finished quest can be
		// turned in.
		run("sneak on", "interact minecraft:witch", "click 217 14");
		assertTrue(run("screen").contains("The Grimoire Trial [Turn in!]"));
		assertTrue(run("click 55 227").contains("purchase unlocked"));
		int before = count("minecraft:emerald");
		assertTrue(run("click 139 14", "click 43 40").contains("You bought §fAnscestral Grimoire"));
		assertEquals(1, count("vampire:anscestral_grimoire"));
		assertEquals(before - 32, count("minecraft:emerald"));
	}

	@Test
	void aQuestCanBeAbandoned() {
		run("/advancement grant @s only vampire:bloodline_knowledge");
		summon("minecraft:witch", 0.5, 3);
		// (84, 60) selects a quest in the list. Clicking (55, 227) then accepts it, and a second
		// click abandons it.
		run("sneak on", "interact minecraft:witch", "click 217 14", "click 84 60");
		assertTrue(run("click 55 227").contains("Quest accepted"));
		assertTrue(run("screen").contains("[Active]"));
		assertTrue(run("click 55 227").contains("You abandoned"));
		assertFalse(run("screen").contains("[Active]"));
	}

	@Test
	void alchemyChecksLineageLevelAndReagentsThenBrewsInTheCircle() {
		// Without bloodline_knowledge the alchemy words are refused before any other check runs.
		assertTrue(run("ad alchemium vitae").contains("no witch lineage"));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		assertTrue(run("ad alchemium umbra").contains("requires witch level §42"));
		assertTrue(run("ad alchemium vitae").contains("You lack the reagents"), "a refusal starts no cooldown");
		run("/give @s minecraft:golden_carrot", "/give @s minecraft:nether_wart 2");
		p().m_150109_().m_6836_(40, new ItemStack(Items.f_42586_));
		// The flame draught is refused with these reagents, and both nether warts stay in the
		// inventory.
		assertTrue(run("brew volatile flame draught").contains("You lack the reagents"));
		assertEquals(2, count("minecraft:nether_wart"), "a refusal takes nothing");
		String start = run("ad alchemium vitae");
		assertTrue(start.contains("You begin the working") && start.contains("5s"), start);
		// Once the working starts, the golden carrot and any ghast tear are gone, and one of the
		// two nether warts is left.
		assertEquals(0, count("minecraft:golden_carrot") + count("minecraft:ghast_tear"));
		assertEquals(1, count("minecraft:nether_wart"));
		// 101 ticks cover the 5-second working at 20 ticks a second. Either outcome message is
		// accepted.
		String end = run("tick 101");
		assertTrue(end.contains("vitality restored") || end.contains("curdles in your throat"), end);
	}

	@Test
	void darkSpellsNeedTheDarkCycleThenPayMagicAndBuildCorruption() {
		assertTrue(run("cycle dark").contains("no witch lineage"));
		run("/advancement grant @s only vampire:bloodline_knowledge");
		magic(1000, 1000);
		LivingEntity z = summon("minecraft:zombie", 0.5, 5);
		// Raising the zombie's max health and health to 200 keeps it alive through Travus, so the
		// health left can be compared exactly.
		z.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(200);
		z.m_21153_(200);
		run("look minecraft:zombie");
		run("travus");
		// The bar is still 1000, because in the traditional cycle the dark spell is not cast.
		assertEquals(1000, vars().magic_bar, "traditional cycle: no dark cast");
		assertTrue(run("cycle dark").contains("Ancestral magic locked"));
		assertTrue(MagicCycleSystem.isAncestralLocked(p().m_20148_(), lv().m_46467_()));
		int c = DarkMagicSpellSystem.getCorruption(p());
		String out = run("travus");
		assertTrue(out.contains("Dark magic used: §c55") && out.contains("Travus Cor"), out);
		assertEquals(945, vars().magic_bar, 0.001);
		// Travus adds 3 corruption, capped at 12. Starting from 0, that gives 3.
		int c1 = Math.min(12, c + 3);
		assertEquals(c1, DarkMagicSpellSystem.getCorruption(p()));
		// The zombie loses 18 plus 3 per corruption point after the cast. With c1 = 3 it is left
		// at 200 - 18 - 9 = 173.
		assertEquals(200 - 18 - 3 * c1, z.m_21223_(), 0.001);
		assertTrue(run("travus").contains("Cooling down"));
		// The cooldown refusal leaves the bar at 945, so a refused cast is not charged.
		assertEquals(945, vars().magic_bar, 0.001, "a cast refused by its cooldown costs nothing");
		assertTrue(z.m_21023_(MobEffects.f_19615_) && z.m_21023_(MobEffects.f_19613_));
		assertTrue(run("nekos").contains("Strength IV + Speed III"));
		// Amplifiers count from 0, so the amplifier 3 checked here is the IV in the message.
		assertEquals(3, p().m_21124_(MobEffects.f_19600_).m_19564_());
		// With 10 magic, Infernum (30 in the table below) is refused, and the bar is unchanged.
		magic(10, 1000);
		assertFalse(run("infernum").contains("Infernum"), "not enough magic");
		assertEquals(10, vars().magic_bar);
		// Sixty ticks in the dark cycle bring the drain message.
		assertTrue(run("tick 60").contains("The dark feeds on you"), "the dark cycle drains");
		// Once dark spells have been cast, switching to ancestral is refused.
		assertTrue(run("cycle ancestral").contains("Dark magic has angered them"));
	}

	/** Dark spells: word, magic cost, and an effect (with its amplifier) on a still 500 hp villager in sight. */
	@ParameterizedTest
	@CsvSource({ "obscura anima, 40, weakness, 3", "infernum, 30, fire, 0", "tenebris laqueus, 30, slowness, 127", "consumo, 30, wither, 0", "mors, 30, weakness, 2",
			"damnatio, 30, glowing, 0", "excaeco, 40, blindness, 1", "umbra, 40, strength, 2", "cor, 70, wither, 1", "absolvo, 40, clean, 0" })
	void darkSpellsPayTheirCostAndStrikeTheTarget(String word, int cost, String check, int amp) {
		run("/advancement grant @s only vampire:bloodline_knowledge");
		run("/summon minecraft:villager 0.5 1 5");
		// Picks the villager from a one-block box around the summon point.
		Mob v = lv().m_6443_(Mob.class, new AABB(0, .5, 4.5, 1, 1.5, 5.5), e -> true).get(0);
		v.m_21557_(true);
		v.m_21051_(Attributes.f_22276_).m_22100_(500);
		v.m_21153_(500);
		run("look minecraft:villager");
		magic(1000, 1000);
		// magic_type is set to 2 directly rather than through the cycle command. Corruption is
		// raised by 2 so that absolvo has something to clear.
		vars().magic_type = 2;
		DarkMagicSpellSystem.addCorruption(p(), 2);
		String out = run(word);
		// Each spell takes exactly its cost from a full 1000 bar. For example, cor at 70 leaves
		// 930.
		assertEquals(1000 - cost, vars().magic_bar, 0.001, out);
		switch (check) {
			case "fire" -> assertTrue(v.isOnFire() && v.m_21223_() < 500);
			case "clean" -> assertEquals(0, DarkMagicSpellSystem.getCorruption(p()));
			default -> {
				MobEffect e = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(check));
				assertTrue(v.m_21023_(e), check);
				// The expected amplifier is zero-based, so tenebris laqueus expects 127 and
				// excaeco expects 1.
				assertEquals(amp, v.m_21124_(e).m_19564_());
			}
		}
	}

	@Test
	void corruptionHurtsUntilASiphonerLooksDown() {
		run("/advancement grant @s only vampire:siphoner");
		// Adds whatever difference brings the current corruption to exactly 12.
		DarkMagicSpellSystem.addCorruption(p(), 12 - DarkMagicSpellSystem.getCorruption(p()));
		assertEquals(12, DarkMagicSpellSystem.getCorruption(p()));
		// Twenty ticks at 12 corruption bring the critical message and the three effects checked
		// next.
		String crit = run("tick 20");
		assertTrue(p().m_21023_(MobEffects.f_19613_) && p().m_21023_(MobEffects.f_19604_), "weakness and nausea");
		assertTrue(p().m_21023_(MobEffects.f_19615_) && crit.contains("CRITICAL CORRUPTION"), crit + run("state"));
		// With pitch 80 the player looks nearly straight down. Sixty ticks are 3 seconds, so 1 a
		// second takes 12 down to 9, and 10 allows for a second boundary the run did not reach.
		p().m_146926_(80);
		run("tick 60");
		int c = DarkMagicSpellSystem.getCorruption(p());
		assertTrue(c >= 9 && c <= 10, "1 a second: " + c);
		p().m_146926_(0);
		// Forty ticks with pitch 0 must leave corruption where it was.
		run("tick 40");
		assertEquals(c, DarkMagicSpellSystem.getCorruption(p()), "looking ahead cleanses nothing");
	}

	@Test
	void cycleSwitchNeedsAWitchWithoutVampireBlood() {
		run("/advancement grant @s only vampire:bloodline_knowledge");
		// spirit_count is 0 after reset, so the switch to ancestral is refused for lack of
		// spirits.
		assertTrue(run("cycle ancestral").contains("spirit"), "no spirits yet");
		assertEquals(0, vars().magic_type);
		run("/advancement grant @s only vampire:vampire_base");
		magic(500, 500);
		// One tick lets the vampire_base grant take effect before the dark switch is tried. The
		// 500 magic set just above is then zeroed.
		String out = run("tick", "cycle dark");
		assertTrue(out.contains("suppressed your witch bloodline"), out);
		assertEquals(0, vars().magic_type);
		assertEquals(0, vars().magic_bar, "a vampire-bloodline witch's magic is zeroed");
		assertTrue(HereticSystem.isVampireBloodlineWitch(p()));
	}

	@Test
	void classesGetTheirGlyphInChatAndAnIntroductionOnce() {
		// A player with no class keeps the plain "<Dev> message" form.
		assertTrue(run("hello").contains("<Dev> hello"), "unclassified: unchanged");
		run("/advancement grant @s only vampire:bloodline_knowledge");
		assertTrue(run("hello").contains("<Dev> \uE102 : hello"));
		// Kin is a second player holding both siphoner and vampire_base, which the first-login
		// message calls a Heretic.
		run("login Kin", "/advancement grant Kin only vampire:siphoner", "/advancement grant Kin only vampire:vampire_base");
		// The introduction is checked after a relog followed by one tick as Kin. A second relog
		// must not repeat it.
		String first = run("logout Kin", "login Kin", "as Kin tick");
		assertTrue(first.contains("Kin: [chat] §4✦ §cYou are a §4Heretic"), first);
		assertFalse(run("logout Kin", "login Kin", "as Kin tick").contains("Heretic"), "once");
	}
}
