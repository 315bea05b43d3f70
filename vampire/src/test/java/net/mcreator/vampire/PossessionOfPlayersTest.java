/*
 * Drives a host server with several logged-in players through scripted command strings to check
 * Traveler possession between players. A caster who possesses another player steers that body
 * while its owner is blinded, muted and kept from using things. The return words spoken while
 * looking at a possessed body send that body's caster home. Logging out ends a possession. Each
 * test reads possession state through TravelerPossessionSystem.isSoulTravelling and reads placed
 * blocks through blockAt.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.eventhandlers.TravelerPossessionSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Traveler possession with other players online: a player body used by its caster, the
 * victim's lockout, and freeing another caster's body. Each caster casts once (the cooldown is wall-clock).
 */
class PossessionOfPlayersTest extends HostTest {
	/**
	 * These are filled once in players() and shared by every test in the class, so each test reads
	 * the same ServerPlayer objects.
	 */
	static ServerPlayer dev, alt, bob;

	@BeforeAll
	static void players() {
		host.minecraft().m_91152_(null);
		// Alt and Bob must be logged in before the next lines can look them up by name in the
		// server's player list.
		run("login Alt", "login Bob");
		dev = host.player();
		alt = host.server().m_6846_().m_11255_("Alt");
		bob = host.server().m_6846_().m_11255_("Bob");
	}

	static String blockAt(int x, int y, int z) {
		// Returns the registry key of the block at the position as a string, such as
		// "minecraft:air" or "vampire:white_oak_planks", which the assertions compare directly.
		return ForgeRegistries.BLOCKS.getKey(dev.m_9236_().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
	}

	@Test
	void aPossessedPlayerIsLockedOutWhileTheCasterUsesTheirHands() {
		run("/advancement grant @s only vampire:traveler", "/setblock 0 0 4 minecraft:glass", "/setblock 0 0 6 minecraft:glass",
				"/give Alt vampire:white_oak_planks");
		alt.m_6021_(0.5, 1, 4.5); // no /tp in the stand-in
		run("look 0 2 4");
		assertTrue(run("possess").contains("slips into Alt's flesh"));
		try {
			assertTrue(alt.m_21023_(MobEffects.f_19610_) && alt.m_21023_(MobEffects.f_216964_), "the victim is blinded");
			// Alt's plain chat and Alt's attempt at the return words are both issued before one
			// tick. Neither reaches the output, and neither ends Dev's possession.
			String out = run("as Alt hello there", "as Alt redire ad corpus", "tick");
			assertFalse(out.contains("hello there"), out);
			assertTrue(TravelerPossessionSystem.isSoulTravelling(dev), "the victim cannot speak the words");
			// Alt tries to use the glass at 0 0 6, and the block above it must stay air.
			run("as Alt useon 0 0 6");
			assertEquals("minecraft:air", blockAt(0, 1, 6), "the victim's own use is cancelled");
			// The caster's look steers the body; its use key places the body's held planks on the glass ahead.
			run("look 0 0 9", "key key.use");
			assertEquals("vampire:white_oak_planks", blockAt(0, 1, 6));
		} finally {
			run("redire ad corpus");
		}
		assertFalse(alt.m_21023_(MobEffects.f_19610_) || alt.m_21023_(MobEffects.f_216964_), "release lifts the blackout");
	}

	@Test
	void theReturnWordsOverAnotherCastersBodySendThatSoulHome() {
		run("/advancement grant Bob only vampire:traveler", "/summon minecraft:villager 3.5 1 5.5");
		bob.m_6021_(3.5, 1, 0.5);
		assertTrue(run("as Bob look 3 2 5", "as Bob possess").contains("slips into"));
		run("look 0 10 0");
		// Dev looks up at 0 10 0, away from the villager Bob possesses. The words find no body, so
		// Bob is still travelling afterwards.
		assertFalse(run("redire ad corpus").contains("releases its hold"), "no possessed body in sight");
		assertTrue(TravelerPossessionSystem.isSoulTravelling(bob));
		run("look 3 1 5");
		// Looking at 3 1 5 puts the villager Bob possesses in sight, and the words now release
		// him.
		assertTrue(run("redire ad corpus").contains("The bound soul releases its hold and returns to its own body."));
		assertFalse(TravelerPossessionSystem.isSoulTravelling(bob));
		assertNotEquals(GameType.SPECTATOR, bob.f_8941_.m_9290_());
	}

	@Test
	void loggingOutEndsTheCastersPossession() {
		run("login Cas", "/advancement grant Cas only vampire:traveler", "/summon minecraft:villager -9.5 1 3.5");
		ServerPlayer cas = host.server().m_6846_().m_11255_("Cas");
		cas.m_6021_(-9.5, 1, 0.5);
		assertTrue(run("as Cas look -10 2 3", "as Cas possess").contains("slips into"));
		// After the logout and login, the assertion reads the ServerPlayer object captured before
		// the logout.
		run("logout Cas", "login Cas");
		assertFalse(TravelerPossessionSystem.isSoulTravelling(cas));
	}
}
