package net.mcreator.vampire.eventhandlers;

import net.mcreator.vampire.block.TombBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "sepulchrum apertum": SpellChatSystem checks the speaker and the magic, then calls this to open
 * the sealed tombs around them. It charges only when something opened.
 */
public class TombChatHandler {
	private static final int RADIUS = 8;

	/** Opens every sealed tomb within 8 blocks of the player; true if any opened. */
	public static boolean openNearbyTombs(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos c = player.m_20183_();
		boolean opened = false;
		for (BlockPos pos : BlockPos.m_121940_(c.m_7918_(-RADIUS, -RADIUS, -RADIUS), c.m_7918_(RADIUS, RADIUS, RADIUS))) {
			BlockState state = level.m_8055_(pos);
			if (!(state.m_60734_() instanceof TombBlock) || !state.m_61143_(TombBlock.SEALED) || pos.m_123331_(c) > RADIUS * RADIUS)
				continue;
			level.m_7731_(pos, state.m_61124_(TombBlock.SEALED, false), 3);
			level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 20, 0.4, 0.3, 0.4, 0.02);
			level.m_5594_(null, pos, SoundEvents.f_12445_, SoundSource.BLOCKS, 1.0f, 0.5f);
			opened = true;
		}
		return opened;
	}
}
