/*
 * Registers two sound events in the vampire namespace through a deferred register. Each supplier
 * builds its SoundEvent from a ResourceLocation identical to its registry id, so the event's
 * location and its registry name are the same key, and changing one without the other splits them.
 */
package net.mcreator.vampire.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "vampire");
	public static final RegistryObject<SoundEvent> BONECRACK = REGISTRY.register("bonecrack",
			() -> SoundEvent.m_262824_(new ResourceLocation("vampire", "bonecrack")));
	public static final RegistryObject<SoundEvent> TRIBRID_SCREAM = REGISTRY.register("tribrid_scream",
			() -> SoundEvent.m_262824_(new ResourceLocation("vampire", "tribrid_scream")));
}
