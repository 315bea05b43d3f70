// Stand-in for Minecraft 1.20.1's BlockItem: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		Item.f_41373_.put(block, this);
	}

	public Block m_40614_() { return block; }

	/**
	 * Vanilla passes the tooltip on to the block's own hover text, but here it always stays empty.
	 */
	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

	// Places the block where the context points, if that cell can be replaced.
	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		BlockPlaceContext pc = new BlockPlaceContext(context);
		Level level = pc.m_43725_();
		BlockPos pos = pc.m_8083_();
		if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
		BlockState state = block.m_5573_(pc);
		if (state == null || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
		Player player = pc.m_43723_();
		// Unlike vanilla, this places the block without a placement sound or game event.
		block.m_6402_(level, pos, state, player, pc.m_43722_());
		if (player == null || !player.m_7500_()) pc.m_43722_().m_41774_(1);
		return InteractionResult.m_19078_(level.f_46443_);
	}
}
