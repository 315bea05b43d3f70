package net.mcreator.vampire.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.mcreator.vampire.eventhandlers.SpellChatSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The placed Moroccan totem suppresses witch magic within RADIUS blocks. It registers with
 * SpellChatSystem when placed, and again on its first scheduled tick after the world is loaded
 * (the pending tick is saved with the chunk); breaking it removes the suppression.
 */
public class MorrocantotemplacedBlock extends Block {
	public static final int RADIUS = 8;
	private static final int TICK_RATE = 20;
	/** Positions (BlockPos.asLong) registered with SpellChatSystem since the server started, per dimension. */
	private static final Map<ResourceKey<Level>, Set<Long>> REGISTERED_BY_DIMENSION = new HashMap<>();

	public MorrocantotemplacedBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(1.5f, 6f).m_60955_());
	}

	@Override
	public void m_6807_(BlockState blockstate, Level world, BlockPos pos, BlockState oldState, boolean moving) {
		super.m_6807_(blockstate, world, pos, oldState, moving);
		world.m_186460_(pos, this, TICK_RATE);
		if (world instanceof ServerLevel level)
			register(level, pos);
	}

	@Override
	public void m_213897_(BlockState blockstate, ServerLevel world, BlockPos pos, RandomSource random) {
		super.m_213897_(blockstate, world, pos, random);
		if (!registered(world).contains(pos.m_121878_()))
			register(world, pos);
		world.m_186460_(pos, this, TICK_RATE);
	}

	@Override
	public void m_6810_(BlockState blockstate, Level world, BlockPos pos, BlockState newState, boolean moving) {
		if (!blockstate.m_60713_(newState.m_60734_()) && world instanceof ServerLevel level && registered(level).remove(pos.m_121878_()))
			SpellChatSystem.removeTotemSuppression(level, pos);
		super.m_6810_(blockstate, world, pos, newState, moving);
	}

	private static void register(ServerLevel level, BlockPos pos) {
		registered(level).add(pos.m_121878_());
		SpellChatSystem.registerTotemSuppression(level, pos, RADIUS);
	}

	private static Set<Long> registered(Level level) {
		return REGISTERED_BY_DIMENSION.computeIfAbsent(level.m_46472_(), k -> new HashSet<>());
	}
}
