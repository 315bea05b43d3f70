// Stand-in for Minecraft 1.20.1's TextureAtlasSprite: a named sprite with no pixels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final ResourceLocation name;

	public TextureAtlasSprite(ResourceLocation name) {
		this.name = name;
	}

	/** The sprite's name (stand-in helper). */
	public ResourceLocation name() {
		return name;
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
