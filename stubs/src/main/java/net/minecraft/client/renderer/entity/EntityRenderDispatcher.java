// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher: only the members this mod calls, plain behaviour (renderers by entity type, player renderers by skin model).
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
	public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
		if (entity instanceof AbstractClientPlayer player) {
			EntityRenderer<? extends Player> r = this.playerRenderers.get(player.m_108564_());
			return (EntityRenderer<? super T>) (r != null ? r : this.playerRenderers.get("default"));
		}
		return (EntityRenderer<? super T>) this.renderers.get(entity.m_6095_());
	}

	/** As on a resource reload: builds every registered renderer with this context. */
	public void reload(EntityRendererProvider.Context context) {
		this.renderers = EntityRenderers.createEntityRenderers(context);
		this.playerRenderers = EntityRenderers.createPlayerRenderers(context);
	}

	public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
		return java.util.Collections.unmodifiableMap(this.playerRenderers);
	}
}
