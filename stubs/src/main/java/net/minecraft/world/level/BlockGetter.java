// Stand-in for Minecraft 1.20.1's BlockGetter: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
	BlockEntity m_7702_(BlockPos pos);
	BlockState m_8055_(BlockPos pos);
	FluidState m_6425_(BlockPos pos);

	// Walks the block cells along the ray and tests each block's shape; fluids are not modelled.
	default BlockHitResult m_45547_(ClipContext ctx) {
		Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
		Vec3 d = to.m_82546_(from);
		if (d.m_82556_() < 1.0E-12) return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
		// The ray is sampled eight times per block of length, so a ray that clips a block's corner
		// can pass it by. The game walks every cell.
		int steps = (int) Math.ceil(d.m_82553_() * 8) + 1;
		BlockPos last = null;
		for (int i = 0; i <= steps; i++) {
			Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
			BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
			if (pos.equals(last)) continue;
			last = pos;
			BlockState state = m_8055_(pos);
			if (state.m_60795_()) continue;
			VoxelShape shape = ctx.m_45694_(state, this, pos);
			Vec3 best = null;
			for (AABB box : shape.m_83299_()) {
				Vec3 hit = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82371_(from, to).orElse(null);
				if (hit != null && (best == null || from.m_82557_(hit) < from.m_82557_(best))) best = hit;
			}
			if (best != null) return new BlockHitResult(best, faceOf(best, pos), pos, false);
		}
		Vec3 dn = d.m_82541_();
		Direction face = Math.abs(dn.f_82480_) > Math.max(Math.abs(dn.f_82479_), Math.abs(dn.f_82481_)) ? (dn.f_82480_ > 0 ? Direction.DOWN : Direction.UP)
				: Math.abs(dn.f_82479_) > Math.abs(dn.f_82481_) ? (dn.f_82479_ > 0 ? Direction.WEST : Direction.EAST) : (dn.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH);
		return BlockHitResult.m_82426_(to, face, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
	}

	/**
	 * The face is judged against the full cell, so a hit on a slab's top at height 0.5, 0.1 from
	 * the west side, returns WEST.
	 */
	private static Direction faceOf(Vec3 hit, BlockPos pos) {
		double fx = hit.f_82479_ - pos.m_123341_(), fy = hit.f_82480_ - pos.m_123342_(), fz = hit.f_82481_ - pos.m_123343_();
		double[] dist = {fy, 1 - fy, fz, 1 - fz, fx, 1 - fx};
		Direction[] dirs = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
		int best = 0;
		for (int i = 1; i < 6; i++) if (Math.abs(dist[i]) < Math.abs(dist[best])) best = i;
		return dirs[best];
	}
}
