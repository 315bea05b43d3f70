// Stand-in for Minecraft 1.20.1's BlockState: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
	public BlockState(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) { super(owner, values); }

	@Override
	protected BlockState m_7160_() { return this; }
}
