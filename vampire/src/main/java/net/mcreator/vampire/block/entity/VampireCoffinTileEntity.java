/*
 * Defines the coffin's block entity, tied to VampireModBlockEntities.VAMPIRE_COFFIN, which serves
 * only as GeckoLib's animatable and stores no game data.
 */
package net.mcreator.vampire.block.entity;

import net.mcreator.vampire.init.VampireModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The animatable that VampireCoffinBlockModel and VampireCoffinTileRenderer draw. It has no
 * animation controllers, so the coffin shows its model at rest.
 */
public class VampireCoffinTileEntity extends BlockEntity implements GeoBlockEntity {
	/**
	 * Holds GeckoLib's per-animatable render state; it is built once per block entity and returned
	 * by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public VampireCoffinTileEntity(BlockPos pos, BlockState state) {
		// VAMPIRE_COFFIN must already be registered when a coffin is placed, since get() runs in
		// every construction.
		super(VampireModBlockEntities.VAMPIRE_COFFIN.get(), pos, state);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
