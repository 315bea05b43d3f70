// Stand-in for Minecraft 1.20.1's Tag: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

/** An NBT value. Ids as in Minecraft: 1 byte … 12 long array, 99 any number (for contains/getList checks). */
public interface Tag {
	byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7,
			TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;
	int TAG_ANY_NUMERIC = 99;

	byte getId();

	Tag m_6426_();

	default String getAsString() { return toString(); }
}
