// Stand-in for Minecraft 1.20.1's BlockTags: only the members this mod calls, plain behaviour.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
	public static final TagKey<Block> f_13090_ = m_203846_("planks");
	public static final TagKey<Block> f_13030_ = m_203846_("stairs");
	public static final TagKey<Block> f_13031_ = m_203846_("slabs");
	public static final TagKey<Block> f_13106_ = m_203846_("logs");
	public static final TagKey<Block> f_13029_ = m_203846_("sand");
	public static final TagKey<Block> f_13035_ = m_203846_("leaves");
	public static final TagKey<Block> f_144274_ = m_203846_("dirt");
	public static final TagKey<Block> f_198156_ = m_203846_("terracotta");

	private static TagKey<Block> m_203846_(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name)); }

	public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }
}
