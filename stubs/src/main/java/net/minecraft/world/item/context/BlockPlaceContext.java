// Stand-in for Minecraft 1.20.1's BlockPlaceContext: only the members this mod calls, plain behaviour.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
	private final BlockPos relativePos;

	public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) { this(player.m_9236_(), player, hand, stack, hit); }

	public BlockPlaceContext(UseOnContext context) { this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_()); }

	// A replaceable clicked block (air, for one) is replaced in place; otherwise the block goes next to the clicked face.
	protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
		super(level, player, hand, stack, hit);
		boolean replaceClicked = level.m_8055_(hit.m_82425_()).m_247087_();
		this.relativePos = replaceClicked ? hit.m_82425_() : hit.m_82425_().m_5484_(hit.m_82434_(), 1);
	}

	@Override
	public BlockPos m_8083_() { return relativePos; }
}
