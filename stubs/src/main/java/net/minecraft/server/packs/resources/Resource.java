// Stand-in for Minecraft 1.20.1's Resource: only the members this mod calls, plain behaviour (a named source and a stream opener).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
	@FunctionalInterface
	public interface Opener {
		InputStream open() throws IOException;
	}

	private final String sourcePackId;
	private final Opener opener;

	public Resource(String sourcePackId, Opener opener) {
		this.sourcePackId = sourcePackId;
		this.opener = opener;
	}

	public String m_215506_() {
		return sourcePackId;
	}

	public InputStream m_215507_() throws IOException {
		return opener.open();
	}
}
