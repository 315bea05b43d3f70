// Stand-in for Minecraft 1.20.1's StringTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

public class StringTag implements Tag {
	private final String data;
	private StringTag(String data) { this.data = data; }
	public static StringTag valueOf(String data) { return new StringTag(data); }
	@Override public byte getId() { return TAG_STRING; }
	@Override public Tag m_6426_() { return this; }
	@Override public String getAsString() { return data; }
	@Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
	@Override public int hashCode() { return data.hashCode(); }
	@Override public String toString() { return quote(data); }

	/**
	 * Always uses double quotes, unlike Minecraft, which may pick single quotes.
	 */
	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
