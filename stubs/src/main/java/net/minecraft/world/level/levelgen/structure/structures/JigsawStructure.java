// Stand-in for Minecraft 1.20.1's JigsawStructure (villages): only what the stand-in's /place structure needs, plain behaviour.
// No templates exist here, so a generated start has one piece, the start piece (the town centre): a 16x16 footprint,
// 16 high, centred on the start point, which stands as vanilla's at the start chunk's corner on the world surface.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class JigsawStructure extends Structure {
	@Override
	public StructureStart generate(ServerLevel level, ChunkPos chunkPos) {
		int x = chunkPos.f_45578_ << 4, z = chunkPos.f_45579_ << 4;
		int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
		BoundingBox box = new BoundingBox(x - 8, y, z - 8, x + 7, y + 15, z + 7);
		return new StructureStart(this, chunkPos, 0, List.of(new PoolElementStructurePiece(box)), box);
	}
}
