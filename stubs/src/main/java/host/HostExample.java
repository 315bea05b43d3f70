// The host example: plays the part of Forge and Minecraft for the mod. It loads the mod found by
// its META-INF/mods.toml, runs the lifecycle in Forge's order, then reads one line at a time and
// prints what came back. Tests drive it through boot() and run(line).
package host;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.LogicalSide;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
	private MinecraftServer server;
	private ServerLevel level;
	private ServerPlayer player;
	private Minecraft minecraft;
	/** Per player: how many system and action-bar messages have been printed. */
	private final Map<ServerPlayer, int[]> seen = new java.util.HashMap<>();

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
			// As vanilla's bootstrap: the vanilla content classes register their entries first.
			for (String c : new String[] { "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents",
					"net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects" })
				Class.forName(c, true, cl);
			URL toml = cl.getResource("META-INF/mods.toml");
			if (toml == null)
				throw new IllegalStateException("No META-INF/mods.toml on the class path: no mod to load");
			String modId = readModId(toml);
			List<Class<?>> classes = new ArrayList<>();
			// Each class beside the mods.toml is loaded, without being initialised, so that its
			// annotations can be read; Forge instead reads them from a scan of the mod file,
			// without loading each class.
			for (String name : classNames(toml))
				classes.add(Class.forName(name, false, cl));
			IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
			Class<?> modClass = null;
			for (Class<?> c : classes) {
				Mod m = c.getAnnotation(Mod.class);
				if (m != null && m.value().equals(modId))
					modClass = c;
				Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
				// A subscriber is registered only when its dist list includes CLIENT, as on a
				// Forge physical client, even though this process also runs the server. A
				// subscriber limited to DEDICATED_SERVER is never registered.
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
		post(modBus, new RegisterCapabilitiesEvent());
		Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
		post(modBus, new EntityAttributeCreationEvent(attributes));
		attributes.forEach(DefaultAttributes::put);
		post(modBus, new FMLCommonSetupEvent());
		minecraft = new Minecraft();
		post(modBus, new RegisterKeyMappingsEvent(minecraft.f_91066_));
		post(modBus, new RegisterParticleProvidersEvent(minecraft.f_91061_));
		GuiOverlayManager.init(modId, e -> post(modBus, e));
		post(modBus, new EntityRenderersEvent.RegisterLayerDefinitions());
		post(modBus, new EntityRenderersEvent.RegisterRenderers());
		minecraft.reloadRenderers();
		post(modBus, new EntityRenderersEvent.AddLayers(minecraft.m_91290_().renderers, minecraft.m_91290_().getSkinMap(), minecraft.m_167973_()));
		post(modBus, new FMLClientSetupEvent());
		Path gameDir = Path.of(System.getProperty("host.gamedir", "run"));
		RegistryAccess registries = new RegistryAccess.ImmutableRegistryAccess();
		// The stand-in keeps no level on disk, so each start makes a new world: what an earlier start
		// saved of its players goes with it.
		try (Stream<Path> old = Files.exists(gameDir.resolve("world")) ? Files.walk(gameDir.resolve("world")) : Stream.empty()) {
			old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server = new MinecraftServer(gameDir.resolve("world"));
		level = new ServerLevel(server, Level.f_46428_, registries);
		server.addLevel(level);
		post(MinecraftForge.EVENT_BUS, new ServerStartingEvent(server));
		post(MinecraftForge.EVENT_BUS, new RegisterCommandsEvent(server.getCommands().getDispatcher()));
		GameProfile profile = new GameProfile(java.util.UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
		player = new ServerPlayer(server, level, profile);
		minecraft.f_91073_ = new ClientLevel(minecraft, Level.f_46428_, registries);
		minecraft.f_91074_ = new LocalPlayer(minecraft, minecraft.f_91073_, profile);
		minecraft.f_91074_.m_20234_(player.m_19879_());
		minecraft.f_91073_.m_104630_(player.m_19879_(), minecraft.f_91074_);
		server.m_6846_().placeNewPlayer(new Connection(true), player);
		log.add("PlayerLoggedInEvent");
	}

	/** One game tick: the server (its levels, then its players), then the client. */
	void tick() {
		server.tickServer(() -> true, () -> {
			for (ServerLevel l : server.m_129785_()) {
				MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, l, () -> true));
				l.m_8793_(() -> true);
				MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, l, () -> true));
			}
			for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_()))
				tickPlayer(p);
		});
		ServerPlayer owner = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
		if (owner != null)
			syncTwin(owner);
		minecraft.tick();
		// As the movement packet tells the server of it: the client's jump input makes its player jump.
		if (owner != null)
			owner.setJumping(minecraft.f_91074_.f_108618_.f_108572_);
		tickPlayer(minecraft.f_91074_);
	}

	/** What vanilla's own packets tell the client of its player: position, health, effects, inventory. */
	private void syncTwin(ServerPlayer player) {
		LocalPlayer twin = minecraft.f_91074_;
		twin.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		twin.setOnGround(player.m_20096_());
		twin.m_21153_(player.m_21223_());
		twin.getActiveEffectsMap().clear();
		for (MobEffectInstance e : player.m_21220_())
			twin.getActiveEffectsMap().put(e.m_19544_(), new MobEffectInstance(e));
		for (int i = 0; i < player.m_150109_().m_6643_(); i++)
			twin.m_150109_().m_6836_(i, player.m_150109_().m_8020_(i).m_41777_());
		twin.m_150109_().f_35977_ = player.m_150109_().f_35977_;
		twin.f_36096_.m_142503_(player.f_36096_.m_142621_().m_41777_());
	}

	private static void tickPlayer(Player p) {
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
		p.m_8119_();
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
	}

	/** The client's player, if it is p's own copy. */
	private LocalPlayer twin(ServerPlayer p) {
		return p.m_20148_().equals(minecraft.f_91074_.m_20148_()) ? minecraft.f_91074_ : null;
	}

	/** The client's player takes the id of its server copy p, as after a respawn or a login. */
	private void refileTwin(ServerPlayer p) {
		minecraft.f_91073_.removeEntity(minecraft.f_91074_.m_19879_());
		minecraft.f_91074_.m_20234_(p.m_19879_());
		minecraft.f_91073_.m_104630_(p.m_19879_(), minecraft.f_91074_);
	}

	/** The player who logged in (the server's copy). */
	public ServerPlayer player() {
		return player;
	}

	public MinecraftServer server() {
		return server;
	}

	public Minecraft minecraft() {
		return minecraft;
	}

	private void post(IEventBus bus, Event event) {
		bus.post(event);
		// Work queued through enqueueWork runs at once, on this thread, right after the post.
		// Forge dispatches these events to mods in parallel and runs the queued work later on the
		// main thread.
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
		StringBuilder out = new StringBuilder();
		try {
			switch (w[0]) {
			case "tick":
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				for (int i = 0; i < n; i++)
					tick();
				out.append("ticked ").append(n).append(", game time ").append(level.m_46467_()).append('\n');
				break;
			case "state":
				out.append(State.describe(player, twin(player)));
				break;
			case "login":
				GameProfile profile = new GameProfile(java.util.UUID.nameUUIDFromBytes(w[1].getBytes(StandardCharsets.UTF_8)), w[1]);
				ServerPlayer joining = new ServerPlayer(server, level, profile);
				server.m_6846_().placeNewPlayer(new Connection(false), joining);
				if (twin(joining) != null) {
					player = joining;
					refileTwin(joining);
				}
				out.append(w[1]).append(" joined the game\n");
				break;
			case "logout":
				ServerPlayer leaving = server.m_6846_().m_11255_(w[1]);
				if (leaving == null)
					throw new IllegalArgumentException("no player " + w[1]);
				server.m_6846_().remove(leaving);
				out.append(w[1]).append(" left the game\n");
				break;
			case "as":
				ServerPlayer self = player;
				player = server.m_6846_().m_11255_(w[1]);
				if (player == null) {
					player = self;
					out.append("no player ").append(w[1]).append('\n');
					break;
				}
				try {
					out.append(run(line.trim().split("\\s+", 3)[2]).replaceAll("(?m)^", w[1] + ": ")).append('\n');
				} finally {
					player = self;
				}
				break;
			case "quit":
				out.append("bye\n");
				break;
			case "use":
				out.append(Verbs.use(this, player));
				break;
			case "useon":
				out.append(Verbs.useOn(player, pos(w)));
				break;
			case "break":
				out.append(Verbs.breakBlock(player, pos(w)));
				break;
			case "interact":
				out.append("interact: ").append(player.m_36157_(Verbs.find(player, w[1]), InteractionHand.MAIN_HAND)).append('\n');
				break;
			case "attack":
				Entity target = Verbs.find(player, w[1]);
				player.m_5706_(target);
				out.append("attacked ").append(target.m_7755_().getString()).append(" #").append(target.m_19879_()).append('\n');
				break;
			case "look":
				out.append(Verbs.look(player, twin(player), w.length == 4 ? Vec3.m_82512_(pos(w)) : Verbs.find(player, w[1]).m_146892_()));
				break;
			case "key":
				out.append(Verbs.key(this, w[1], w.length > 2 ? w[2] : "click"));
				break;
			case "screen":
				out.append(Verbs.screen(minecraft));
				break;
			case "click":
				Verbs.click(minecraft, Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
				tick();
				out.append(Verbs.screen(minecraft));
				break;
			case "scroll":
				Verbs.scroll(minecraft, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
				tick();
				out.append(Verbs.screen(minecraft));
				break;
			case "tooltip":
				out.append(Verbs.tooltip(player));
				break;
			case "type":
				for (char c : line.trim().substring(4).trim().toCharArray())
					if (minecraft.f_91080_ != null)
						minecraft.f_91080_.m_5534_(c, 0);
				out.append(Verbs.screen(minecraft));
				break;
			case "press":
				if (minecraft.f_91080_ != null)
					minecraft.f_91080_.m_7933_(Integer.parseInt(w[1]), 0, 0);
				tick();
				out.append(Verbs.screen(minecraft));
				break;
			case "tabs":
				out.append(Verbs.tabs(modId));
				break;
			case "ids":
				out.append(Verbs.ids(modId));
				break;
			case "inspect":
				out.append(Verbs.inspect(Verbs.find(minecraft, player, w[1])));
				break;
			case "render":
				out.append(w[1].matches("hand|level") ? Verbs.render(minecraft, w[1]) : Verbs.render(minecraft, w.length == 4 ? level.m_7702_(pos(w)) : w[1].equals("me") ? minecraft.f_91074_ : Verbs.find(minecraft, player, w[1])));
				break;
			case "respawn":
				if (player.m_6084_()) {
					out.append("not dead\n");
					break;
				}
				out.append(messages());
				player = server.m_6846_().m_11236_(player, false);
				if (twin(player) != null)
					refileTwin(player);
				seen.remove(player);
				out.append("respawned\n");
				break;
			case "hud":
				out.append(Verbs.hud(minecraft));
				break;
			case "particles":
				out.append(Verbs.particles(minecraft));
				break;
			case "select":
				player.m_150109_().f_35977_ = Integer.parseInt(w[1]);
				if (twin(player) != null)
					minecraft.f_91074_.m_150109_().f_35977_ = player.m_150109_().f_35977_;
				out.append("holding ").append(ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_())).append('\n');
				break;
			case "sneak":
				player.setShiftKeyDown(w[1].equals("on"));
				if (twin(player) != null) {
					minecraft.f_91074_.setShiftKeyDown(w[1].equals("on"));
					minecraft.f_91066_.f_92090_.press(w[1].equals("on"));
				}
				break;
			default:
				player.f_8906_.handleChat(line.trim());
				// Tasks that the chat handler queued on the server run here before the reply is
				// built, not on a separate server thread as in the game.
				server.runAllTasks();
			}
		} catch (RuntimeException e) {
			out.append("error: ").append(e).append('\n');
		}
		return out.append(messages()).toString().stripTrailing();
	}

	private static BlockPos pos(String[] w) {
		return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
	}

	/** What reached the player since the last line: chat and system messages, then the action bar. */
	private String messages() {
		StringBuilder out = new StringBuilder();
		int[] n = seen.computeIfAbsent(player, p -> new int[2]);
		List<Component> sys = player.getSystemMessages();
		for (; n[0] < sys.size(); n[0]++)
			out.append("[chat] ").append(sys.get(n[0]).getString()).append('\n');
		List<Component> bar = player.getActionBarMessages();
		for (; n[1] < bar.size(); n[1]++)
			out.append("[action bar] ").append(bar.get(n[1]).getString()).append('\n');
		return out.toString();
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
