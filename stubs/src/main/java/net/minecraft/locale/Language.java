// Stand-in for Minecraft 1.20.1's Language: the client's en_us text, read from every
// assets/<namespace>/lang/en_us.json beside a pack.mcmeta on the class path; an unknown key reads as itself.
package net.minecraft.locale;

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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
	private static Language instance;
	private final Map<String, String> table = new HashMap<>();

	/**
	 * This is always the en_us text, whereas the game's client instance follows the language the
	 * player selects.
	 */
	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = new Language();
			try {
				for (Enumeration<URL> packs = Language.class.getClassLoader().getResources("pack.mcmeta"); packs.hasMoreElements();)
					instance.loadPack(packs.nextElement());
			} catch (IOException | URISyntaxException e) {
				throw new IllegalStateException("Could not read the language files", e);
			}
		}
		return instance;
	}

	public String getOrDefault(String key) {
		return table.getOrDefault(key, key);
	}

	private void loadPack(URL mcmeta) throws IOException, URISyntaxException {
		if (mcmeta.getProtocol().equals("jar")) {
			try (JarFile jar = ((JarURLConnection) mcmeta.openConnection()).getJarFile()) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json"))
						read(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8));
				}
			}
			return;
		}
		Path assets = Path.of(mcmeta.toURI()).getParent().resolve("assets");
		if (!Files.isDirectory(assets))
			return;
		try (Stream<Path> namespaces = Files.list(assets)) {
			namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).forEach(f -> {
				try {
					read(Files.newBufferedReader(f, StandardCharsets.UTF_8));
				} catch (IOException ex) {
					throw new UncheckedIOException(ex);
				}
			});
		}
	}

	private void read(Reader reader) throws IOException {
		try (reader) {
			JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
			// Values are stored as written, whereas the game rewrites %d and %f style placeholders
			// to %s when it loads a language file.
			o.entrySet().forEach(en -> table.put(en.getKey(), en.getValue().getAsString()));
		}
	}
}
