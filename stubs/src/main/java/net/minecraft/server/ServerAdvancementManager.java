// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: only the members this mod calls, plain behaviour.
// Advancements are read from data/<namespace>/advancements/**/*.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
	private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

	public Advancement m_136041_(ResourceLocation id) {
		return advancements.get(id);
	}

	public Collection<Advancement> getAllAdvancements() {
		return advancements.values();
	}

	/** Loads every advancement JSON found under data/ on the class loader's path. */
	public void loadFromClasspath(ClassLoader loader) {
		Map<ResourceLocation, JsonObject> json = new LinkedHashMap<>();
		try {
			for (Enumeration<URL> roots = loader.getResources("data"); roots.hasMoreElements();) {
				URL root = roots.nextElement();
				if (root.getProtocol().equals("file")) {
					Path dir = Paths.get(root.toURI());
					try (Stream<Path> files = Files.walk(dir)) {
						for (Path f : (Iterable<Path>) files::iterator)
							if (Files.isRegularFile(f))
								add(json, dir.relativize(f).toString().replace('\\', '/'), Files.newBufferedReader(f, StandardCharsets.UTF_8));
					}
				} else if (root.getProtocol().equals("jar")) {
					JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
					for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator)
						if (!e.isDirectory() && e.getName().startsWith("data/"))
							add(json, e.getName().substring(5), new InputStreamReader(jar.getInputStream(e), StandardCharsets.UTF_8));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		for (ResourceLocation id : json.keySet())
			build(id, json);
	}

	// path is "<namespace>/advancements/<name>.json"
	private static void add(Map<ResourceLocation, JsonObject> json, String path, Reader reader) throws IOException {
		try (reader) {
			int slash = path.indexOf('/');
			String rest = slash < 0 ? "" : path.substring(slash + 1);
			if (!rest.startsWith("advancements/") || !rest.endsWith(".json"))
				return;
			String name = rest.substring("advancements/".length(), rest.length() - 5);
			json.put(new ResourceLocation(path.substring(0, slash), name), JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	private Advancement build(ResourceLocation id, Map<ResourceLocation, JsonObject> json) {
		Advancement done = advancements.get(id);
		if (done != null || !json.containsKey(id))
			return done;
		JsonObject o = json.get(id);
		// A parent with no JSON gives null and the advancement still loads; Minecraft drops
		// advancements whose parent is missing.
		Advancement parent = o.has("parent") ? build(new ResourceLocation(o.get("parent").getAsString()), json) : null;
		Component title = null;
		if (o.has("display") && o.getAsJsonObject("display").has("title"))
			title = text(o.getAsJsonObject("display").get("title"));
		// An empty or absent criteria object is accepted here; Minecraft rejects an advancement
		// without criteria.
		List<String> criteria = new ArrayList<>(o.has("criteria") ? o.getAsJsonObject("criteria").keySet() : List.of());
		String[][] req;
		// Requirements are taken as written, unchecked; Minecraft rejects names not in criteria or
		// criteria left out of every group.
		if (o.has("requirements")) {
			JsonArray groups = o.getAsJsonArray("requirements");
			req = new String[groups.size()][];
			for (int i = 0; i < req.length; i++) {
				JsonArray g = groups.get(i).getAsJsonArray();
				req[i] = new String[g.size()];
				for (int j = 0; j < req[i].length; j++)
					req[i][j] = g.get(j).getAsString();
			}
		} else {
			req = new String[criteria.size()][];
			for (int i = 0; i < req.length; i++)
				req[i] = new String[] { criteria.get(i) };
		}
		Advancement a = new Advancement(id, parent, title, req);
		advancements.put(id, a);
		return a;
	}

	/**
	 * Reads only a plain string, translate or text; Minecraft parses full chat components,
	 * including arrays, extra and style.
	 */
	private static Component text(JsonElement e) {
		if (e.isJsonPrimitive())
			return Component.m_237113_(e.getAsString());
		JsonObject o = e.getAsJsonObject();
		return o.has("translate") ? Component.m_237115_(o.get("translate").getAsString()) : Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
	}

	/** Adds one advancement made in code. */
	public void add(Advancement a) {
		advancements.put(a.getId(), a);
	}
}
