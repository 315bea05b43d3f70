// Stand-in for Minecraft 1.20.1's BlockEntityRenderers: the registry of block-entity renderer providers and the step that builds them.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
	private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

	public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
		PROVIDERS.put(type, provider);
	}

	public static Map<BlockEntityType<?>, BlockEntityRenderer<?>> createEntityRenderers(BlockEntityRendererProvider.Context context) {
		Map<BlockEntityType<?>, BlockEntityRenderer<?>> out = new LinkedHashMap<>();
		// A provider's exception escapes unwrapped here; vanilla rethrows it as
		// IllegalStateException naming the type.
		PROVIDERS.forEach((type, provider) -> out.put(type, provider.m_173570_(context)));
		return out;
	}
}
