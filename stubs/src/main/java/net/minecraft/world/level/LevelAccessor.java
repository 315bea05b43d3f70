// Stand-in for Minecraft 1.20.1's LevelAccessor: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public interface LevelAccessor extends EntityGetter, LevelReader, LevelWriter {
	MinecraftServer m_7654_();
	Difficulty m_46791_();
	void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
	void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
	/**
	 * Does nothing here; Minecraft schedules a block tick after the delay.
	 */
	default void m_186460_(BlockPos pos, Block block, int delay) {}
}
