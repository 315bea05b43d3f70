/*
 * Checks that booting the mod through the test host fires a RegisterEvent first, common setup
 * after the last RegisterEvent, and client setup after common setup. It also checks that the
 * bonecrack sound object is the one the Forge sound registry returns for vampire:bonecrack.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.init.VampireModSounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VampireModTest extends HostTest {
	@Test
	void bootConstructsTheModAndFiresRegistryAndSetupEvents() {
		List<String> log = host.lifecycleLog();
		assertEquals("RegisterEvent", log.get(0));
		assertTrue(log.indexOf("FMLCommonSetupEvent") > log.lastIndexOf("RegisterEvent"));
		assertTrue(log.indexOf("FMLClientSetupEvent") > log.indexOf("FMLCommonSetupEvent"));
		assertSame(VampireModSounds.BONECRACK.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("vampire", "bonecrack")));
	}
}
