// Stand-in for Minecraft 1.20.1's BlockStateProperties: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
	public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
	public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
}
