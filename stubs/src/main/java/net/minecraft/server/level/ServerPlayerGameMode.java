// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode (with Forge 47's interaction events): only the members this mod calls, plain behaviour.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

/** The player's game mode and what the server does when the player uses an item, uses it on a block, or breaks a block. */
public class ServerPlayerGameMode {
	protected final ServerPlayer player;
	private GameType gameModeForPlayer = GameType.SURVIVAL;

	public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

	public GameType m_9290_() { return gameModeForPlayer; }

	/** Sets the mode and the abilities it gives; false if it was already the mode. */
	public boolean changeGameModeForPlayer(GameType type) {
		if (type == gameModeForPlayer) return false;
		gameModeForPlayer = type;
		var a = player.m_150110_();
		a.f_35937_ = type == GameType.CREATIVE;
		a.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
		a.mayfly = a.invulnerable;
		a.f_35935_ = type == GameType.SPECTATOR || type == GameType.CREATIVE && a.f_35935_;
		a.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
		return true;
	}

	/** Right-click with the item in hand (not on a block): Forge's RightClickItem, then the item's use; a use that keeps going starts item use. */
	public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
		if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
		PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
		if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
		int count = stack.m_41613_();
		InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
		ItemStack result = holder.m_19095_();
		if (result == stack && result.m_41613_() == count && !player.isUsingItem()) return holder.m_19089_();
		if (holder.m_19089_() == InteractionResult.FAIL && !player.isUsingItem()) return holder.m_19089_();
		if (stack != result) player.setItemInHand(hand, result);
		if (result.m_41619_()) player.setItemInHand(hand, ItemStack.f_41583_);
		return holder.m_19089_();
	}

	/** Right-click on a block: Forge's RightClickBlock, then the block's use (unless sneaking with items in hand), then the item's useOn. */
	public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		BlockPos pos = hit.m_82425_();
		BlockState state = level.m_8055_(pos);
		if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
		PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
		if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
		if (event.getUseBlock() != Event.Result.DENY) {
			boolean skipBlock = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
			if (!skipBlock || event.getUseBlock() == Event.Result.ALLOW) {
				InteractionResult r = state.m_60664_(level, player, hand, hit);
				if (r.m_19077_()) return r;
			}
		}
		if (!stack.m_41619_() && event.getUseItem() != Event.Result.DENY && !player.m_36335_().m_41519_(stack.m_41720_()))
			return stack.m_41661_(new UseOnContext(player, hand, hit));
		return InteractionResult.PASS;
	}

	/** A left click that starts breaking a block: Forge's LeftClickBlock first (a cancelled one breaks nothing), then the block breaks at once. */
	public boolean handleBlockBreakAction(BlockPos pos, Direction face) {
		if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START))) return false;
		return destroyBlock(pos);
	}

	/** Breaks a block: Forge's BreakEvent (cancellable), then the block becomes air. */
	public boolean destroyBlock(BlockPos pos) {
		Level level = player.m_9236_();
		BlockState state = level.m_8055_(pos);
		if (state.m_60795_() || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
		if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
		return level.m_7740_(pos, !player.m_7500_(), player, 512);
	}
}
