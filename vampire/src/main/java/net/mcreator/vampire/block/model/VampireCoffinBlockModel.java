/*
 * Supplies GeckoLib with the animation, geometry and texture locations for the coffin block
 * entity, all under the vampire namespace. Each getter ignores its argument and builds a fresh
 * location, so every coffin renders from the same assets.
 */
package net.mcreator.vampire.block.model;

import net.mcreator.vampire.block.entity.VampireCoffinTileEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VampireCoffinBlockModel extends GeoModel<VampireCoffinTileEntity> {
	@Override
	public ResourceLocation getAnimationResource(VampireCoffinTileEntity animatable) {
		return new ResourceLocation("vampire", "animations/vampire_coffin.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(VampireCoffinTileEntity animatable) {
		return new ResourceLocation("vampire", "geo/vampire_coffin.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(VampireCoffinTileEntity animatable) {
		return new ResourceLocation("vampire", "textures/block/coffin.png");
	}
}
