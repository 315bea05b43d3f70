// Stand-in for Minecraft 1.20.1's IntArrayTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Vanilla's IntArrayTag is a CollectionTag of IntTag elements. This stub gives the values only
 * through getAsArray.
 */
public class IntArrayTag implements Tag {
	private int[] data;
	public IntArrayTag(int[] data) { this.data = data; }
	public int[] getAsArray() { return data; }
	@Override public byte getId() { return TAG_INT_ARRAY; }
	@Override public Tag m_6426_() { return new IntArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(a.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	@Override public String toString() {
		StringBuilder b = new StringBuilder("[I;");
		for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]);
		return b.append(']').toString();
	}
}
