// Stand-in for Minecraft 1.20.1's StructureTags: only the members this mod calls, plain behaviour.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public interface StructureTags {
	TagKey<Structure> f_215889_ = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("village"));
}
