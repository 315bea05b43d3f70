/*
 * Defines the tomb as a block whose state adds a SEALED flag, true by default, and which creates a
 * TombTileEntity for each placed tomb.
 */
package net.mcreator.vampire.block;

import net.mcreator.vampire.block.entity.TombTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TombBlock extends Block implements EntityBlock {
	/** A tomb is placed sealed; "sepulchrum apertum" (TombChatHandler) opens it. */
	public static final BooleanProperty SEALED = BooleanProperty.m_61465_("sealed");

	public TombBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(1.5f, 6f).m_60955_());
		// Replaces the inherited default so a new tomb starts sealed; this works only because
		// SEALED is already in f_49792_ through m_7926_.
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(SEALED, true));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		super.m_7926_(builder);
		// Keeps the parent's properties and adds SEALED; without it, setting SEALED on the default
		// state in the constructor would fail.
		builder.m_61104_(SEALED);
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new TombTileEntity(pos, state);
	}
}
