// Stand-in for GeckoLib 4's GeoItem: only the members this mod calls, plain behaviour.
package software.bernie.geckolib.animatable;

public interface GeoItem extends SingletonGeoAnimatable {
	String ID_NBT_KEY = "GeckoLibID";

	@Override
	default double getTick(Object itemStack) {
		return System.nanoTime() / 50_000_000.0;
	}
}
