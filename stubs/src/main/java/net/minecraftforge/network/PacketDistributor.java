// Stand-in for Forge 47's PacketDistributor: only the members this mod calls, plain behaviour.
// Targets resolve to the server's players they name.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
	/** Players this far from an entity (16 chunks' worth of blocks) are taken to track it. */
	private static final double TRACKING_RANGE = 160.0;

	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((s, server) -> List.of(s.get()));
	public static final PacketDistributor<Void> ALL = new PacketDistributor<>((s, server) -> List.copyOf(server.m_6846_().m_11314_()));
	public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((s, server) -> {
		TargetPoint t = s.get();
		return players(server, p -> p != t.excluded && p.m_9236_().m_46472_().equals(t.dim) && sq(p.m_20185_() - t.x) + sq(p.m_20186_() - t.y) + sq(p.m_20189_() - t.z) < t.r2 * t.r2);
	});
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((s, server) -> tracking(s.get(), server));

	private final BiFunction<Supplier<T>, MinecraftServer, List<ServerPlayer>> resolver;

	private PacketDistributor(BiFunction<Supplier<T>, MinecraftServer, List<ServerPlayer>> resolver) {
		this.resolver = resolver;
	}

	public PacketTarget with(Supplier<T> input) {
		return new PacketTarget(() -> resolver.apply(input, ServerLifecycleHooks.getCurrentServer()));
	}

	public PacketTarget noArg() {
		return with(() -> null);
	}

	private static double sq(double d) {
		return d * d;
	}

	private static List<ServerPlayer> players(MinecraftServer server, Predicate<ServerPlayer> filter) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer p : server.m_6846_().m_11314_())
			if (filter.test(p))
				out.add(p);
		return out;
	}

	/**
	 * Tracking is approximated here as other players in the same level within 160 blocks
	 * horizontally, height ignored; Forge asks the chunk map which players track the entity, per
	 * its type's range and view distance.
	 */
	private static List<ServerPlayer> tracking(Entity e, MinecraftServer server) {
		List<ServerPlayer> out = players(server, p -> p != e && p.m_9236_() == e.m_9236_() && sq(p.m_20185_() - e.m_20185_()) + sq(p.m_20189_() - e.m_20189_()) <= TRACKING_RANGE * TRACKING_RANGE);
		if (e instanceof ServerPlayer sp)
			out.add(0, sp);
		return out;
	}

	public static final class TargetPoint {
		private final ServerPlayer excluded;
		public final double x;
		public final double y;
		public final double z;
		public final double r2;
		public final ResourceKey<Level> dim;

		public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
			this.excluded = excluded;
			this.x = x;
			this.y = y;
			this.z = z;
			this.r2 = r2;
			this.dim = dim;
		}

		public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
			this(null, x, y, z, r2, dim);
		}
	}

	/**
	 * Forge's PacketTarget sends packets through send; this one only yields players, rebuilt from
	 * the server's current players on each call.
	 */
	public static class PacketTarget {
		private final Supplier<List<ServerPlayer>> players;

		PacketTarget(Supplier<List<ServerPlayer>> players) {
			this.players = players;
		}

		/** The players this target names, resolved now. */
		public List<ServerPlayer> players() {
			return players.get();
		}

		public NetworkDirection getDirection() {
			return NetworkDirection.PLAY_TO_CLIENT;
		}
	}
}
