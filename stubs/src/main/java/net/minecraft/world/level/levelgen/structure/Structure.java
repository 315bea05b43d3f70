// Stand-in for Minecraft 1.20.1's Structure: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public abstract class Structure {
	// Vanilla's generate, with the world-gen context the stand-in lacks left out: the start this structure makes in the chunk.
	public abstract StructureStart generate(ServerLevel level, ChunkPos chunkPos);
}
