// Stand-in for Minecraft 1.20.1's Blocks: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
	public static final Block f_50016_ = m_50795_("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_()));
	/**
	 * Water and lava are plain blocks here with no fluid, unlike Minecraft, where both are liquid
	 * blocks backed by flowing fluids.
	 */
	public static final Block f_49990_ = m_50795_("water", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_()));
	public static final Block f_49991_ = m_50795_("lava", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_()));
	public static final Block f_50069_ = m_50795_("stone", new Block(BlockBehaviour.Properties.m_284310_()));
	/**
	 * Gravel, glass, snow, ice, the cauldrons, bell, glass pane and dirt path are plain blocks
	 * here, without the subclasses Minecraft gives them; gravel, for one, does not fall.
	 */
	public static final Block f_49994_ = m_50795_("gravel", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50058_ = m_50795_("glass", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50062_ = m_50795_("sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50064_ = m_50795_("cut_sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50106_ = m_50795_("brown_wool", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50109_ = m_50795_("black_wool", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50125_ = m_50795_("snow", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50126_ = m_50795_("ice", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50127_ = m_50795_("snow_block", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50185_ = m_50795_("glass_pane", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50256_ = m_50795_("cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50354_ = m_50795_("packed_ice", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50453_ = m_50795_("bone_block", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50471_ = m_50795_("smooth_sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50652_ = m_50795_("cobblestone", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50680_ = m_50795_("bell", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_152476_ = m_50795_("water_cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_152477_ = m_50795_("lava_cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_152478_ = m_50795_("powder_snow_cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_50081_ = m_50795_("torch", new TorchBlock(BlockBehaviour.Properties.m_284310_().m_60910_(), ParticleTypes.f_123744_));
	public static final Block f_50083_ = m_50795_("fire", new FireBlock(BlockBehaviour.Properties.m_284310_().m_60910_()));
	public static final Block f_152482_ = m_50795_("candle", new CandleBlock(BlockBehaviour.Properties.m_284310_().m_60955_().m_60913_(0.1F, 0.1F)));
	public static final Block f_152481_ = m_50795_("dirt_path", new Block(BlockBehaviour.Properties.m_284310_()));
	public static final Block f_271115_ = m_50795_("cherry_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60913_(0.2F, 0.2F).m_60918_(SoundType.f_56740_).m_60955_()));

	static {
		f_271115_.m_204297_().m_205769_(List.of(BlockTags.f_13035_));
		// As Forge's block tag data: glass and panes in forge:glass / forge:glass_panes.
		f_50058_.m_204297_().m_205769_(List.of(net.minecraftforge.common.Tags.Blocks.GLASS));
		f_50185_.m_204297_().m_205769_(List.of(net.minecraftforge.common.Tags.Blocks.GLASS_PANES));
	}

	private static Block m_50795_(String id, Block block) { return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(id), block); }
}
