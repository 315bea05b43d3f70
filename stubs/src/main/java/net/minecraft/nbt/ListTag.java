// Stand-in for Minecraft 1.20.1's ListTag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	@Override public byte getId() { return TAG_LIST; }
	/** The element type id (0 while empty). */
	public int getElementType() { return type; }

	private void check(Tag t) {
		if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
		if (type == TAG_END) type = t.getId();
		else if (type != t.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
	}

	@Override public Tag get(int i) { return list.get(i); }
	@Override public int size() { return list.size(); }
	@Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
	@Override public void add(int i, Tag t) { check(t); list.add(i, t); }
	@Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }
	@Override public void clear() { list.clear(); type = TAG_END; }

	public CompoundTag m_128728_(int i) {
		return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
	}

	@Override
	public ListTag m_6426_() {
		ListTag l = new ListTag();
		for (Tag t : list) l.add(t.m_6426_());
		return l;
	}

	@Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
	@Override public int hashCode() { return list.hashCode(); }
	@Override public String toString() { return list.toString().replace(", ", ","); }
}
