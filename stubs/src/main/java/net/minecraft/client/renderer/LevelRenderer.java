// Stand-in for Minecraft 1.20.1's LevelRenderer: only the members this mod calls; the packed light of a position from the level's sky and block light.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
	public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
		int sky = level.m_45517_(LightLayer.SKY, pos);
		int block = level.m_45517_(LightLayer.BLOCK, pos);
		return sky << 20 | block << 4;
	}
}
