// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members this mod calls, plain behaviour.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource, Executor {
	private final Path worldDir;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final Commands commands = new Commands();
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final List<Component> console = new ArrayList<>();
	private int tickCount;

	/**
	 * A server whose world files live in worldDir; the host adds its levels. As at a server's start,
	 * it becomes Forge's current server and reads the advancements found on the class path.
	 */
	public MinecraftServer(Path worldDir) {
		this.worldDir = worldDir;
		ServerLifecycleHooks.handleServerAboutToStart(this);
		advancements.loadFromClasspath(Thread.currentThread().getContextClassLoader());
	}

	public void addLevel(ServerLevel level) {
		levels.put(level.m_46472_(), level);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> m_129785_() {
		return levels.values();
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public ServerAdvancementManager m_129889_() {
		return advancements;
	}

	/** The server's command tree, filled by RegisterCommandsEvent. */
	public Commands getCommands() {
		return commands;
	}

	public int m_129921_() {
		return tickCount;
	}

	public Path m_129843_(LevelResource resource) {
		return worldDir.resolve(resource.m_78187_());
	}

	/** A message to the server console: kept for the host to print. */
	@Override
	public void m_213846_(Component message) {
		console.add(message);
	}

	public List<Component> consoleMessages() {
		return console;
	}

	/** Runs the task on the server thread at its next chance: queued until the next tick or runAllTasks. */
	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runAllTasks() {
		for (Runnable r; (r = tasks.poll()) != null;)
			r.run();
	}

	/** One server tick: ServerTickEvent START, queued tasks, the levels and players (tickChildren), ServerTickEvent END. */
	public void tickServer(BooleanSupplier haveTime, Runnable tickChildren) {
		tickCount++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
		runAllTasks();
		tickChildren.run();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
	}
}
