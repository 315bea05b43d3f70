// Stand-in for Minecraft 1.20.1's BlockAndTintGetter: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
	int m_45517_(LightLayer layer, BlockPos pos);

	default boolean m_45527_(BlockPos pos) { return m_45517_(LightLayer.SKY, pos) >= 15; }
}
