// The host example: plays the part of Forge and Minecraft for the mod. It loads the mod found by
// its META-INF/mods.toml, runs the lifecycle in Forge's order, then reads one line at a time and
// prints what came back. Tests drive it through boot() and run(line).
package host;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class HostExample {
	private static HostExample booted;
	private final List<String> log = new ArrayList<>();
	private final String modId;
	private final Object mod;
	private long ticks;

	private HostExample(String modId, Object mod) {
		this.modId = modId;
		this.mod = mod;
	}

	/** Loads the mod and runs its lifecycle; the mod and the game exist once per process, so a second call returns the same host. */
	public static synchronized HostExample boot() {
		if (booted != null)
			return booted;
		try {
			ClassLoader cl = HostExample.class.getClassLoader();
			URL toml = cl.getResource("META-INF/mods.toml");
			if (toml == null)
				throw new IllegalStateException("No META-INF/mods.toml on the class path: no mod to load");
			String modId = readModId(toml);
			List<Class<?>> classes = new ArrayList<>();
			for (String name : classNames(toml))
				classes.add(Class.forName(name, false, cl));
			IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
			Class<?> modClass = null;
			for (Class<?> c : classes) {
				Mod m = c.getAnnotation(Mod.class);
				if (m != null && m.value().equals(modId))
					modClass = c;
				Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
				if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(Dist.CLIENT))
					sub.bus().bus().get().register(c);
			}
			if (modClass == null)
				throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
			HostExample host = new HostExample(modId, modClass.getConstructor().newInstance());
			host.lifecycle(modBus);
			booted = host;
			return host;
		} catch (ReflectiveOperationException | IOException | URISyntaxException e) {
			throw new IllegalStateException("Could not load the mod: " + e, e);
		}
	}

	private void lifecycle(IEventBus modBus) {
		for (ForgeRegistry<?> registry : ForgeRegistries.all())
			post(modBus, new RegisterEvent(registry));
		post(modBus, new FMLCommonSetupEvent());
		post(modBus, new FMLClientSetupEvent());
	}

	private void post(IEventBus bus, Event event) {
		bus.post(event);
		if (event instanceof ParallelDispatchEvent p)
			p.runEnqueuedWork();
		log.add(event.getClass().getSimpleName());
	}

	/** The lifecycle events the host fired, in order. */
	public List<String> lifecycleLog() {
		return List.copyOf(log);
	}

	/** Runs one input line and returns what came back, one message a line. */
	public String run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "tick":
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				ticks += n;
				return "ticked " + n;
			case "state":
				return "mod " + modId + " (" + mod.getClass().getName() + "), tick " + ticks;
			case "quit":
				return "bye";
			default:
				return "unknown verb: " + w[0];
			}
		} catch (RuntimeException e) {
			return "error: " + e;
		}
	}

	public static void main(String[] args) throws IOException {
		HostExample host = boot();
		System.out.println("booted " + host.modId + ": " + String.join(", ", host.log));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank())
				continue;
			System.out.println("> " + line);
			System.out.println(host.run(line));
			if (line.trim().equals("quit"))
				break;
		}
	}

	private static String readModId(URL toml) throws IOException {
		try (InputStream in = toml.openStream()) {
			Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find())
				throw new IllegalStateException("mods.toml names no modId");
			return m.group(1);
		}
	}

	/** Every class name beside the mods.toml: in its folder tree or its jar. */
	private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
		List<String> names = new ArrayList<>();
		if (toml.getProtocol().equals("jar")) {
			try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					String n = e.nextElement().getName();
					if (n.endsWith(".class") && !n.endsWith("module-info.class"))
						names.add(n.substring(0, n.length() - 6).replace('/', '.'));
				}
			}
		} else {
			Path root = Path.of(toml.toURI()).getParent().getParent();
			try (Stream<Path> s = Files.walk(root)) {
				s.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
					String rel = root.relativize(p).toString();
					names.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
				});
			}
		}
		names.sort(null);
		return names;
	}
}
