// Stand-in for Minecraft 1.20.1's MobEffectInstance: only the members this mod calls, plain behaviour.
package net.minecraft.world.effect;

/** An effect with a duration in ticks (-1 = infinite) and an amplifier (0 = level I). */
public class MobEffectInstance {
	public static final int INFINITE_DURATION = -1;
	private final MobEffect effect;
	private int duration;
	private int amplifier;
	private boolean ambient;
	private boolean visible;
	private boolean showIcon;

	public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
	public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
	public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
	}
	public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }

	public MobEffect m_19544_() { return effect; }
	public int m_19557_() { return duration; }
	public int m_19564_() { return amplifier; }
	public boolean isAmbient() { return ambient; }
	public boolean isVisible() { return visible; }
	public boolean showIcon() { return showIcon; }
	public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

	/** Merges a new application of the same effect as Minecraft does: a higher amplifier or a longer duration wins. Returns whether anything changed. */
	public boolean update(MobEffectInstance other) {
		boolean changed = false;
		if (other.amplifier > amplifier) {
			amplifier = other.amplifier;
			duration = other.duration;
			changed = true;
		} else if (other.amplifier == amplifier && longer(other.duration, duration)) {
			duration = other.duration;
			changed = true;
		}
		if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
			ambient = other.ambient;
			visible = other.visible;
			showIcon = other.showIcon;
			changed = true;
		}
		return changed;
	}

	private static boolean longer(int a, int b) {
		return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b;
	}

	/** Counts one tick down; false once the effect has run out. */
	public boolean tick() {
		if (duration == INFINITE_DURATION) return true;
		if (duration > 0) duration--;
		return duration > 0;
	}

	@Override public String toString() {
		return effect + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
	}
}
