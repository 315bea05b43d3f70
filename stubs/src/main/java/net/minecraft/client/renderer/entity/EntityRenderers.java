// Stand-in for Minecraft 1.20.1's EntityRenderers: the registry of renderer providers and the step that builds them.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderers {
	private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
	private static final Map<String, EntityRendererProvider<AbstractClientPlayer>> PLAYER_PROVIDERS = Map.of(
			"default", context -> new PlayerRenderer(context, false),
			"slim", context -> new PlayerRenderer(context, true));

	// As vanilla's: its own renderers first (only the villager's here, which the host draws), then the mods'.
	static {
		register(EntityType.f_20492_, VillagerRenderer::new);
	}

	public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
		PROVIDERS.put(type, provider);
	}

	public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
		// Vanilla builds an immutable map; this one stays mutable.
		Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
		PROVIDERS.forEach((type, provider) -> {
			try {
				out.put(type, provider.m_174009_(context));
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to create model for " + type, e);
			}
		});
		return out;
	}

	public static Map<String, EntityRenderer<? extends Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
		Map<String, EntityRenderer<? extends Player>> out = new LinkedHashMap<>();
		// Unlike vanilla, a failing player provider's exception is not wrapped in
		// IllegalArgumentException naming the model.
		PLAYER_PROVIDERS.forEach((name, provider) -> out.put(name, provider.m_174009_(context)));
		return out;
	}
}
