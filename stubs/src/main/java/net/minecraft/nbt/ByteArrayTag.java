// Stand-in for Minecraft 1.20.1's ByteArrayTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
	private byte[] data;
	public ByteArrayTag(byte[] data) { this.data = data; }
	public byte[] getAsArray() { return data; }
	@Override public byte getId() { return TAG_BYTE_ARRAY; }
	@Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return o instanceof ByteArrayTag a && Arrays.equals(a.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * This prints [B;1,2], whereas the game suffixes each byte, giving [B;1B,2B].
	 */
	@Override public String toString() {
		StringBuilder b = new StringBuilder("[B;");
		for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]);
		return b.append(']').toString();
	}
}
