// Stand-in for Minecraft 1.20.1's GameRules: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
	private static final Map<GameRules.Key<?>, Boolean> BOOLEAN_DEFAULTS = new LinkedHashMap<>();
	public static final GameRules.Key<GameRules.BooleanValue> f_46133_ = bool("keepInventory", false);
	public static final GameRules.Key<GameRules.BooleanValue> f_46140_ = bool("doDaylightCycle", true);
	public static final GameRules.Key<GameRules.BooleanValue> f_46150_ = bool("doWeatherCycle", true);
	public static final GameRules.Key<GameRules.BooleanValue> RULE_NATURAL_REGENERATION = bool("naturalRegeneration", true);

	private final Map<GameRules.Key<?>, GameRules.Value<?>> rules = new HashMap<>();

	private static GameRules.Key<GameRules.BooleanValue> bool(String id, boolean def) {
		GameRules.Key<GameRules.BooleanValue> key = new GameRules.Key<>(id);
		BOOLEAN_DEFAULTS.put(key, def);
		return key;
	}

	/** Every boolean rule, for the /gamerule command. */
	public static java.util.Set<GameRules.Key<?>> booleanKeys() { return BOOLEAN_DEFAULTS.keySet(); }

	public GameRules() {
		BOOLEAN_DEFAULTS.forEach((k, v) -> rules.put(k, new BooleanValue(v)));
	}

	@SuppressWarnings("unchecked")
	public <T extends GameRules.Value<T>> T m_46170_(GameRules.Key<T> key) { return (T) rules.get(key); }

	public boolean m_46207_(GameRules.Key<GameRules.BooleanValue> key) { return m_46170_(key).m_46223_(); }

	public static final class Key<T extends GameRules.Value<T>> {
		private final String id;

		public Key(String id) { this.id = id; }

		public String m_46328_() { return id; }

		@Override
		public String toString() { return id; }
	}

	public abstract static class Value<T extends GameRules.Value<T>> {
		@Override
		public abstract String toString();
	}

	public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
		private boolean value;

		public BooleanValue(boolean value) { this.value = value; }

		public boolean m_46223_() { return value; }
		/**
		 * Only stores the value. The game's setter also runs the rule's change callback, so
		 * nothing reacts to the change here.
		 */
		public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }

		@Override
		public String toString() { return Boolean.toString(value); }
	}
}
