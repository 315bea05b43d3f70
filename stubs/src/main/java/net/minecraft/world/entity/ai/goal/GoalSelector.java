// Stand-in for Minecraft 1.20.1's GoalSelector: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs goals by priority (lower number first). Each tick: running goals that can no longer continue stop; then
 * each idle goal that can be used starts, when none of its flags is held by a running goal of equal or higher
 * priority (a lower-priority holder is stopped); then every running goal ticks.
 */
public class GoalSelector {
	private final List<WrappedGoal> goals = new ArrayList<>();
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

	public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

	public void removeGoal(Goal goal) {
		for (WrappedGoal w : goals) if (w.goal == goal && w.running) stop(w);
		goals.removeIf(w -> w.goal == goal);
	}

	public List<Goal> getRunningGoals() {
		List<Goal> l = new ArrayList<>();
		for (WrappedGoal w : goals) if (w.running) l.add(w.goal);
		return l;
	}

	private void stop(WrappedGoal w) {
		w.running = false;
		w.goal.m_8041_();
		lockedFlags.values().removeIf(x -> x == w);
	}

	public void tick() {
		for (WrappedGoal w : new ArrayList<>(goals))
			if (w.running && !w.goal.m_8045_()) stop(w);
		List<WrappedGoal> sorted = new ArrayList<>(goals);
		sorted.sort((a, b) -> Integer.compare(a.priority, b.priority));
		for (WrappedGoal w : sorted) {
			if (w.running) continue;
			boolean free = true;
			for (Goal.Flag f : w.goal.getFlags()) {
				WrappedGoal holder = lockedFlags.get(f);
				if (holder != null && (holder.priority <= w.priority || !holder.goal.isInterruptable())) free = false;
			}
			if (!free || !w.goal.m_8036_()) continue;
			for (Goal.Flag f : w.goal.getFlags()) {
				WrappedGoal holder = lockedFlags.get(f);
				if (holder != null) stop(holder);
				lockedFlags.put(f, w);
			}
			w.running = true;
			w.goal.m_8056_();
		}
		for (WrappedGoal w : new ArrayList<>(goals))
			if (w.running) w.goal.m_8037_();
	}

	private static final class WrappedGoal {
		final int priority;
		final Goal goal;
		boolean running;

		WrappedGoal(int priority, Goal goal) {
			this.priority = priority;
			this.goal = goal;
		}
	}
}
