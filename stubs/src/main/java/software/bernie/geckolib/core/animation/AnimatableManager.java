// Stand-in for GeckoLib 4's AnimatableManager: only the members this mod calls, plain behaviour.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
	private final Map<String, AnimationController<T>> animationControllers;

	@SuppressWarnings("unchecked")
	public AnimatableManager(GeoAnimatable animatable) {
		ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
		animatable.registerControllers(registrar);
		Map<String, AnimationController<T>> map = new LinkedHashMap<>();
		for (AnimationController<? extends GeoAnimatable> c : registrar.controllers())
			map.put(c.getName(), (AnimationController<T>) c);
		// This stub makes the controller map unmodifiable. GeckoLib's manager keeps a mutable map,
		// which its addController method adds to.
		this.animationControllers = Collections.unmodifiableMap(map);
	}

	public Map<String, AnimationController<T>> getAnimationControllers() {
		return animationControllers;
	}

	public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
		public ControllerRegistrar add(AnimationController<?>... controllers) {
			Collections.addAll(this.controllers, controllers);
			return this;
		}
	}
}
