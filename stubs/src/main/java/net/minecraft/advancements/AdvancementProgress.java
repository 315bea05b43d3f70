// Stand-in for Minecraft 1.20.1's AdvancementProgress: only the members this mod calls, plain behaviour.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
	private final String[][] requirements;
	private final Map<String, Boolean> criteria = new LinkedHashMap<>();

	/**
	 * Here the progress is built from the requirement groups, with every criterion set not done,
	 * whereas Minecraft's AdvancementProgress is made empty and filled by update, and keeps an
	 * obtained time for each criterion, which this stub does not.
	 */
	public AdvancementProgress(String[][] requirements) {
		this.requirements = requirements;
		for (String[] group : requirements)
			for (String c : group)
				criteria.put(c, false);
	}

	public boolean m_8193_() {
		if (requirements.length == 0)
			return false;
		for (String[] group : requirements) {
			boolean any = false;
			for (String c : group)
				any |= criteria.getOrDefault(c, false);
			if (!any)
				return false;
		}
		return true;
	}

	public boolean grantProgress(String criterion) {
		if (!criteria.containsKey(criterion) || criteria.get(criterion))
			return false;
		criteria.put(criterion, true);
		return true;
	}

	public boolean revokeProgress(String criterion) {
		if (!criteria.getOrDefault(criterion, false))
			return false;
		criteria.put(criterion, false);
		return true;
	}

	private Iterable<String> where(boolean done) {
		List<String> out = new ArrayList<>();
		criteria.forEach((c, d) -> {
			if (d == done)
				out.add(c);
		});
		return out;
	}

	public Iterable<String> m_8219_() {
		return where(false);
	}

	public Iterable<String> m_8220_() {
		return where(true);
	}
}
