// Stand-in for Minecraft 1.20.1's PlayerAdvancements: only the members this mod calls, plain behaviour.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

/** One player's progress on each advancement (kept by the player list under the player's UUID, so it outlives a respawn). */
public class PlayerAdvancements {
	private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

	public AdvancementProgress m_135996_(Advancement a) {
		return progress.computeIfAbsent(a, x -> new AdvancementProgress(x.getRequirements()));
	}

	public boolean m_135988_(Advancement a, String criterion) {
		return m_135996_(a).grantProgress(criterion);
	}

	public boolean m_135998_(Advancement a, String criterion) {
		return m_135996_(a).revokeProgress(criterion);
	}
}
