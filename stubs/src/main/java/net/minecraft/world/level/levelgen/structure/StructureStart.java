// Stand-in for Minecraft 1.20.1's StructureStart: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
	private final Structure structure;
	private final ChunkPos chunkPos;
	private final List<StructurePiece> pieces;
	private final BoundingBox box;

	public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces, BoundingBox box) {
		this.structure = structure; this.chunkPos = chunkPos; this.pieces = pieces; this.box = box;
	}

	public Structure m_226861_() { return structure; }
	public ChunkPos m_163625_() { return chunkPos; }
	public List<StructurePiece> m_73602_() { return pieces; }
	/**
	 * Returns the box passed in; Minecraft works it out from the pieces.
	 */
	public BoundingBox m_73601_() { return box; }
	public boolean m_73603_() { return !pieces.isEmpty(); }
}
