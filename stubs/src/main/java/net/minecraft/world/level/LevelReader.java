// Stand-in for Minecraft 1.20.1's LevelReader: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
	boolean m_5776_();
	int m_6924_(Heightmap.Types type, int x, int z);
	RegistryAccess m_9598_();

	default boolean m_46805_(BlockPos pos) { return true; }
}
