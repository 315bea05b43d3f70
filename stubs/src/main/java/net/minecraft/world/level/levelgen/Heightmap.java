// Stand-in for Minecraft 1.20.1's Heightmap: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public enum Types {
		WORLD_SURFACE_WG(s -> !s.m_60795_()), WORLD_SURFACE(s -> !s.m_60795_()), OCEAN_FLOOR_WG(Types::blocksMotion), OCEAN_FLOOR(Types::blocksMotion),
		MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()), MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

		private final Predicate<BlockState> isOpaque;

		Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

		public Predicate<BlockState> isOpaque() { return isOpaque; }

		/**
		 * Every non-air block counts here; Minecraft's blocksMotion is false for many non-air
		 * blocks.
		 */
		private static boolean blocksMotion(BlockState s) { return !s.m_60795_(); }
	}
}
