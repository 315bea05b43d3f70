// Stand-in for Minecraft 1.20.1's EntityModelSet: only the members this mod calls; bakes the layer definitions the client registered.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
	private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

	public ModelPart m_171103_(ModelLayerLocation location) {
		LayerDefinition def = roots.get(location);
		if (def == null)
			throw new IllegalArgumentException("No model for layer " + location);
		return def.bakeRoot();
	}

	/** Host side: the layer definitions gathered from EntityRenderersEvent.RegisterLayerDefinitions. */
	public void setRoots(Map<ModelLayerLocation, LayerDefinition> definitions) {
		roots.clear();
		roots.putAll(definitions);
	}
}
