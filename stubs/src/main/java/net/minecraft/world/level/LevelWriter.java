// Stand-in for Minecraft 1.20.1's LevelWriter: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
	boolean m_7731_(BlockPos pos, BlockState state, int flags);
	boolean m_7471_(BlockPos pos, boolean isMoving);
	boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft);

	default boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }
	default boolean m_7967_(Entity entity) { return false; }
}
