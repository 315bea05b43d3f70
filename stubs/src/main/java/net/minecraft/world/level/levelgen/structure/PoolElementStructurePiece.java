// Stand-in for Minecraft 1.20.1's PoolElementStructurePiece: only what the stand-in's jigsaw structures need, plain behaviour.
package net.minecraft.world.level.levelgen.structure;

public class PoolElementStructurePiece extends StructurePiece {
	public PoolElementStructurePiece(BoundingBox box) { super(box); }
}
