package net.mcreator.vampire;

import host.HostExample;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the job tests: each test class boots the mod in its own JVM through the host example
 * and drives it by the lines a player types.
 */
abstract class HostTest {
	static HostExample host;

	@BeforeAll
	static void boot() {
		host = HostExample.boot();
	}

	/** Runs the lines in order and returns all that came back. */
	static String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines)
			out.append(host.run(line)).append('\n');
		return out.toString();
	}
}
