// Stand-in for Minecraft 1.20.1's LongArrayTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
	private long[] data;
	public LongArrayTag(long[] data) { this.data = data; }
	public long[] getAsArray() { return data; }
	@Override public byte getId() { return TAG_LONG_ARRAY; }
	@Override public Tag m_6426_() { return new LongArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return o instanceof LongArrayTag a && Arrays.equals(a.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * This prints [L;1,2], whereas the game suffixes each value, giving [L;1L,2L].
	 */
	@Override public String toString() {
		StringBuilder b = new StringBuilder("[L;");
		for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]);
		return b.append(']').toString();
	}
}
