// Stand-in for GeckoLib 4's AnimationController: only the members this mod calls, plain behaviour (no keyframes: it keeps the chosen animation and a state).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
	protected final T animatable;
	protected final String name;
	protected final AnimationStateHandler<T> stateHandler;
	protected int transitionLength;
	protected RawAnimation currentRawAnimation;
	protected State animationState = State.STOPPED;
	protected boolean needsAnimationReload;

	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
		this.animatable = animatable;
		this.name = name;
		this.transitionLength = transitionTickTime;
		this.stateHandler = animationHandler;
	}

	public String getName() {
		return name;
	}

	public RawAnimation getCurrentRawAnimation() {
		return currentRawAnimation;
	}

	public State getAnimationState() {
		return animationState;
	}

	public void setAnimation(RawAnimation rawAnimation) {
		if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
			stop();
			return;
		}
		if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
			this.currentRawAnimation = rawAnimation;
			this.animationState = State.RUNNING;
			this.needsAnimationReload = false;
		}
	}

	public void forceAnimationReset() {
		this.needsAnimationReload = true;
	}

	public void stop() {
		this.animationState = State.STOPPED;
	}

	/** Runs the handler once for this frame; STOP stops the controller, as in GeckoLib. */
	protected PlayState handleAnimationState(AnimationState<T> state) {
		return this.stateHandler.handle(state);
	}

	/** Stand-in for GeckoLib's per-frame processing: runs the handler with this controller attached. */
	public PlayState process(AnimationState<T> state) {
		PlayState result = handleAnimationState(state.withController(this));
		if (result == PlayState.STOP)
			stop();
		return result;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}

	public enum State {
		RUNNING, TRANSITIONING, PAUSED, STOPPED
	}
}
