// Stand-in for GeckoLib 4's SingletonGeoAnimatable: one animatable instance shared by every use (items, replaced entities).
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
}
