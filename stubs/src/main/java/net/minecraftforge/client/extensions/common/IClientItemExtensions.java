// Stand-in for Forge 47's IClientItemExtensions: only the members this mod calls, plain behaviour.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};

	/** The item's custom renderer; the stand-in has no built-in item renderer, so the default is none. */
	default BlockEntityWithoutLevelRenderer getCustomRenderer() {
		return null;
	}
}
