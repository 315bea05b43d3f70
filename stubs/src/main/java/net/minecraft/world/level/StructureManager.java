// Stand-in for Minecraft 1.20.1's StructureManager: only the members this mod calls, plain behaviour (no world-gen: starts are
// recorded only by the stand-in's /place structure).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
	private final Map<ChunkPos, List<StructureStart>> starts = new HashMap<>();

	public List<StructureStart> m_220477_(ChunkPos pos, Predicate<Structure> filter) {
		List<StructureStart> out = new ArrayList<>();
		for (StructureStart s : starts.getOrDefault(pos, List.of()))
			if (filter.test(s.m_226861_())) out.add(s);
		return out;
	}

	// As the chunk's structure references: the start is found from every chunk it covers.
	public void addReferenceForStructure(ChunkPos chunk, StructureStart start) {
		starts.computeIfAbsent(chunk, c -> new ArrayList<>()).add(start);
	}
}
