/*
 * Gives the coffin's display item the same animation, geometry and texture locations that the
 * block model returns, so the held item and the placed block are drawn from identical assets. No
 * getter reads its argument.
 */
package net.mcreator.vampire.block.model;

import net.mcreator.vampire.block.display.VampireCoffinDisplayItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VampireCoffinDisplayModel extends GeoModel<VampireCoffinDisplayItem> {
	@Override
	public ResourceLocation getAnimationResource(VampireCoffinDisplayItem animatable) {
		return new ResourceLocation("vampire", "animations/vampire_coffin.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(VampireCoffinDisplayItem animatable) {
		return new ResourceLocation("vampire", "geo/vampire_coffin.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(VampireCoffinDisplayItem entity) {
		return new ResourceLocation("vampire", "textures/block/coffin.png");
	}
}
