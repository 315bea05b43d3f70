/*
 * Points GeckoLib at the syringe item's animation JSON, geometry JSON and PNG texture, all under
 * the vampire namespace. Each getter ignores the instance passed in, so every syringe renders with
 * the same three assets.
 */
package net.mcreator.vampire.item.model;

import net.mcreator.vampire.item.AugistinesyringeItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AugistinesyringeItemModel extends GeoModel<AugistinesyringeItem> {
	@Override
	public ResourceLocation getAnimationResource(AugistinesyringeItem animatable) {
		return new ResourceLocation("vampire", "animations/augustine_syringe.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(AugistinesyringeItem animatable) {
		return new ResourceLocation("vampire", "geo/augustine_syringe.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(AugistinesyringeItem animatable) {
		return new ResourceLocation("vampire", "textures/item/syringaugistine.png");
	}
}
