/*
 * Declares the mod's four custom mob effects in a deferred register under the vampire namespace.
 * Each supplier builds its effect only when Forge fires the mob-effect registry event, and until
 * then the RegistryObject fields hold only the id, so calling get() earlier fails. The string ids
 * become the effects' registry paths.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.potion.AugustineVirusMobEffect;
import net.mcreator.vampire.potion.MagicSicknessMobEffect;
import net.mcreator.vampire.potion.ShockedMobEffect;
import net.mcreator.vampire.potion.WerewolfVenomMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModMobEffects {
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "vampire");
	public static final RegistryObject<MobEffect> MAGIC_SICKNESS = REGISTRY.register("magic_sickness", () -> new MagicSicknessMobEffect());
	public static final RegistryObject<MobEffect> SHOCKED = REGISTRY.register("shocked", () -> new ShockedMobEffect());
	public static final RegistryObject<MobEffect> WEREWOLF_VENOM = REGISTRY.register("werewolf_venom", () -> new WerewolfVenomMobEffect());
	public static final RegistryObject<MobEffect> AUGUSTINE_VIRUS = REGISTRY.register("augustine_virus", () -> new AugustineVirusMobEffect());
}
