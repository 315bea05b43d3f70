// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the members this mod calls, plain behaviour (the vanilla blocks, items, sounds and particles named by the stand-in).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
	public static final Registry<Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_);
	public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_);
	public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("sound_event")));
	public static final Registry<ParticleType<?>> f_257034_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("particle_type")));
}
