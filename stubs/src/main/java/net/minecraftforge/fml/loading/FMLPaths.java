// Stand-in for Forge 47's FMLPaths: the game folder's config folder. The game folder is the
// system property host.gamedir, or ./run.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
	CONFIGDIR("config");

	private final String relative;

	FMLPaths(String relative) {
		this.relative = relative;
	}

	public Path get() {
		Path p = Path.of(System.getProperty("host.gamedir", "run")).resolve(relative);
		try {
			Files.createDirectories(p);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}
}
