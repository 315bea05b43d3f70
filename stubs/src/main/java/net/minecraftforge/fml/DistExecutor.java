// Stand-in for Forge 47's DistExecutor: runs code meant for one physical side. The host is a client.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

public class DistExecutor {
	public static final Dist DIST = Dist.CLIENT;

	public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
		if (dist == DIST)
			toRun.get().run();
	}
}
