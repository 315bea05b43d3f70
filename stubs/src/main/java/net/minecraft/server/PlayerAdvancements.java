// Stand-in for Minecraft 1.20.1's PlayerAdvancements: only the members this mod calls, plain behaviour.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's progress on each advancement, kept by the player list under the player's UUID while
 * it plays (so it outlives a respawn), read from and saved to its advancements/<uuid>.json.
 */
public class PlayerAdvancements {
	private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

	/** The progress saved in file, as {"id": {"criteria": {"criterion": "date"}, "done": true}}. */
	public PlayerAdvancements(File file, ServerAdvancementManager manager) {
		if (!file.exists())
			return;
		try {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject().entrySet()) {
				Advancement a = manager.m_136041_(new ResourceLocation(e.getKey()));
				if (a != null)
					for (String criterion : e.getValue().getAsJsonObject().getAsJsonObject("criteria").keySet())
						m_135988_(a, criterion);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) throws IOException {
		JsonObject json = new JsonObject();
		progress.forEach((a, p) -> {
			JsonObject criteria = new JsonObject();
			p.m_8220_().forEach(c -> criteria.addProperty(c, ZonedDateTime.now().toString()));
			if (criteria.size() > 0) {
				JsonObject entry = new JsonObject();
				entry.add("criteria", criteria);
				entry.addProperty("done", p.m_8193_());
				json.add(a.getId().toString(), entry);
			}
		});
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), json.toString(), StandardCharsets.UTF_8);
	}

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
