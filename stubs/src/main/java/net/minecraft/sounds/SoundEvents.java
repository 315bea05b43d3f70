// Stand-in for Minecraft 1.20.1's SoundEvents: only the members this mod calls, plain behaviour.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
	public static final Holder.Reference<SoundEvent> f_11689_ = registerForHolder("ambient.cave");
	public static final SoundEvent f_11702_ = register("entity.blaze.burn");
	public static final SoundEvent f_11703_ = register("entity.blaze.death");
	public static final SoundEvent f_11705_ = register("entity.blaze.shoot");
	public static final SoundEvent f_11708_ = register("block.bone_block.break");
	public static final SoundEvent f_11711_ = register("block.bone_block.place");
	public static final SoundEvent f_11736_ = register("block.beacon.activate");
	public static final SoundEvent f_11739_ = register("block.beacon.power_select");
	public static final SoundEvent f_11746_ = register("block.chain.step");
	public static final SoundEvent f_11772_ = register("block.brewing_stand.brew");
	public static final SoundEvent f_11837_ = register("entity.creeper.primed");
	public static final SoundEvent f_11851_ = register("entity.enderman.stare");
	public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
	public static final SoundEvent f_11857_ = register("entity.ender_pearl.throw");
	public static final SoundEvent f_11862_ = register("entity.evoker.cast_spell");
	public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
	public static final SoundEvent f_11874_ = register("item.firecharge.use");
	public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
	public static final SoundEvent f_11893_ = register("entity.ender_dragon.flap");
	public static final SoundEvent f_11911_ = register("entity.generic.drink");
	public static final SoundEvent f_11913_ = register("entity.generic.explode");
	public static final SoundEvent f_11936_ = register("block.fire.ambient");
	public static final SoundEvent f_11937_ = register("block.fire.extinguish");
	public static final SoundEvent f_11950_ = register("entity.fox.sleep");
	public static final SoundEvent f_11951_ = register("entity.fox.sniff");
	public static final SoundEvent f_11983_ = register("block.glass.break");
	public static final SoundEvent f_11986_ = register("block.glass.place");
	public static final SoundEvent f_11988_ = register("block.grass.break");
	public static final SoundEvent f_12019_ = register("entity.item.pickup");
	public static final SoundEvent f_12057_ = register("entity.iron_golem.attack");
	public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
	public static final SoundEvent f_12230_ = register("entity.phantom.flap");
	public static final SoundEvent f_12275_ = register("entity.player.levelup");
	public static final SoundEvent f_12313_ = register("entity.player.attack.crit");
	public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
	public static final SoundEvent f_12316_ = register("entity.player.attack.strong");
	public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
	public static final SoundEvent f_12320_ = register("entity.player.breath");
	public static final SoundEvent f_12321_ = register("entity.player.burp");
	public static final SoundEvent f_12323_ = register("entity.player.hurt");
	public static final Holder.Reference<SoundEvent> f_12325_ = registerForHolder("ambient.soul_sand_valley.mood");
	public static final SoundEvent f_12346_ = register("item.shield.block");
	public static final SoundEvent f_12363_ = register("entity.ravager.roar");
	public static final SoundEvent f_12404_ = register("particle.soul_escape");
	public static final SoundEvent f_12445_ = register("block.stone.fall");
	public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
	public static final SoundEvent f_12513_ = register("item.totem.use");
	public static final SoundEvent f_12548_ = register("entity.witch.ambient");
	public static final SoundEvent f_12549_ = register("entity.witch.celebrate");
	public static final SoundEvent f_12554_ = register("entity.wither.ambient");
	public static final SoundEvent f_12563_ = register("entity.wither.spawn");
	public static final SoundEvent f_12580_ = register("block.vine.step");
	public static final SoundEvent f_12619_ = register("entity.wolf.growl");
	public static final SoundEvent f_12620_ = register("entity.wolf.howl");
	public static final SoundEvent f_12621_ = register("entity.wolf.hurt");
	public static final SoundEvent f_12622_ = register("entity.wolf.pant");
	public static final SoundEvent f_12623_ = register("entity.wolf.shake");
	public static final SoundEvent f_12635_ = register("block.wood.place");
	public static final SoundEvent f_144203_ = register("block.powder_snow.place");
	public static final SoundEvent f_144238_ = register("block.vine.break");
	public static final SoundEvent f_144241_ = register("block.vine.place");
	public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
	public static final SoundEvent f_215762_ = register("entity.warden.heartbeat");
	public static final SoundEvent f_215769_ = register("entity.warden.roar");
	public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");

	private static SoundEvent register(String id) { return Registry.m_122965_(BuiltInRegistries.f_256894_, new ResourceLocation(id), SoundEvent.m_262824_(new ResourceLocation(id))); }

	private static Holder.Reference<SoundEvent> registerForHolder(String id) { return (Holder.Reference<SoundEvent>) BuiltInRegistries.f_256894_.m_263177_(register(id)); }
}
