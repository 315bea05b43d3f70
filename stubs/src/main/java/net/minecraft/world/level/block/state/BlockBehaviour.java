// Stand-in for Minecraft 1.20.1's BlockBehaviour: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
	protected final boolean f_60443_;
	protected final float f_60444_;
	protected final SoundType f_60446_;
	protected final BlockBehaviour.Properties f_60439_;

	public BlockBehaviour(BlockBehaviour.Properties properties) {
		this.f_60439_ = properties;
		this.f_60443_ = properties.hasCollision;
		this.f_60444_ = properties.explosionResistance;
		this.f_60446_ = properties.soundType;
	}

	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_60443_ ? state.m_60651_(level, pos, ctx) : Shapes.m_83040_(); }
	public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return m_5939_(state, level, pos, ctx); }
	/**
	 * Gives 15 to each state that does not pass skylight down; Minecraft gives the maximum only to
	 * solid-render states, else 1.
	 */
	public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60631_(level, pos) ? 0 : 15; }
	public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
	public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}
	/**
	 * Empty here; Minecraft removes the block entity when a block holding one is replaced by
	 * another block.
	 */
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {}
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
	public abstract Item m_5456_();
	protected abstract Block m_7374_();

	@FunctionalInterface
	public interface StatePredicate {
		boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
	}

	public static class Properties {
		boolean hasCollision = true;
		boolean canOcclude = true;
		boolean noLootTable;
		float destroyTime;
		float explosionResistance;
		SoundType soundType = SoundType.f_56742_;
		/**
		 * Every state conducts redstone by default here; Minecraft's default asks whether the
		 * collision shape is a full block.
		 */
		BlockBehaviour.StatePredicate isRedstoneConductor = (s, l, p) -> true;

		private Properties() {}

		public static BlockBehaviour.Properties m_284310_() { return new BlockBehaviour.Properties(); }

		public BlockBehaviour.Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
		public BlockBehaviour.Properties m_60955_() { canOcclude = false; return this; }
		public BlockBehaviour.Properties m_222994_() { noLootTable = true; return this; }
		public BlockBehaviour.Properties m_60918_(SoundType sound) { soundType = sound; return this; }
		public BlockBehaviour.Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; this.explosionResistance = Math.max(0.0F, resistance); return this; }
		public BlockBehaviour.Properties m_60924_(BlockBehaviour.StatePredicate predicate) { isRedstoneConductor = predicate; return this; }
	}

	public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
		protected BlockStateBase(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) { super(owner, values); }

		protected abstract BlockState m_7160_();

		public Block m_60734_() { return f_61112_; }
		public boolean m_60713_(Block block) { return f_61112_ == block; }
		public boolean m_204336_(TagKey<Block> tag) { return f_61112_.m_204297_().m_203656_(tag); }
		public boolean m_60795_() { return f_61112_ instanceof AirBlock; }
		/**
		 * Only air is replaceable here; Minecraft reads a replaceable flag from block properties,
		 * set by water among others.
		 */
		public boolean m_247087_() { return m_60795_(); }
		public FluidState m_60819_() { return FluidState.EMPTY; }
		public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(m_7160_(), rotation); }
		public BlockState m_60715_(Mirror mirror) { return f_61112_.m_6943_(m_7160_(), mirror); }
		public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5940_(m_7160_(), level, pos, ctx); }
		public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return f_61112_.m_5939_(m_7160_(), level, pos, CollisionContext.m_82749_()); }
		public VoxelShape m_60771_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5909_(m_7160_(), level, pos, ctx); }
		public boolean m_60631_(BlockGetter level, BlockPos pos) { return f_61112_.m_7420_(m_7160_(), level, pos); }
		public int m_60739_(BlockGetter level, BlockPos pos) { return f_61112_.m_7753_(m_7160_(), level, pos); }
		public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(m_7160_(), level, pos); }

		// A face is sturdy when the block's collision shape is the full cube.
		public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
			// The face is ignored; Minecraft checks only that face, so a top slab's upper face is
			// sturdy there but not here.
			List<AABB> boxes = m_60812_(level, pos).m_83299_();
			if (boxes.size() != 1) return false;
			AABB b = boxes.get(0);
			return b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1;
		}

		public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit); }
	}
}
