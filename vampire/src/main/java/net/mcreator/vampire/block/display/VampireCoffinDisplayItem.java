/*
 * Gives the coffin item a custom item renderer and a GeckoLib cache; Forge calls initializeClient,
 * and the renderer registered there is then reused.
 */
package net.mcreator.vampire.block.display;

import java.util.function.Consumer;

import net.mcreator.vampire.block.renderer.VampireCoffinDisplayItemRenderer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The coffin's item, drawn by VampireCoffinDisplayItemRenderer with the same GeckoLib model as
 * the placed coffin.
 */
public class VampireCoffinDisplayItem extends BlockItem implements GeoItem {
	/**
	 * Created once with the item and returned by getAnimatableInstanceCache, so every stack of
	 * this item uses this same cache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public VampireCoffinDisplayItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);
		// The anonymous extension builds its renderer once, when the extension is created, and
		// getCustomRenderer returns that same object on every call.
		consumer.accept(new IClientItemExtensions() {
			private final BlockEntityWithoutLevelRenderer renderer = new VampireCoffinDisplayItemRenderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}
		});
	}

	/**
	 * With no controllers, the item shows the model without animation, like the placed coffin.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
