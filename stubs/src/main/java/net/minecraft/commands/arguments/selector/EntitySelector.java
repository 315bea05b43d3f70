// Stand-in for Minecraft 1.20.1's EntitySelector: only the members this mod calls, plain behaviour.
// Reads @s, @p, @a, @r, @e (with type=, name= and limit= options), a player name or a UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
	private final char kind; // s, p, a, r, e, or 'n' for a name/UUID
	private final String name;
	private final ResourceLocation type;
	private final int limit;

	private EntitySelector(char kind, String name, ResourceLocation type, int limit) {
		this.kind = kind;
		this.name = name;
		this.type = type;
		this.limit = limit;
	}

	public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		if (!reader.canRead() || reader.peek() != '@') {
			String n = reader.readWord();
			if (n.isEmpty())
				throw new CommandSyntaxException("Expected an entity", reader.getString(), start);
			return new EntitySelector('n', n, null, 1);
		}
		reader.skip();
		if (!reader.canRead() || "spare".indexOf(reader.peek()) < 0)
			throw new CommandSyntaxException("Unknown selector type", reader.getString(), reader.getCursor());
		char kind = reader.peek();
		reader.skip();
		String name = null;
		ResourceLocation type = null;
		int limit = kind == 'p' || kind == 'r' || kind == 's' ? 1 : Integer.MAX_VALUE;
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			while (reader.canRead() && reader.peek() != ']') {
				String key = reader.readUnquotedString();
				if (!reader.canRead() || reader.peek() != '=')
					throw new CommandSyntaxException("Expected value for option '" + key + "'", reader.getString(), reader.getCursor());
				reader.skip();
				int vs = reader.getCursor();
				// The value is the raw text up to the next comma or ], quotes and spaces included;
				// vanilla skips whitespace around options and reads name= as a possibly quoted
				// string.
				while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']')
					reader.skip();
				String value = reader.getString().substring(vs, reader.getCursor());
				// A repeated option overwrites the earlier value here; vanilla rejects a second
				// type=, name= or limit= as not applicable.
				switch (key) {
					case "type" -> type = new ResourceLocation(value);
					case "name" -> name = value;
					// Any integer is taken here, where vanilla refuses a limit below 1.
					case "limit" -> limit = Integer.parseInt(value);
					default -> throw new CommandSyntaxException("Unknown option '" + key + "'", reader.getString(), vs);
				}
				if (reader.canRead() && reader.peek() == ',')
					reader.skip();
			}
			if (!reader.canRead())
				throw new CommandSyntaxException("Expected end of options", reader.getString(), reader.getCursor());
			reader.skip();
		}
		return new EntitySelector(kind, name, type, limit);
	}

	public boolean includesEntities() {
		return kind == 'e' || kind == 's';
	}

	public int getMaxResults() {
		return limit;
	}

	public List<? extends Entity> findEntities(CommandSourceStack source) {
		List<Entity> all = new ArrayList<>();
		List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
		switch (kind) {
			case 'n' -> {
				for (ServerPlayer p : players)
					if (p.m_36316_().getName().equalsIgnoreCase(name))
						all.add(p);
				if (all.isEmpty()) {
					try {
						UUID id = UUID.fromString(name);
						for (ServerLevel level : source.m_81377_().m_129785_()) {
							Entity e = level.m_8791_(id);
							if (e != null)
								all.add(e);
						}
					} catch (IllegalArgumentException notUuid) {
					}
				}
			}
			case 's' -> {
				if (source.m_81373_() != null)
					all.add(source.m_81373_());
			}
			case 'e' -> {
				AABB world = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 4096, 3.0E7);
				for (ServerLevel level : source.m_81377_().m_129785_())
					all.addAll(level.m_6249_(null, world, e -> true));
			}
			default -> all.addAll(players);
		}
		all.removeIf(e -> !e.m_6084_() && !(e instanceof ServerPlayer));
		if (type != null)
			all.removeIf(e -> !type.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
		if (name != null && kind != 'n')
			all.removeIf(e -> !e.m_7755_().getString().equals(name));
		if (kind == 'p') {
			Vec3 at = source.getPosition();
			all.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(at)));
		} else if (kind == 'r') {
			Collections.shuffle(all);
		}
		return all.size() > limit ? all.subList(0, limit) : all;
	}

	public List<ServerPlayer> findPlayers(CommandSourceStack source) {
		List<ServerPlayer> out = new ArrayList<>();
		for (Entity e : findEntities(source))
			if (e instanceof ServerPlayer p)
				out.add(p);
		return out;
	}

	public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
		List<? extends Entity> l = findEntities(source);
		if (l.isEmpty())
			throw new CommandSyntaxException("No entity was found");
		if (l.size() > 1)
			throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
		return l.get(0);
	}

	public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
		List<ServerPlayer> l = findPlayers(source);
		if (l.size() != 1)
			throw new CommandSyntaxException(l.isEmpty() ? "No player was found" : "Only one player is allowed, but the provided selector allows more than one");
		return l.get(0);
	}
}
