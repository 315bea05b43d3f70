// Stand-in for Minecraft 1.20.1's ResourceLocation: only the members this mod calls, plain behaviour.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
	private final String namespace;
	private final String path;

	public ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/**
	 * No validation here; Minecraft throws ResourceLocationException for invalid characters, and
	 * reads an empty namespace as minecraft.
	 */
	public ResourceLocation(String id) {
		this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
	}

	// Parses "namespace:path" (or a bare path in "minecraft"); null when the text is not a valid id.
	public static ResourceLocation m_135820_(String id) {
		if (id == null) return null;
		int c = id.indexOf(':');
		String ns = c >= 0 ? id.substring(0, c) : "minecraft";
		String path = c >= 0 ? id.substring(c + 1) : id;
		if (ns.isEmpty()) ns = "minecraft";
		if (!ns.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == '.' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9')) return null;
		if (!path.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == '.' || ch == '/' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9')) return null;
		return new ResourceLocation(ns, path);
	}

	public String m_135827_() {
		return namespace;
	}

	public String m_135815_() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public int compareTo(ResourceLocation o) {
		// Orders by namespace first; Minecraft compares path first.
		return toString().compareTo(o.toString());
	}
}
