// Stand-in for Minecraft 1.20.1's Structures (the built-in structure data): only the villages, with vanilla's
// minecraft:village tag (data/minecraft/tags/worldgen/structure/village.json), plain behaviour.
package net.minecraft.data.worldgen;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public class Structures {
	public static void bootstrap(MappedRegistry<Structure> registry) {
		for (String id : new String[] { "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga" }) {
			Structure village = new JigsawStructure();
			registry.register(new ResourceLocation(id), village);
			((Holder.Reference<Structure>) registry.m_263177_(village)).m_205769_(List.of(StructureTags.f_215889_));
		}
	}
}
