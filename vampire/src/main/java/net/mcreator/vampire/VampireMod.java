package net.mcreator.vampire;

import net.mcreator.vampire.init.VampireModBlockEntities;
import net.mcreator.vampire.init.VampireModBlocks;
import net.mcreator.vampire.init.VampireModEntities;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.init.VampireModMobEffects;
import net.mcreator.vampire.init.VampireModParticleTypes;
import net.mcreator.vampire.init.VampireModSounds;
import net.mcreator.vampire.init.VampireModTabs;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge builds this class once when it loads the mod. Each init/ REGISTRY must be attached to the
 * mod event bus here, or none of its entries is ever created.
 */
@Mod("vampire")
public class VampireMod {
	public VampireMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		VampireModBlocks.REGISTRY.register(bus);
		VampireModBlockEntities.REGISTRY.register(bus);
		VampireModItems.REGISTRY.register(bus);
		VampireModEntities.REGISTRY.register(bus);
		VampireModMobEffects.REGISTRY.register(bus);
		VampireModParticleTypes.REGISTRY.register(bus);
		VampireModSounds.REGISTRY.register(bus);
		VampireModTabs.REGISTRY.register(bus);
	}
}
