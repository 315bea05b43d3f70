// Stand-in for GeckoLib 4's RawAnimation: only the members this mod calls, plain behaviour (a list of named stages).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RawAnimation {
	private final List<Stage> animationList = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animationName) {
		animationList.add(new Stage(animationName, false));
		return this;
	}

	public RawAnimation thenLoop(String animationName) {
		animationList.add(new Stage(animationName, true));
		return this;
	}

	public List<Stage> getAnimationStages() {
		return animationList;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RawAnimation r && r.animationList.equals(animationList);
	}

	@Override
	public int hashCode() {
		return Objects.hash(animationList);
	}

	@Override
	public String toString() {
		return animationList.toString();
	}

	/** One stage: an animation name and whether it loops. */
	public record Stage(String animationName, boolean loop) {
	}
}
