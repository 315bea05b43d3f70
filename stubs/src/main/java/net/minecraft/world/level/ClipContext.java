// Stand-in for Minecraft 1.20.1's ClipContext: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final ClipContext.Block block;
	private final ClipContext.Fluid fluid;
	private final Entity entity;

	public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) {
		this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
	}

	public Vec3 m_45693_() { return to; }
	public Vec3 m_45702_() { return from; }

	/**
	 * The entity is ignored: every shape uses the empty collision context, and
	 * FALLDAMAGE_RESETTING gives every block its collision shape, unlike the game.
	 */
	public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
		return switch (block) {
			case OUTLINE -> state.m_60651_(level, pos, CollisionContext.m_82749_());
			case VISUAL -> state.m_60771_(level, pos, CollisionContext.m_82749_());
			default -> state.m_60812_(level, pos);
		};
	}

	public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

	public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
