/*
 * Drives the running game through HostTest.run, feeding it the lines a player would type or click,
 * and checks both the text each line returns and the server-side state of the host player,
 * entities, blocks and inventory. The helpers beneath build on one another: reset() brings the
 * player and world back to a known state, newest() finds a just-summoned entity, clickOn() presses
 * a labelled widget by parsing the "screen" listing, and openPanel() with putInSlot() reach
 * accessory slots by fixed screen coordinates. The host lives for the whole class, so most tests
 * call reset() or board() first and undo the advancements, game rules, time and position they
 * change.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.block.QuestBoardBlock;
import net.mcreator.vampire.entity.SpiritEntity;
import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Accessories, the Tribrid blood sword, the quest board and its villages, the vampire mob, spirits, the syringe, the dagger command and the ritual page. */
class AccessoriesQuestMobsTest extends HostTest {
	static ServerPlayer p() {
		return host.player();
	}

	static String id(ItemStack s) {
		// Registry key of the stack's item as "namespace:path", so tests compare items by their id
		// string.
		return ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString();
	}

	/** No screen, an empty inventory and cursor, no other entities, full health. */
	static void reset() {
		host.minecraft().m_91152_(null);
		// Discards every entity in a box spanning ±30,000,000 horizontally and ±2048 vertically,
		// which takes in the whole world; the player is passed as the first argument so it is left
		// out of the sweep.
		p().m_9236_().m_6249_(p(), new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> true).forEach(Entity::m_146870_);
		p().m_150109_().clearContent();
		// Empties the stack carried on the cursor, so an item left there by an earlier click
		// cannot be dropped into a slot by the next click.
		p().f_36096_.m_142503_(ItemStack.f_41583_);
		p().m_21153_(p().m_21233_());
		// Hotbar slot 0 is selected because /give fills that slot first in the now empty
		// inventory, and putInSlot() and the stake test rely on the item being there.
		run("select 0", "tick");
	}

	static LivingEntity newest(String type) {
		// Unlike reset(), no entity is excluded; the filter compares registry ids, so type is
		// given as a full id such as "minecraft:villager".
		List<Entity> all = p().m_9236_().m_6249_(null, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7),
				e -> new ResourceLocation(type).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
		// Picks the largest entity id, the same id the "attack" line targets; with ids handed out
		// in increasing order this is the most recently added entity, and orElseThrow fails the
		// test when none of that type exists.
		return (LivingEntity) all.stream().max((a, b) -> a.m_19879_() - b.m_19879_()).orElseThrow();
	}

	static String clickOn(String label) {
		String s = run("screen");
		for (String line : s.split("\n")) {
			// Each listing line reads "(x,y) label"; the click goes one pixel right and down of
			// the reported corner, so "(40,60) Accept" becomes "click 41 61". Only the first line
			// whose label contains the text is clicked, which is how repeated Accept calls take
			// the first listed offer each time.
			Matcher m = Pattern.compile("^\\((-?\\d+),(-?\\d+)\\) (.*)$").matcher(line);
			if (m.matches() && m.group(3).contains(label))
				return run("click " + (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 1));
		}
		// fail() throws, so nothing is returned; its generic return type only lets the method
		// compile, and the message carries the whole listing.
		return fail("no \"" + label + "\" on the screen:\n" + s);
	}

	/** Opens the inventory and its accessory panel (the toggle left of the inventory). */
	static void openPanel() {
		// The inventory key is pressed first, and the toggle at (117,120) is clicked only when the
		// listing lacks "Accessories", so calling this while the panel is open does not close it
		// again.
		if (!run("key key.inventory", "screen").contains("Accessories"))
			run("click 117 120");
	}

	/** Gives the item, picks it up from the first hotbar slot and clicks accessory slot i (Hat 0 … Charm 7) with it. */
	static String putInSlot(int slot, String item) {
		// After reset() the inventory is empty, so the given item lands in the first hotbar slot;
		// the tick lets it arrive, and the click at (141,187) lifts it onto the cursor.
		run("/give @s " + item, "tick", "click 141 187");
		// Slot rows are 20 pixels apart from y = 56: slot 1 is at 76, ring slot 2 at 96 and the
		// charm slot 7 at 196, the same coordinates the tests click directly to take items back
		// out.
		return run("click 4 " + (56 + 20 * slot));
	}

	static ItemStack worn(int slot) {
		// Reads the slots stored on the server-side player, not the client copy.
		return VampireAccessories.getItem(p(), slot);
	}

	@Test
	void accessoryPanelTakesAnItemIntoItsSlotAndRefusesTheWrongType() {
		reset();
		openPanel();
		putInSlot(7, "vampire:necklace_of_vitality");
		assertTrue(worn(7).m_41619_(), "a necklace is not a charm");
		assertEquals("vampire:necklace_of_vitality", id(p().f_36096_.m_142621_()));
		// (4,76) is slot 1, which accepts the necklace the charm slot refused.
		run("click 4 76");
		assertEquals("vampire:necklace_of_vitality", id(worn(1)));
		assertTrue(p().f_36096_.m_142621_().m_41619_());
		// Clicking the filled slot with an empty cursor lifts the necklace back out.
		assertTrue(run("click 4 76").contains("Necklace"), "the panel lists its slots");
		assertEquals("vampire:necklace_of_vitality", id(p().f_36096_.m_142621_()), "an empty cursor takes the slot's item");
		assertTrue(worn(1).m_41619_());
	}

	@Test
	void necklaceOfVitalityAddsTwentyMaxHealthWhileWorn() {
		reset();
		openPanel();
		putInSlot(1, "vampire:necklace_of_vitality");
		// 20 base plus the necklace's 20.
		assertEquals(40.0, p().m_21233_(), 0.001);
		// Health is raised to the new maximum so that taking the necklace off must clamp it.
		p().m_21153_(40f);
		// (4,76) lifts the necklace out of slot 1; the tick lets the lowered maximum apply.
		run("click 4 76", "tick");
		assertEquals(20.0, p().m_21233_(), 0.001);
		assertEquals(20.0, p().m_21223_(), 0.001, "health is clamped to the lower maximum");
	}

	@Test
	void charmOfBleedRaisesAVampiresBloodTank() {
		reset();
		// Two ticks pass after the grant so base is read once the player counts as a vampire.
		run("/advancement grant @s only vampire:vampire_base", "tick 2");
		double base = vars().max_blood;
		openPanel();
		putInSlot(7, "vampire:charm_of_bleed");
		run("tick 2");
		assertEquals(base + 500, vars().max_blood, 0.001);
		// (4,196) lifts the charm out of slot 7; the advancement is revoked so later tests start
		// from a non-vampire player.
		run("click 4 196", "tick 2", "/advancement revoke @s only vampire:vampire_base");
		assertEquals(base, vars().max_blood, 0.001);
	}

	static net.mcreator.vampire.network.VampireModVariables.PlayerVariables vars() {
		// Player variables of the server-side player; a missing capability throws
		// IllegalStateException instead of yielding null.
		return p().getCapability(net.mcreator.vampire.network.VampireModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
	}

	@Test
	void aDaylightRingBindsToTheFirstWearerInARingSlotOnly() {
		reset();
		openPanel();
		putInSlot(0, "vampire:daylight_ring");
		assertFalse(worn(0).m_41784_().m_128441_("OwnerUUID"), "the hat slot does not bind");
		// (4,56) lifts the ring back out of hat slot 0, and the next click at (4,96) places it
		// into ring slot 2, where it binds.
		run("click 4 56");
		String out = run("click 4 96");
		assertTrue(out.contains("The ring has bound itself to you."), out);
		assertEquals(p().m_20149_(), worn(2).m_41784_().m_128461_("OwnerUUID"));
		assertEquals("Dev's Daylight Ring", worn(2).m_41786_().getString());
	}

	@Test
	void worn_accessoriesDropOnDeath() {
		reset();
		openPanel();
		putInSlot(6, "vampire:charm_of_magic");
		host.minecraft().m_91152_(null);
		run("/kill @s");
		// Exactly one charm item entity must exist anywhere, so the worn copy dropped once and was
		// not duplicated.
		assertTrue(p().m_9236_().m_6249_(null, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7),
				e -> e instanceof ItemEntity it && id(it.m_32055_()).equals("vampire:charm_of_magic")).size() == 1);
		run("respawn");
		// The respawned player does not get the charm back in its slot.
		assertTrue(worn(6).m_41619_());
	}

	@Test
	void wornAccessoriesStayThroughDeathUnderKeepInventory() {
		reset();
		openPanel();
		putInSlot(6, "vampire:charm_of_magic");
		host.minecraft().m_91152_(null);
		// The rule is set back in the finally block so a failing assertion does not leave
		// keepInventory on for the tests that follow.
		run("/gamerule keepInventory true", "/kill @s");
		try {
			assertTrue(p().m_9236_().m_6249_(null, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7),
					e -> e instanceof ItemEntity it && id(it.m_32055_()).equals("vampire:charm_of_magic")).isEmpty(), "nothing dropped");
			run("respawn");
			assertEquals("vampire:charm_of_magic", id(worn(6)), "the slots are copied to the respawned player");
			// Reading the player through host.minecraft() checks the client's copy of the slots
			// rather than the server's.
			assertEquals("vampire:charm_of_magic", id(VampireAccessories.getItem(host.minecraft().f_91074_, 6)), "and synced to the client");
		} finally {
			run("/gamerule keepInventory false");
		}
	}

	@Test
	void bloodSwordIsConjuredFromTheWheelHealsOnHitAndDissolvesOnRecast() {
		reset();
		// The 25 ticks let the two grants take effect; revoking vampire:tribrid at the end also
		// undoes any tribrid advancement earned from them.
		run("/advancement grant @s only vampire:natures_reject", "/advancement grant @s only vampire:vampire_base", "tick 25");
		tribridWheel();
		clickOn("✎");
		clickOn("Blood Sword");
		// With Blood Sword chosen on the TRIBRID MAGIC page, each press 49 casts it: the first
		// conjures the sword, the next dissolves it, and the third only reports recharging.
		String out = run("press 49");
		assertTrue(out.contains("Blood Sword §7conjured in"), out);
		assertEquals("vampire:blood_sword", id(p().m_21205_()));
		assertEquals("Blood Sword", p().m_21205_().m_41786_().getString());
		run("/summon minecraft:villager ~ ~ ~2");
		p().m_21153_(10f);
		run("attack " + newest("minecraft:villager").m_19879_());
		assertEquals(12f, p().m_21223_(), 0.001, "a hit heals 2");
		tribridWheel();
		assertTrue(run("press 49").contains("Blood Sword §7dissolves."));
		assertEquals(0, count("vampire:blood_sword"), "no conjured sword remains");
		tribridWheel();
		assertTrue(run("press 49").contains("Blood Sword recharging..."));
		run("/advancement revoke @s only vampire:natures_reject", "/advancement revoke @s only vampire:tribrid", "/advancement revoke @s only vampire:vampire_base");
	}

	@Test
	void aBloodSwordInHandHitsForItsBladeAndTier() {
		reset();
		run("/give @s vampire:blood_sword", "tick", "/summon minecraft:villager ~ ~ ~2");
		run("attack " + newest("minecraft:villager").m_19879_());
		// A villager starts at 20 health, so 12 left means the hit dealt 8: 1 + 3 + 4.
		assertEquals(12f, newest("minecraft:villager").m_21223_(), 0.001, "1 + the blade's 3 + the tier's 4");
	}

	static void tribridWheel() {
		run("key key.vampire.open_spell_wheel");
		// Each press 262 turns the wheel on; the 14-press bound stops the loop if the page never
		// shows, leaving the later clicks to fail.
		for (int i = 0; i < 14 && !run("screen").contains(") TRIBRID MAGIC"); i++)
			run("press 262");
	}

	static void board() {
		reset();
		// Removing the saved quest data keeps quests accepted by earlier tests from counting
		// toward the three-quest limit.
		p().getPersistentData().m_128473_("vampire_quests");
		// Forcing the halloween season fixes which quests the board offers, such as Deliver 8
		// Blaze Rods and Slay 8 Spiders, and useon opens the board placed at (3,1,3).
		run("/questseason halloween", "/setblock 3 1 3 vampire:quest_board", "useon 3 1 3");
	}

	@Test
	void questBoardOffersQuestsAndAcceptsAtMostThree() {
		board();
		String s = run("screen");
		assertTrue(s.contains("Halloween Quest Board"), s);
		assertTrue(s.contains("Deliver 8 Blaze Rods"), s);
		assertTrue(clickOn("Accept").contains("Quest accepted: §fDeliver 8 Blaze Rods"));
		clickOn("Accept");
		clickOn("Accept");
		// The fourth Accept is clicked with three quests already active, so its reply must show
		// the full count and no acceptance.
		s = clickOn("Accept");
		assertTrue(s.contains("Active (3/3)"), s);
		assertFalse(s.contains("Quest accepted"), "a fourth quest is refused");
	}

	@Test
	void aDeliveryQuestIsTurnedInForItsRewardOrAbandoned() {
		board();
		clickOn("Accept");
		// press 256 closes the board and useon reopens it, so the Active tab and Turn In are read
		// from a freshly opened board while the rods are held.
		run("/give @s minecraft:blaze_rod 8", "press 256", "useon 3 1 3");
		clickOn("Active (1/3)");
		String out = clickOn("Turn In");
		assertTrue(out.contains("Quest complete: §fDeliver 8 Blaze Rods"), out);
		assertEquals(0, count("minecraft:blaze_rod"));
		// The inventory held no emeralds before, so all 29 come from the turn-in.
		assertEquals(29, count("minecraft:emerald"));
		run("press 256", "useon 3 1 3");
		clickOn("Accept");
		clickOn("Active (1/3)");
		// With the first quest finished, the next Accept takes Slay 5 Endermen, and the X button
		// abandons it.
		assertTrue(clickOn("X").contains("Abandoned: Slay 5 Endermen"));
	}

	static int count(String item) {
		int n = 0;
		// Adds up the stack sizes in every inventory slot holding the item, so stacks split across
		// slots count together.
		for (int i = 0; i < p().m_150109_().m_6643_(); i++)
			if (id(p().m_150109_().m_8020_(i)).equals(item))
				n += p().m_150109_().m_8020_(i).m_41613_();
		return n;
	}

	@Test
	void aPlayersKillAdvancesAMatchingKillQuestOnly() {
		board();
		assertTrue(run("screen").contains("Slay 8 Spiders"));
		clickOn("Accept");
		clickOn("Accept");
		assertTrue(clickOn("Accept").contains("Quest accepted: §fSlay 8 Spiders"));
		run("/summon minecraft:zombie ~ ~ ~3");
		LivingEntity z = newest("minecraft:zombie");
		// The zombie is killed first so that, if its kill advanced the spider quest, Progress
		// would reach 2 after the spider.
		z.m_6469_(p().m_269291_().m_269075_(p()), 100f);
		run("/summon minecraft:spider ~ ~ ~3");
		LivingEntity spider = newest("minecraft:spider");
		spider.m_6469_(p().m_269291_().m_269075_(p()), 100f);
		// The quest tag is read as its text form, so the check below matches the exact field order
		// and values of the stored spider quest.
		String quests = p().getPersistentData().m_128469_("vampire_quests").toString();
		assertTrue(quests.contains("Target:\"minecraft:spider\",TargetName:\"Spiders\",Title:\"Slay 8 Spiders\",RewardItem:\"\",Amount:8,Progress:1"), quests);
		assertFalse(quests.contains("Progress:2"), quests);
	}

	@Test
	void theBoardMovesOnlyForEmeraldsAndCannotBeBroken() {
		board();
		// The first click finds no emeralds and only reports the price.
		assertTrue(clickOn("Move Board").contains("Moving the board costs 32 emeralds."));
		// 32 emeralds exactly cover the price, and useon reopens the board.
		run("/give @s minecraft:emerald 32", "useon 3 1 3");
		assertTrue(clickOn("Move Board").contains("Right-click the top of a block inside the village"));
		// Using the board's own block while choosing a destination cancels the move.
		assertTrue(run("useon 3 1 3").contains("Board move cancelled."));
		assertTrue(run("break 3 1 3").contains("refused"));
	}

	@Test
	void aMovedBoardIsRebuiltOnFreeGroundInsideItsVillageOnly() {
		board();
		run("/place structure minecraft:village_plains 8 0 8", "/give @s minecraft:emerald 32", "useon 3 1 3");
		clickOn("Move Board");
		// The plains village is placed at (8,0,8), and the test expects (-20,0,20) to lie outside
		// it.
		String out = run("useon -20 0 20");
		assertTrue(out.contains("The board has to stay inside the village."), out);
		// A three-block cobblestone strip at y 0 gives the board solid ground; clicking the top of
		// (6,0,6) rebuilds the board one block up at (6,1,6).
		run("/setblock 5 0 6 minecraft:cobblestone", "/setblock 6 0 6 minecraft:cobblestone", "/setblock 7 0 6 minecraft:cobblestone");
		assertTrue(run("useon 6 0 6").contains("Quest Board moved. §6-32 Emeralds"));
		assertInstanceOf(QuestBoardBlock.class, p().m_9236_().m_8055_(new BlockPos(6, 1, 6)).m_60734_());
		assertTrue(p().m_9236_().m_8055_(new BlockPos(3, 1, 3)).m_60795_(), "the old board is gone");
		// All 32 emeralds are spent.
		assertEquals(0, count("minecraft:emerald"));
	}

	@Test
	void aVillageGetsABoardOnFlatGroundNearItsCentreAndNoneWithoutIt() {
		reset();
		run("/place structure minecraft:village_plains 40 0 40", "/place structure minecraft:village_desert -40 0 -40");
		// Cobblestone three deep, 3 wide, two blocks east of the plains village's centre (32, 32).
		for (int z = 31; z <= 33; z++)
			for (int y = -3; y <= 0; y++)
				run("/setblock 34 " + y + " " + z + " minecraft:cobblestone");
		// 100 ticks give the villages time to receive their boards.
		run("tick 100");
		assertInstanceOf(QuestBoardBlock.class, p().m_9236_().m_8055_(new BlockPos(34, 1, 32)).m_60734_());
		// The search covers x and z from -90 to -10 and y from -64 to 2 around the desert village
		// at (-40,0,-40), where no cobblestone was laid.
		for (int x = -90; x <= -10; x++)
			for (int z = -90; z <= -10; z++)
				for (int y = -64; y <= 2; y++)
					assertFalse(p().m_9236_().m_8055_(new BlockPos(x, y, z)).m_60734_() instanceof QuestBoardBlock, "no ground, no board in the desert village");
	}

	@Test
	void questSeasonIsForcedOrAutomaticAndOnlyForOperators() {
		assertTrue(run("/questseason easter").contains("Season forced to: Easter"));
		// A name that matches no season is still accepted and reported as unknown.
		assertTrue(run("/questseason nothing").contains("Season forced to: unknown (no match)"));
		assertTrue(run("/questseason auto").contains("Season set to automatic (real date)."));
		// Nop joins as a second player; its reply shows the command does not exist for it.
		String joined = run("login Nop", "as Nop /questseason halloween", "logout Nop");
		assertTrue(joined.contains("Nop: [chat] Unknown or incomplete command"), joined);
	}

	@Test
	void theVampireMobSurvivesAllButAStakeAndTheSun() {
		reset();
		// Midnight keeps the sun from burning the mob while it is hit.
		run("/time set midnight", "/summon vampire:vampire_entity ~ ~ ~2");
		LivingEntity v = newest("vampire:vampire_entity");
		run("/kill @e[type=vampire:vampire_entity]");
		assertEquals(1.0f, v.m_21223_(), 0.001, "/kill stops at 1 HP");
		// Twenty ticks pass between hits so the mob's hurt cooldown does not swallow the next one.
		run("tick 20");
		v.m_6469_(p().m_269291_().m_269075_(p()), 100f);
		assertTrue(v.m_6084_(), "a bare hand does not kill it");
		// The stake lands in the selected first hotbar slot, so the next hit is made with it in
		// hand.
		run("tick 20", "/give @s vampire:stake");
		v.m_6469_(p().m_269291_().m_269075_(p()), 100f);
		assertFalse(v.m_6084_(), "a stake in hand kills it");
		run("/summon vampire:vampire_entity ~ ~ ~2");
		LivingEntity w = newest("vampire:vampire_entity");
		// Dev stands out of its reach: a bite on Dev would heal it between two burns.
		p().m_6021_(0.5, 1, 80.5);
		// Clear weather at noon for 41 ticks exposes the mob to the sun; health below its maximum
		// shows it burned.
		run("/weather clear", "/time set noon", "tick 41");
		assertTrue(w.m_21223_() < w.m_21233_(), "the sun burns it");
		// Position and time are put back for later tests.
		p().m_6021_(0.5, 1, 0.5);
		run("/time set midnight");
	}

	@Test
	void spiritsCarryOutTheirErrandsAndThenRunTheCallback() {
		reset();
		run("/summon minecraft:villager ~ ~ ~6");
		LivingEntity target = newest("minecraft:villager");
		boolean[] arrived = new boolean[2];
		// Each callback flips its own flag; the loop below ticks until both have fired or 200
		// ticks pass, and the asserts then tell which one did not.
		SpiritEntity s = SpiritEntity.spawnActing(p().m_284548_(), p(), target, false, () -> arrived[0] = true);
		SpiritEntity self = SpiritEntity.spawnActingSelf(p().m_284548_(), p(), 20, () -> arrived[1] = true);
		for (int i = 0; i < 200 && !(arrived[0] && arrived[1]); i++)
			run("tick");
		assertTrue(arrived[0], "the spirit reached its target");
		assertTrue(arrived[1], "the orbit ended");
		// Another 220 ticks give both spirits time to dissipate after their errands.
		run("tick 220");
		assertTrue(s.m_213877_() && self.m_213877_(), "both dissipated");

		// One saved on its way and loaded again, as on a chunk reload, has lost its errand and goes.
		SpiritEntity away = SpiritEntity.spawnActing(p().m_284548_(), p(), target, false, () -> {});
		run("tick");
		// The spirit's state is saved after one tick on its way, then the original is discarded so
		// only the reloaded copy remains in the level.
		CompoundTag saved = away.m_20240_(new CompoundTag());
		away.m_146870_();
		SpiritEntity reloaded = new SpiritEntity((EntityType<SpiritEntity>) VampireModEntities.SPIRIT.get(), p().m_9236_());
		reloaded.load(saved);
		p().m_9236_().m_7967_(reloaded);
		run("tick 20");
		assertTrue(reloaded.m_213877_(), "the reloaded spirit dissipated");
	}

	@Test
	void giveDaggerGivesAChargedRitualDagger() {
		reset();
		// After reset() the inventory is empty, so the dagger is in slot 0.
		assertTrue(run("/vampiremod givedagger").contains("Gave fully-charged dagger to Dev."));
		ItemStack d = p().m_150109_().m_8020_(0);
		assertEquals("vampire:ritual_dagger", id(d));
		assertTrue(d.m_41783_().m_128469_("RitualDagger").m_128471_("witch_blood") && d.m_41783_().m_128469_("RitualDagger").m_128471_("soul_werewolf"));
		assertTrue(run("/vampiremod givedagger Nobody").contains("No player was found"));
		// login, as and logout run the command as a second player Nop, which gets the
		// unknown-command reply.
		assertTrue(run("login Nop", "as Nop /vampiremod givedagger", "logout Nop").contains("Nop: [chat] Unknown or incomplete command"));
	}

	@Test
	void theRitualDaggersTooltipShowsWhichEssencesAreBound() {
		reset();
		run("/give @s vampire:ritual_dagger");
		assertTrue(run("tooltip").contains("No essence has been bound to this dagger."));
		// reset() empties the inventory again so the next tooltip is read from the newly given
		// charged dagger.
		reset();
		run("/vampiremod givedagger");
		assertTrue(run("tooltip").contains("Both essences are bound."));
	}

	@Test
	void theSyringeInjectsTheAugustineStrainOnceAndIsUsedUp() {
		reset();
		run("/give @s vampire:augistinesyringe");
		String out = run("use");
		assertTrue(out.contains("held 100 ticks"), out);
		assertTrue(out.contains("You press the needle into your vein"), out);
		assertTrue(out.contains("The Augustine strain floods your veins."), out);
		assertTrue(p().m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("vampire", "augustine_virus"))));
		// A second use right away passes, so the injection is not repeated while the first is
		// pending.
		assertTrue(run("use").startsWith("use: PASS"), "no second use while pending and cooling down");
		run("tick 33");
		assertEquals(0, count("vampire:augistinesyringe"));
	}

	@Test
	void reclickingTheRitualsTabOpensTheRitualPageAndEscReturns() {
		reset();
		run("/give @s vampire:grimoire", "use");
		assertFalse(clickOn("Rituals").contains("RitualGrimoireImageScreen"), "the first click only selects the tab");
		assertTrue(clickOn("Rituals").contains("screen RitualGrimoireImageScreen \"Grimoire Page\""));
		// press 256 goes back from the ritual page to the grimoire.
		assertTrue(run("press 256").contains("screen GrimoireScreen"));
		// The screen is closed so the next test does not start inside the grimoire.
		host.minecraft().m_91152_(null);
	}
}
