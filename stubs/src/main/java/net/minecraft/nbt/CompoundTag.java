// Stand-in for Minecraft 1.20.1's CompoundTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of named tags; getters return Minecraft's defaults (0, "", empty) when the key is absent or of another type. */
public class CompoundTag implements Tag {
	/**
	 * Insertion order is kept, so getAllKeys and NbtIo output follow the order of puts, whereas
	 * the game backs this with a HashMap, whose order is unspecified.
	 */
	private final Map<String, Tag> tags;

	public CompoundTag() { this(new LinkedHashMap<>()); }
	private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

	@Override public byte getId() { return TAG_COMPOUND; }

	public Set<String> getAllKeys() { return tags.keySet(); }
	public Tag get(String key) { return tags.get(key); }
	public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? 0 : t.getId(); }

	public Tag m_128365_(String key, Tag value) {
		if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
		return tags.put(key, value);
	}
	public void m_128344_(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
	public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
	public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
	public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
	public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
	public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); }
	public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
	public void m_128362_(String key, UUID id) {
		long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
		tags.put(key, new IntArrayTag(new int[] { (int) (m >> 32), (int) m, (int) (l >> 32), (int) l }));
	}

	public boolean m_128441_(String key) { return tags.containsKey(key); }
	public boolean m_128425_(String key, int type) {
		byte id = getTagType(key);
		if (id == type) return true;
		return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
	}
	public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsArray().length == 4; }
	public void m_128473_(String key) { tags.remove(key); }

	private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
	public byte m_128445_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsByte(); }
	public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
	public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0L : n.getAsLong(); }
	public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0d : n.getAsDouble(); }
	public boolean m_128471_(String key) { return m_128445_(key) != 0; }
	public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
	public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag a ? a.getAsArray() : new long[0]; }
	public UUID m_128342_(String key) {
		if (!(tags.get(key) instanceof IntArrayTag a) || a.getAsArray().length != 4)
			throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
		int[] i = a.getAsArray();
		return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
	}
	public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
	public ListTag m_128437_(String key, int type) {
		if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
		return new ListTag();
	}

	/** Deep copy. */
	@Override
	public CompoundTag m_6426_() {
		Map<String, Tag> m = new LinkedHashMap<>();
		tags.forEach((k, v) -> m.put(k, v.m_6426_()));
		return new CompoundTag(m);
	}

	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
	@Override public int hashCode() { return tags.hashCode(); }
	/**
	 * Keys print in insertion order, whereas the game's text form sorts them, so {b:1,a:2} prints
	 * here as written but as {a:2,b:1} in the game.
	 */
	@Override public String toString() {
		StringBuilder b = new StringBuilder("{");
		tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v));
		return b.append('}').toString();
	}
}
