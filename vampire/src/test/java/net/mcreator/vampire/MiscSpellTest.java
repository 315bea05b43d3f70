/*
 * Casts witch spells by typing their words through HostTest.run and checks the magic paid, the
 * reply text and the effects on blocks, mobs and players, using the helpers of WitchSpellTest
 * (clean, witch, lv, summon, amp, magic, vars). Before each test the world is cleaned, the second
 * player Foe is moved far off, and witch(1, 9000) sets up the host player, whose magic then reads
 * 9000. The utility spells run as one parameterized test over Row records, each arranging the
 * scene, casting, and comparing the drop in magic with its cost. The two-player tests send Foe's
 * lines through its own chat handler and read back what it heard by counting messages before and
 * after.
 */
package net.mcreator.vampire;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static net.mcreator.vampire.WitchSpellTest.*;
import static net.minecraft.world.effect.MobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

/** The utility (misc_*) spells, the lasting ones, nexus, tombs and the spells that need a second player. */
class MiscSpellTest extends HostTest {
	/**
	 * Used only to build crop states: its default state for crescere, which must grow it to age 7,
	 * and the state from m_52289_(5) for putrescere, which must bring it down to 0.
	 */
	static final CropBlock CROP = new CropBlock(BlockBehaviour.Properties.m_284310_());
	static ServerPlayer foe;

	/** A second player, "Foe", logged in as the host logs in Dev; kept far away unless a test brings Foe near. */
	static ServerPlayer foe() {
		// Created once and kept in the static field, so every test in the class shares the same
		// Foe; placeNewPlayer adds it to the server with a fresh Connection.
		if (foe == null) {
			foe = new ServerPlayer(host.server(), lv(), new GameProfile(UUID.nameUUIDFromBytes("Foe".getBytes()), "Foe"));
			host.server().m_6846_().placeNewPlayer(new Connection(true), foe);
		}
		return foe;
	}

	static String foeSays(String line) {
		int[] seen = seen();
		// The line goes to Foe's connection handler and runAllTasks runs what the server queued,
		// so the reply exists before heard() reads it.
		foe.f_8906_.handleChat(line);
		host.server().runAllTasks();
		return heard(seen);
	}

	/**
	 * Counts of Foe's chat and action-bar messages, taken before an action so heard() can return
	 * only what came after.
	 */
	static int[] seen() { return new int[] { foe.getSystemMessages().size(), foe.getActionBarMessages().size() }; }

	/** What Foe was told (chat, then action bar) since seen(). */
	static String heard(int[] seen) {
		// Skips the counted messages in each list, so only new replies come back, chat lines
		// before action-bar lines.
		return Stream.concat(foe.getSystemMessages().stream().skip(seen[0]), foe.getActionBarMessages().stream().skip(seen[1])).map(Component::getString).collect(Collectors.joining("\n"));
	}

	@BeforeEach
	void reset() {
		clean();
		// At (100,1,100) Foe stays outside the spells cast near the origin unless foeWitchNear()
		// brings it close.
		foe().m_6021_(100, 1, 100);
		witch(1, 9000);
	}

	static Block at(int x, int y, int z) { return lv().m_8055_(new BlockPos(x, y, z)).m_60734_(); }

	/** A utility spell, its cost, what to arrange first (the villager 3.5 blocks ahead is looked at), and what it must do. */
	record Row(String words, double cost, Consumer<LivingEntity> prep, BiConsumer<String, LivingEntity> check) {
		/**
		 * The words double as the display name of each parameterized case.
		 */
		@Override public String toString() { return words; }
	}

	/**
	 * Ignores the target and runs the given lines, for rows whose setup is only commands.
	 */
	static Consumer<LivingEntity> lines(String... l) { return t -> run(l); }

	static Stream<Row> misc() {
		Consumer<LivingEntity> none = t -> {};
		// A row's check receives the cast's reply text and the villager; its prep runs after the
		// villager is summoned and looked at, so rows such as vulnera and revelatio can act on
		// that villager and memoria can cast fragor first.
		return Stream.of(
				new Row("lux", 10, lines("/setblock 1 0 0 minecraft:stone"), (o, t) -> assertSame(Blocks.f_50081_, at(1, 1, 0), "a torch needs a block under it")),
				new Row("ignis vivus", 12, lines("/setblock 6 1 0 minecraft:stone", "look 6 1 0"), (o, t) -> assertSame(Blocks.f_50083_, at(5, 1, 0))),
				new Row("folia", 8, lines("/setblock 0 3 0 vampire:white_oak_leaves"), (o, t) -> assertTrue(o.contains("leaves whisper"))),
				new Row("terra mota", 28, none, (o, t) -> { assertEquals(0, amp(t, f_19604_)); assertEquals(0.6, t.m_20184_().f_82480_, 0.01); }),
				new Row("ventus", 15, none, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 1)),
				new Row("movere", 10, none, (o, t) -> assertTrue(t.m_20184_().f_82479_ > 1)),
				new Row("frangere", 12, lines("/setblock 0 1 3 minecraft:glass", "look 0 1 3"), (o, t) -> assertTrue(lv().m_8055_(new BlockPos(0, 1, 3)).m_60795_())),
				new Row("frigus terra", 10, lines("/setblock 0 0 -3 minecraft:water"), (o, t) -> assertSame(Blocks.f_50126_, at(0, 0, -3))),
				new Row("aqua viva", 8, lines("/setblock 0 0 -3 minecraft:ice"), (o, t) -> assertSame(Blocks.f_49990_, at(0, 0, -3))),
				new Row("crescere", 18, t -> lv().m_7731_(new BlockPos(1, 1, 0), CROP.m_49966_(), 3), (o, t) -> assertEquals(7, lv().m_8055_(new BlockPos(1, 1, 0)).m_61143_(CropBlock.f_52244_))),
				new Row("putrescere", 15, t -> lv().m_7731_(new BlockPos(1, 1, 0), CROP.m_52289_(5), 3), (o, t) -> assertEquals(0, lv().m_8055_(new BlockPos(1, 1, 0)).m_61143_(CropBlock.f_52244_))),
				new Row("velum", 25, none, (o, t) -> assertEquals(0, amp(p(), f_19609_))),
				new Row("revelatio", 20, t -> t.m_7292_(new MobEffectInstance(f_19609_, 200)), (o, t) -> assertTrue(o.contains("1 hidden form(s) revealed"))),
				new Row("imago", 12, none, (o, t) -> assertTrue(o.contains("false blast"))),
				new Row("obscura", 22, none, (o, t) -> { assertEquals(0, amp(p(), f_19610_)); assertEquals(0, amp(t, f_19610_)); }),
				new Row("fragor", 8, none, (o, t) -> assertTrue(o.contains("BANG"))),
				new Row("silentium loci", 18, none, (o, t) -> { assertEquals(0, amp(t, f_19610_)); assertEquals(0, amp(t, f_19604_)); }),
				new Row("echo", 5, none, (o, t) -> assertTrue(o.contains("a sound rolls out"))),
				new Row("sensum", 10, none, (o, t) -> assertTrue(o.contains("villager, 3 blocks to the east"), o)),
				new Row("oculus", 12, none, (o, t) -> assertEquals(0, amp(p(), f_19611_))),
				new Row("vulnera", 8, t -> t.m_21153_(5), (o, t) -> assertTrue(o.contains("villager (5/20)"), o)),
				new Row("phasmatos vita", 45, t -> { p().m_21153_(5); p().m_7292_(new MobEffectInstance(f_19614_, 200)); }, (o, t) -> { assertEquals(20, p().m_21223_(), 0.01); assertEquals(-1, amp(p(), f_19614_)); }),
				new Row("memoria", 2, lines("fragor"), (o, t) -> assertTrue(o.contains("your last spell: §5Fragor"), o)),
				new Row("sanguis calor", 15, t -> p().m_7292_(new MobEffectInstance(f_19597_, 200)), (o, t) -> { assertEquals(-1, amp(p(), f_19597_)); assertEquals(0, amp(p(), f_19607_)); assertEquals(0, amp(p(), f_19596_)); }),
				new Row("lecutio", 30, none, (o, t) -> { assertTrue(t.m_21220_().stream().anyMatch(i -> i.m_19544_().toString().contains("Shocked"))); assertTrue(run("render level").matches("drew the level: [1-9]\\d* vertices\\s*"), "the client draws the beam"); }),
				new Row("extrahere sagitta", 10, t -> p().m_21317_(3), (o, t) -> { assertTrue(o.contains("3 arrow(s) torn free")); assertEquals(0, p().m_21234_()); }),
				new Row("saturare", 15, t -> p().m_36324_().m_38705_(5), (o, t) -> assertEquals(20, p().m_36324_().m_38702_())),
				new Row("satietas", 35, t -> p().m_36324_().m_38705_(5), (o, t) -> { assertTrue(o.contains("1 fed")); assertEquals(20, p().m_36324_().m_38702_()); }),
				new Row("purgatio", 25, t -> p().m_7292_(new MobEffectInstance(f_19614_, 200)), (o, t) -> assertEquals(-1, amp(p(), f_19614_))),
				new Row("calor vitae", 20, t -> p().m_21153_(10), (o, t) -> { assertEquals(16, p().m_21223_(), 0.01); assertEquals(0, amp(p(), f_19605_)); }),
				new Row("fulmen saltus", 15, none, (o, t) -> { assertTrue(p().m_20184_().f_82480_ > 0.5); assertEquals(0, amp(p(), f_19591_)); }),
				new Row("tempus lentum", 35, none, (o, t) -> { assertEquals(2, amp(t, f_19597_)); assertEquals(0, amp(p(), f_19596_)); }),
				new Row("sanguinis haustus", 15, t -> hold("minecraft:glass_bottle"), (o, t) -> { assertEquals(16, t.m_21223_(), 0.01); assertTrue(has("vampire:blood_bottle")); }));
	}

	@ParameterizedTest
	@MethodSource("misc")
	void utilitySpellCostsAndActs(Row row) {
		// The villager stands 3.5 blocks east, which sensum reports as "3 blocks to the east".
		LivingEntity t = summon("minecraft:villager", 4, 1, 0.5);
		run("look minecraft:villager");
		row.prep.accept(t);
		// Magic is read after prep, so a prep that casts, such as memoria's fragor, is not charged
		// to the row's spell.
		double before = magic();
		String out = run(row.words);
		// The reply text is the failure message, to show what the spell said.
		assertEquals(row.cost, before - magic(), 0.001, out);
		row.check.accept(out, t);
	}

	@Test
	void doorsOpenCloseAndSeraKeepsOneShut() {
		run("/setblock 2 1 0 vampire:white_oak_fence_gate");
		assertTrue(run("aperire").contains("swings open"));
		assertTrue(lv().m_8055_(new BlockPos(2, 1, 0)).m_61143_(BlockStateProperties.f_61446_));
		assertTrue(run("claudere").contains("swings shut"));
		run("look 2 1 0");
		// sera acts on the gate being looked at and holds it shut.
		assertTrue(run("sera").contains("sealed for 60 seconds"));
		assertTrue(run("aperire").contains("No closed door answers"), "a sealed gate stays shut");
		// The gate is forced open straight in the level, bypassing the spells, so the next tick
		// shows the lock closing it again.
		lv().m_7731_(new BlockPos(2, 1, 0), lv().m_8055_(new BlockPos(2, 1, 0)).m_61124_(BlockStateProperties.f_61446_, true), 3);
		run("tick");
		assertFalse(lv().m_8055_(new BlockPos(2, 1, 0)).m_61143_(BlockStateProperties.f_61446_), "the lock shuts it again each tick");
		assertTrue(run("sera liberum").contains("lock dissolves"));
		assertTrue(run("aperire").contains("swings open"));
	}

	@Test
	void candlesLightAndGoOut() {
		// Candles 2 and 9 blocks away: phasmatos lux, reaching 12, lights both, while tenebrae,
		// reaching 6, snuffs only the near one, which is why the far candle stays lit.
		run("/setblock -2 1 0 minecraft:candle", "/setblock -9 1 0 minecraft:candle");
		assertTrue(run("accendere").contains("flame springs"));
		assertTrue(lv().m_8055_(new BlockPos(-2, 1, 0)).m_61143_(BlockStateProperties.f_61443_));
		run("extinguere");
		assertFalse(lv().m_8055_(new BlockPos(-2, 1, 0)).m_61143_(BlockStateProperties.f_61443_));
		assertTrue(run("phasmatos lux").contains("2 flame(s)"), "phasmatos lux reaches 12 blocks");
		assertTrue(run("tenebrae").contains("1 light(s) snuffed"), "tenebrae reaches 6");
		assertTrue(lv().m_8055_(new BlockPos(-9, 1, 0)).m_61143_(BlockStateProperties.f_61443_));
	}

	@Test
	void weatherSpellsAndTheirCooldown() {
		assertTrue(run("pluvia").contains("storm comes"));
		assertTrue(lv().m_46471_());
		assertTrue(run("sol").contains("clouds part"));
		assertFalse(lv().m_46471_());
		double before = magic();
		// The third weather spell falls within the cooldown started by the earlier casts.
		assertTrue(run("pluvia").isBlank(), "60s cooldown: nothing happens, nothing is paid");
		assertEquals(before, magic());
		assertFalse(lv().m_46471_());
	}

	@Test
	void wardWarnsAndSaltCircleBurnsOnlyHostiles() {
		assertTrue(run("signum").contains("ward is drawn"));
		summon("minecraft:villager", 2, 1, 0.5);
		// The villager summoned 2 blocks off crosses the ward on the next tick.
		assertTrue(run("tick").contains("Your ward was crossed by"));
		assertTrue(run("signum remove").contains("ward is lifted"));
		LivingEntity v = nearestVillager();
		LivingEntity z = summon("minecraft:zombie", 0.5, 1, 3);
		assertTrue(run("circle").contains("Salt Circle"));
		run("tick");
		// Only the hostile zombie catches fire and gets the effect; the villager standing in the
		// circle does not burn.
		assertTrue(z.getRemainingFireTicks() > 0);
		assertEquals(1, amp(z, f_19613_));
		assertEquals(0, v.getRemainingFireTicks());
		assertTrue(run("circle remove").contains("circle is broken"));
		assertTrue(run("circle remove").contains("no circle"));
	}

	static LivingEntity nearestVillager() {
		// Living entities within 8 blocks of the host player, leaving out both players; get(0)
		// throws if none is there.
		return lv().m_6443_(LivingEntity.class, p().m_20191_().m_82400_(8), e -> e != p() && e != foe).get(0);
	}

	@Test
	void tranceHoldsUntilWake() {
		run("somnus", "tick");
		assertEquals(3, amp(p(), f_19597_));
		assertEquals(0, amp(p(), f_19610_));
		// The trance holds until expergiscere; its effects are gone one tick later, and a second
		// wake finds no trance.
		assertTrue(run("expergiscere").contains("you wake"));
		run("tick");
		assertEquals(-1, amp(p(), f_19597_));
		assertTrue(run("expergiscere").contains("not in a trance"));
	}

	@Test
	void nexusPassesHalfTheDamageUntilSeveredOrFaded() {
		assertTrue(run("nexus").contains("No living thing"));
		// 9000 - 40 = 8960: the cost is charged even though no target was found.
		assertEquals(8960, magic(), 0.001, "40 magic is paid even when nothing is bound");
		LivingEntity v = summon("minecraft:villager", 3, 1, 0.5);
		assertTrue(run("nexus").contains("bound to"));
		// 8 damage to the host player lands as 4 on each, so both go from 20 to 16.
		p().m_6469_(p().m_269291_().m_269425_(), 8);
		assertEquals(16, p().m_21223_(), 0.01);
		assertEquals(16, v.m_21223_(), 0.01);
		assertTrue(run("nexus remove").contains("sever the nexus"));
		// Twenty ticks let the hurt cooldown pass so the next hit counts.
		run("tick 20");
		p().m_6469_(p().m_269291_().m_269425_(), 4);
		assertEquals(16, v.m_21223_(), 0.01);
		run("nexus");
		// The nexus lasts 400 ticks, so 401 ticks outlast it.
		assertTrue(run("tick 401").contains("nexus fades"));
	}

	@Test
	void tombPhraseOpensSealedTombsNearbyForMagic() {
		assertTrue(run("sepulchrum apertum").contains("No sealed tomb"));
		// No tomb in range, so the 300 magic is not taken.
		assertEquals(9000, magic(), "nothing opened, nothing paid");
		run("/setblock 3 1 0 vampire:tomb", "/setblock 12 1 0 vampire:tomb");
		assertTrue(run("sepulchrum apertum").contains("groans open"));
		// 9000 - 300 = 8700; only the tomb 3 blocks off opened, the one at 12 lies beyond the
		// 8-block reach.
		assertEquals(8700, magic(), 0.001);
		assertFalse(lv().m_8055_(new BlockPos(3, 1, 0)).m_61143_(net.mcreator.vampire.block.TombBlock.SEALED));
		assertTrue(lv().m_8055_(new BlockPos(12, 1, 0)).m_61143_(net.mcreator.vampire.block.TombBlock.SEALED), "beyond 8 blocks");
		// 299 is one short of the 300 cost, so the fresh sealed tomb placed next must stay shut.
		vars(p()).magic_bar = 299;
		run("/setblock 3 1 0 minecraft:air", "/setblock 3 1 0 vampire:tomb");
		run("sepulchrum apertum");
		assertTrue(lv().m_8055_(new BlockPos(3, 1, 0)).m_61143_(net.mcreator.vampire.block.TombBlock.SEALED), "too little magic");
	}

	/** Foe: a witch with 500 magic standing 3 blocks from Dev. */
	static void foeWitchNear() {
		// Foe gets the same advancement ContentTest grants to start a witch's magic cap, then its
		// bar is set to 500 of 500.
		run("/advancement grant Foe only vampire:bloodline_knowledge");
		vars(foe).magic_bar = 500;
		vars(foe).magic_bar_max = 500;
		foe.m_6021_(3.5, 1, 0.5);
	}

	@Test
	void silenceTakesANearbyWitchsMagicUntilItExpires() {
		foeWitchNear();
		assertTrue(run("locatio").contains("No player in your sight"));
		// (3,2,0) is Foe's upper body, standing at (3.5,1,0.5).
		run("look 3 2 0");
		assertTrue(run("locatio").contains("Foe stands at 3, 1, 0"));
		run("silence");
		assertEquals(0, vars(foe).magic_bar);
		String said = foeSays("fragor");
		assertTrue(said.contains("silenced"), said);
		run("tick 401");
		// After 401 ticks the silence has ended and Foe's magic is back to 500, within 1.
		assertEquals(500, vars(foe).magic_bar, 1);
	}

	@Test
	void heartRipVictimIsToldToCastMotusAndMotusBreaksTheGrip() {
		foeWitchNear();
		// The host player is set up again, with 12000 magic, before casting heart rip.
		witch(10, 12000);
		run("look 3 2 0");
		int[] seen = seen();
		assertTrue(run("heart rip").contains("grip closes around"));
		run("tick 20");
		// Strips the two-character formatting codes so the text is matched as plain words.
		String told = heard(seen).replaceAll("§.", "");
		assertTrue(told.contains("Cast motus to break their grip") && told.contains("cast motus to break free"), told);
		assertTrue(foeSays("motus").contains("Your Motus shatters Dev's grip"));
		// The host player's next tick reports that Foe's Motus tore the grip away.
		assertTrue(run("tick").contains("Foe's Motus tears your grasp away"));
		run("tick 100");
		// After 100 more ticks Foe is still alive and no heart item reached the host player.
		assertTrue(foe.m_6084_() && foe.m_21223_() > 0);
		assertFalse(has("vampire:heart"));
	}
}
