/*
 * Drives a server-side player through chat and input commands to check the mod's witch magic. Each
 * test is reset by clean, made a bloodline witch by witch with a chosen level and pool, and then
 * casts spells by chat, grimoire or wand. It then asserts the magic spent, the effects, health and
 * motion of the target or caster, and the text the commands return. All helpers act on the one
 * player from p() and its level, so tests that toggle lasting state (focus, the bloodline
 * advancement) switch it back in finally blocks.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.eventhandlers.SpellChatSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.function.BiConsumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static net.minecraft.world.effect.MobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

/** Chat casting of the basic and phasmatos spells, the rules they rest on, grimoire, wand, HUD. */
class WitchSpellTest extends HostTest {
	static ServerPlayer p() { return host.player(); }

	/**
	 * Level of the host player; every entity search, block edit and game-time read in these tests
	 * goes through it.
	 */
	static ServerLevel lv() { return p().m_284548_(); }

	/**
	 * orElse(null) means a player without the capability yields null, so magic() and the field
	 * writes would throw rather than fail an assertion.
	 */
	static VampireModVariables.PlayerVariables vars(Player sp) { return sp.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null); }

	/**
	 * Costs are measured as the drop from a known start, e.g. a 20-cost spell cast from 9000
	 * leaves 8980.
	 */
	static double magic() { return vars(p()).magic_bar; }

	/** A bloodline witch (granted as a player would) with the level and magic a test needs. */
	static void witch(int level, double magic) {
		// The grant comes first so the player counts as a witch before the capability fields are
		// set.
		run("/advancement grant @s only vampire:bloodline_knowledge");
		VampireModVariables.PlayerVariables v = vars(p());
		v.magic_bar = magic;
		// The max is at least 100 and is raised to the pool when larger, so witch(1, 4) gives 4 of
		// 100 and witch(1, 9000) gives 9000 of 9000.
		v.magic_bar_max = Math.max(magic, 100);
		v.witch_level = level;
		// Fields are written straight into the capability, so this sync follows every batch of
		// writes; the HUD test repeats it after zeroing the max.
		v.syncPlayerVariables(p());
	}

	/** Every test starts with Dev alone at the origin, unhurt, with no effects, no blocks and empty hands. */
	static void clean() {
		// Removes every non-player entity in the same box count searches, so wraps, fire rings and
		// villagers from earlier tests don't change later counts.
		for (Entity e : lv().m_6249_(null, new AABB(-500, -100, -500, 500, 400, 500), e -> !(e instanceof Player)))
			e.m_146870_();
		// Clears every non-air block in a 25 by 11 by 25 box around the origin with flag 3, which
		// covers the totem placed at 3 1 3.
		for (BlockPos bp : BlockPos.m_121940_(new BlockPos(-12, -2, -12), new BlockPos(12, 8, 12)))
			if (!lv().m_8055_(bp).m_60795_()) lv().m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
		// Sneak is released and a tick run before the player is moved, so no crouch from an
		// earlier test carries into this one.
		run("sneak off", "tick");
		// A fixed start at x 0.5 is what the position asserts build on, e.g. a blink ending at
		// 12.5 has moved 12 blocks.
		p().m_6021_(0.5, 1, 0.5);
		p().m_146922_(0);
		p().m_146926_(0);
		p().m_20256_(Vec3.f_82478_);
		// Full health of 20 is the base the health checks subtract from; the spell table lowers it
		// to 10 first.
		p().m_21153_(20);
		p().removeAllEffects();
		p().clearFire();
		p().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
	}

	/**
	 * Runs before every test, including each parameterized spell row.
	 */
	@BeforeEach
	void reset() { clean(); }

	static LivingEntity summon(String type, double x, double y, double z) {
		run("/summon " + type + " " + x + " " + y + " " + z);
		// The entity is found in a one-block box around the spawn point; get(0) throws if nothing
		// spawned there.
		return lv().m_6443_(LivingEntity.class, new AABB(x - .5, y - .5, z - .5, x + .5, y + .5, z + .5), e -> !(e instanceof Player)).get(0);
	}

	/**
	 * Returns -1 when the effect is absent, so an expected 0 means the effect is present at its
	 * lowest amplifier, not missing.
	 */
	static int amp(LivingEntity e, MobEffect m) {
		MobEffectInstance i = e.m_21124_(m);
		return i == null ? -1 : i.m_19564_();
	}

	static long count(String id) {
		// Matches on the registry key string, e.g. "vampire:ice_wrap", across the same box clean
		// empties.
		return lv().m_6249_(null, new AABB(-500, -100, -500, 500, 400, 500), e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals(id)).size();
	}

	static boolean has(String id) {
		// Scans every inventory slot for the item registered under id.
		return IntStream.range(0, p().m_150109_().m_6643_()).anyMatch(i -> p().m_150109_().m_8020_(i).m_41720_() == ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
	}

	/**
	 * Replaces whatever is in the main hand with a single fresh stack of the item.
	 */
	static void hold(String id) { p().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)))); }

	/** A spell, what it costs, and what it must do to the villager it is cast at (or to Dev). */
	record Row(String words, double cost, BiConsumer<String, LivingEntity> check) {
		/**
		 * Parameterized test names show the spell words instead of the whole record.
		 */
		@Override public String toString() { return words; }
	}

	static Stream<Row> basic() {
		// Each check gets the command output and the summoned villager; caster effects are read
		// from p() inside the check.
		return Stream.of(
				new Row("glacies", 20, (o, t) -> { assertEquals(4, amp(t, f_19597_)); assertTrue(count("vampire:ice_wrap") > 0); }),
				new Row("tribum", 25, (o, t) -> { assertEquals(2, amp(t, f_19613_)); assertEquals(0, amp(t, f_19604_)); }),
				new Row("incendia", 18, (o, t) -> { assertTrue(t.getRemainingFireTicks() > 0); assertEquals(15, t.m_21223_(), 0.01); }),
				new Row("somnum", 22, (o, t) -> { assertEquals(4, amp(t, f_19597_)); assertEquals(0, amp(t, f_19610_)); }),
				new Row("motus", 12, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 0.5)),
				new Row("pullum", 14, (o, t) -> assertTrue(t.m_20184_().f_82479_ < 0)),
				new Row("manet", 28, (o, t) -> { assertEquals(1, amp(p(), f_19606_)); assertEquals(2, amp(p(), f_19617_)); }),
				new Row("heal", 20, (o, t) -> { assertEquals(18, p().m_21223_(), 0.01); assertEquals(1, amp(p(), f_19605_)); }),
				new Row("exspiravit", 20, (o, t) -> assertEquals(5, amp(t, f_19597_))),
				new Row("aeris", 30, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 0.5)),
				new Row("repel", 15, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 0.5)),
				new Row("weaken", 18, (o, t) -> assertEquals(3, amp(t, f_19613_))),
				new Row("blind", 15, (o, t) -> assertEquals(0, amp(t, f_19610_))),
				new Row("slow", 12, (o, t) -> assertEquals(2, amp(t, f_19597_))),
				new Row("root", 20, (o, t) -> { assertEquals(5, amp(t, f_19597_)); assertEquals(1, count("vampire:vine_wrap")); }),
				new Row("mortem", 25, (o, t) -> assertEquals(10, t.m_21223_(), 0.01)),
				new Row("sanguinem", 18, (o, t) -> { assertEquals(14, t.m_21223_(), 0.01); assertEquals(13, p().m_21223_(), 0.01); }),
				// Below witch level 3 corruption strikes back at the caster.
				new Row("tenebris", 30, (o, t) -> { assertEquals(1, amp(t, f_19614_)); assertEquals(2, amp(t, f_19613_)); assertTrue(o.contains("Backlash")); }));
	}

	static Stream<Row> phasmatos() {
		// The phasmatos forms cost more and their checks expect stronger amplifiers, e.g. glacies
		// 20 against phasmatos glacies 45.
		return Stream.of(
				new Row("phasmatos glacies", 45, (o, t) -> { assertEquals(5, amp(t, f_19597_)); assertEquals(2, amp(t, f_19613_)); assertEquals(16, t.m_21223_(), 0.01); }),
				new Row("phasmatos tribum", 50, (o, t) -> { assertEquals(3, amp(t, f_19613_)); assertEquals(0, amp(t, f_19604_)); assertEquals(2, amp(t, f_19597_)); }),
				new Row("phasmatos incendia", 55, (o, t) -> { assertEquals(1, count("vampire:fire_ring")); run("tick"); assertTrue(t.getRemainingFireTicks() > 0); }),
				new Row("phasmatos somnum", 48, (o, t) -> { assertEquals(6, amp(t, f_19597_)); assertEquals(0, amp(t, f_19620_)); assertEquals(3, amp(t, f_19613_)); assertEquals(0, amp(t, f_19610_)); }),
				new Row("phasmatos silence", 65, (o, t) -> { assertEquals(2, amp(t, f_19613_)); assertEquals(1, amp(t, f_19597_)); }),
				new Row("phasmatos motus", 38, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 1.5)),
				new Row("phasmatos pullum", 42, (o, t) -> { assertTrue(t.m_20184_().f_82479_ < 0); assertEquals(4, amp(t, f_19597_)); }),
				new Row("phasmatos aeris", 55, (o, t) -> assertTrue(t.m_20184_().f_82480_ >= 1.8)),
				new Row("phasmatos manet", 60, (o, t) -> { assertEquals(3, amp(p(), f_19606_)); assertEquals(3, amp(p(), f_19617_)); assertEquals(0, amp(p(), f_19607_)); }),
				new Row("phasmatos exspiravit", 45, (o, t) -> assertEquals(10, amp(t, f_19597_))),
				new Row("phasmatos root", 40, (o, t) -> { assertEquals(10, amp(t, f_19597_)); assertEquals(1, amp(t, f_19614_)); assertEquals(128, amp(t, f_19603_)); }),
				new Row("phasmatos tenebris", 60, (o, t) -> { assertEquals(2, amp(t, f_19614_)); assertEquals(1, amp(t, f_19615_)); assertEquals(16, t.m_21223_(), 0.01); }),
				new Row("phasmatos sanguinem", 50, (o, t) -> { assertEquals(12, t.m_21223_(), 0.01); assertEquals(14, p().m_21223_(), 0.01); }),
				new Row("phasmatos mortem", 70, (o, t) -> assertFalse(t.m_6084_() && t.m_21223_() > 0)),
				new Row("phasmatos heal", 55, (o, t) -> { assertEquals(20, p().m_21223_(), 0.01); assertEquals(2, amp(p(), f_19605_)); }),
				new Row("phasmatos transire", 60, (o, t) -> assertEquals(40.5, p().m_20185_(), 0.1)),
				new Row("phasmatos weaken", 42, (o, t) -> { assertEquals(4, amp(t, f_19613_)); assertEquals(3, amp(t, f_19599_)); }),
				new Row("phasmatos slow", 40, (o, t) -> { assertEquals(6, amp(t, f_19597_)); assertEquals(1, amp(p(), f_19596_)); }),
				new Row("phasmatos blind", 38, (o, t) -> { assertEquals(1, amp(t, f_19610_)); assertEquals(0, amp(t, f_19604_)); }));
	}

	/** Each spell is cast by chat at a villager 3.5 blocks ahead; it costs what it says and does what it says. */
	@ParameterizedTest
	@MethodSource({ "basic", "phasmatos" })
	void chatSpellCostsAndActs(Row row) {
		// 9000 magic covers the dearest row, phasmatos mortem at 70, and level 1 is enough for
		// every row in both tables.
		witch(1, 9000);
		// Halving health lets caster healing show: heal ends at 18, phasmatos heal at 20, and
		// sanguinem leaves the caster at 13.
		p().m_21153_(10);
		// The villager stands 3.5 blocks along x from the caster at x 0.5.
		LivingEntity t = summon("minecraft:villager", 4, 1, 0.5);
		run("look minecraft:villager");
		String out = run(row.words);
		// The output is the failure message, so a wrong cost shows what the spell printed.
		assertEquals(row.cost, 9000 - magic(), 0.001, out);
		// Checks run straight after the cast without a tick, except phasmatos incendia, whose
		// check ticks once itself.
		row.check.accept(out, t);
	}

	/** The wisps a spell sends reach the client, where they fade in over their first five ticks. */
	@Test
	void silenceWispsReachTheClientAndFadeIn() {
		witch(1, 9000);
		// After five ticks the newest wisp reads age 4, and 0.80 is 4/5 of its fade-in.
		run("silence", "tick 5");
		String out = run("particles");
		assertTrue(out.matches("(?s).*vampire:magic_wisp MagicWispParticle age 4/\\d+, alpha 0.80.*"), out);
	}

	@Test
	void blinkNeedsWitchLevel3() {
		// Level 2 refuses the blink and x stays at the start, 0.5.
		witch(2, 9000);
		run("look 5 2 0");
		assertTrue(run("transire").contains("requires witch level 3"));
		assertEquals(0.5, p().m_20185_(), 0.01);
		witch(3, 9000);
		run("transire");
		// At level 3 the same cast moves the caster from 0.5 to 12.5.
		assertEquals(12.5, p().m_20185_(), 0.1);
	}

	@Test
	void comboLimitIsTwoThenThreeWithLevelOrFocus() {
		witch(1, 9000);
		// One unknown word turns the whole line into ordinary chat, and no magic is spent.
		assertTrue(run("hello glacies").contains("hello glacies"), "an unknown word makes it ordinary chat");
		assertEquals(9000, magic());
		String two = run("fragor echo");
		assertTrue(two.contains("Combo:") && two.contains("BANG") && two.contains("Echo –"), two);
		// The two spells together cost 13 from the 9000 pool.
		assertEquals(13, 9000 - magic(), 0.001);
		assertTrue(run("fragor echo imago").contains("combine at most §42"));
		// Focus is a toggle, so the call in finally switches it off again even if the assertion
		// fails.
		run("focus");
		try {
			// Four words are over the limit in both cases, so the refusal must name 3 once focus
			// is on.
			String four = run("fragor echo imago lux");
			assertTrue(four.contains("combine at most §43"), "with focus the limit named is the one checked: " + four);
		} finally {
			run("focus");
		}
		// Level 3 raises the limit to three without focus.
		witch(3, 9000);
		assertTrue(run("fragor echo imago").contains("Triple Combo"));
	}

	@Test
	void nonWitchAndPoorWitchAreRefused() {
		// A pool of 4 is below echo's cost, so the cast is refused and the pool stays 4.
		witch(1, 4);
		String poor = run("echo");
		assertTrue(poor.contains("Not enough magic") && !poor.contains("Echo –"), poor);
		assertEquals(4, magic(), 0.001);
		// A new witch, so no earlier cast holds the spell's cooldown.
		run("login Wit", "/advancement grant Wit only vampire:bloodline_knowledge");
		// A freshly granted witch starts short of glacies' cost.
		assertTrue(run("as Wit glacies").contains("Not enough magic"));
		// The server's player list gives the capability of the second player, whose pool is set
		// directly.
		vars(host.server().m_6846_().m_11255_("Wit")).magic_bar = 500;
		// The same spell then succeeds, which shows the refused cast left no cooldown; the player
		// logs out in the same run.
		assertTrue(run("as Wit glacies", "logout Wit").contains("Glacies –"), "the refused cast started no cooldown");
		// Revoking leaves the host without lineage; finally re-grants it even if an assertion
		// fails.
		run("/advancement revoke @s only vampire:bloodline_knowledge");
		try {
			vars(p()).magic_bar = 500;
			// One tick is enough for the 500 written below to be zeroed.
			run("tick");
			assertEquals(0, magic(), "a non-witch's magic is forced to 0");
			assertTrue(run("glacies").contains("no witch lineage"));
		} finally {
			run("/advancement grant @s only vampire:bloodline_knowledge");
		}
	}

	@Test
	void magicPoolRollsOnceThenRegenerates() {
		witch(1, 100);
		// A max of 0 makes the next tick roll a new pool between 20 and 2000.
		vars(p()).magic_bar_max = 0;
		String out = run("tick");
		double max = vars(p()).magic_bar_max;
		assertTrue(out.contains("Your innate magic") && max >= 20 && max <= 2000, out);
		vars(p()).magic_bar = 10;
		run("tick 10");
		// 10 ticks at 0.1 take the pool from 10 to 11.
		assertEquals(11, magic(), 0.01, "level 1 regenerates 0.1 a tick");
		assertTrue(run("focus").contains("Focus ON"));
		run("tick 10");
		// 10 more ticks at 0.4 take it from 11 to 15.
		assertEquals(15, magic(), 0.01, "focus regenerates 0.4 a tick");
		assertTrue(run("focus").contains("Focus released"));
	}

	@Test
	void heartRipNeedsLevel10ThenKillsAndGivesTheHeart() {
		// 12000 magic keeps cost out of the way, so only the level can refuse the spell.
		witch(9, 12000);
		LivingEntity t = summon("minecraft:villager", 4, 1, 0.5);
		run("look minecraft:villager");
		assertTrue(run("extrahere cor").contains("requires witch level 10"));
		witch(10, 12000);
		assertTrue(run("extrahere cor").contains("grip closes around"));
		// The grip costs 10000, leaving 2000 of 12000.
		assertEquals(2000, magic(), 0.001);
		// The heart is ripped out only after the grip runs its course; 101 ticks covers it.
		String done = run("tick 101");
		assertTrue(done.contains("you rip the heart"), done);
		assertFalse(t.m_6084_() && t.m_21223_() > 0);
		assertTrue(has("vampire:heart"));
	}

	@Test
	void moroccanTotemSuppressesMagicUntilBroken() {
		witch(1, 9000);
		// Placing the totem zeroes the pool at once.
		assertTrue(run("/setblock 3 1 3 vampire:morrocantotemplaced").contains("your magic is suppressed"));
		assertEquals(0, magic());
		vars(p()).magic_bar = 9000;
		// With the pool refilled, the cast is smothered and nothing is taken.
		assertTrue(run("echo").contains("Totem smothers"));
		assertEquals(9000, magic());
		assertTrue(run("/setblock 3 1 3 minecraft:air").contains("totem's grip fades"));
		assertTrue(run("fragor").contains("BANG"));
	}

	@Test
	void silencedWitchCannotCastUntilItExpires() {
		witch(1, 9000);
		// Silence lasts until 20 ticks past the current game time, so 21 ticks later it has run
		// out.
		SpellChatSystem.blockSilencePlayer(p(), lv().m_46467_() + 20);
		assertTrue(run("imago").contains("silenced"));
		assertEquals(9000, magic());
		run("tick 21");
		assertTrue(run("echo").contains("Echo"));
	}

	@Test
	void grimoireOpensTheBookWithTabsSearchAndEscape() {
		witch(1, 9000);
		hold("vampire:grimoire");
		// Sneaking is on while using the grimoire, and it still opens the book.
		run("sneak on", "use");
		String book = run("screen");
		assertTrue(book.contains("GrimoireScreen") && book.contains("9000 / 9000") && book.contains("Witch Lv.1"), book);
		assertTrue(run("click 252 -24").contains("DOORS & LOCKS"));
		assertTrue(run("press 52").contains("BECOMING A WITCH"), "key 4 turns to the Rituals tab");
		run("click 0 32");
		assertTrue(run("type lecutio").contains("1 spell matching \"lecutio\""));
		// The key is pressed twice before the screen is gone.
		run("press 256", "press 256");
		assertTrue(run("screen").contains("no screen"));
	}

	@Test
	void crouchBindsTheLastSpellToGrimoireAndWandAndRightClickCastsIt() {
		witch(1, 9000);
		hold("vampire:grimoire");
		run("use");
		assertTrue(run("screen").contains("GrimoireScreen"), "nothing bound: right-click opens the book");
		// The book is closed, fragor cast so it is the last spell, and the crouch started.
		run("press 256", "fragor", "sneak on");
		// Crouching for 101 ticks with the grimoire in hand binds the last spell.
		assertTrue(run("tick 101").contains("bound to Grimoire"));
		run("sneak off", "tick");
		assertTrue(run("use").contains("BANG"));
		run("sneak on");
		// Crouching again on a bound grimoire unbinds it rather than rebinding.
		assertTrue(run("tick 101").contains("unbound from Grimoire"));
		run("sneak off", "tick");
		hold("vampire:wand");
		// A fresh wand holds no binding, since the grimoire's was removed and the wand stores its
		// own.
		assertTrue(run("use").contains("No spell is bound"));
		run("sneak on");
		assertTrue(run("tick 101").contains("bound to this Wand"));
		// The wand keeps the binding in its own item tag under BoundSpell.
		assertEquals("misc_fragor", p().m_21205_().m_41783_().m_128461_("BoundSpell"));
		run("sneak off", "tick");
		assertTrue(run("use").contains("BANG"));
	}

	@Test
	void sneakingWithTheWandChargesItFor60Ticks() {
		witch(1, 9000);
		hold("vampire:wand");
		run("sneak on");
		// Using the wand while sneaking holds the charge for 60 ticks.
		assertTrue(run("use").contains("CONSUME, held 60 ticks"));
		assertFalse(p().m_21205_().m_41784_().m_128441_("WandCharging"), "the charge flag is cleared when the use finishes");
	}

	@Test
	void hudShowsTheMagicBarOnlyForAWitch() {
		// Level 4 with 2500 magic should draw the level and the pool shortened to 2.5k.
		witch(4, 2500);
		run("tick");
		String hud = run("hud");
		String bar = hud.substring(hud.indexOf("vampire:magic_bar"));
		assertTrue(bar.contains("✦") && bar.contains(" 4\n") && bar.contains("2.5k"), hud);
		// A max of 0 is treated as no witch pool, so nothing is drawn.
		vars(p()).magic_bar_max = 0;
		vars(p()).syncPlayerVariables(p());
		assertTrue(run("hud").contains("vampire:magic_bar (nothing drawn)"));
		// Restores a usable witch state after the max was zeroed.
		witch(1, 9000);
	}

	@Test
	void siphonAndDisperseAreAnsweredWithoutCasting() {
		witch(1, 9000);
		// Both words get a reply explaining how they are used, and the pool stays at 9000.
		assertTrue(run("siphon").contains("Hold the §e` §7key"));
		assertTrue(run("disperse").contains("Siphoner ability"));
		assertEquals(9000, magic());
	}
}
