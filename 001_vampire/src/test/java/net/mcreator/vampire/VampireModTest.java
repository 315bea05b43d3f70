package net.mcreator.vampire;

import host.HostExample;
import net.mcreator.vampire.init.VampireModSounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class VampireModTest {
	@Test
	void bootConstructsTheModAndFiresRegistryAndSetupEvents() {
		HostExample host = HostExample.boot();
		List<String> log = host.lifecycleLog();
		assertEquals(List.of("FMLCommonSetupEvent", "FMLClientSetupEvent"), log.subList(log.size() - 2, log.size()));
		assertSame(VampireModSounds.BONECRACK.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("vampire", "bonecrack")));
	}
}
