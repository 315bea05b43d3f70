// Stand-in for GeckoLib 4's GeoBlockEntity: only the members this mod calls, plain behaviour.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoBlockEntity extends GeoAnimatable {
	@Override
	default double getTick(Object blockEntity) {
		return System.nanoTime() / 50_000_000.0;
	}
}
