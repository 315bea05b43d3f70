// Stand-in for Minecraft 1.20.1's NbtIo: only the members this mod calls, plain behaviour.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Minecraft's binary NBT format (named root compound), optionally gzipped. */
public class NbtIo {
	public static CompoundTag m_128937_(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return readCompressed(in);
		}
	}

	public static CompoundTag readCompressed(InputStream in) throws IOException {
		// This leaves the given stream open, whereas the game's readCompressed closes it when
		// done.
		return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
	}

	public static void writeCompressed(CompoundTag tag, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			writeCompressed(tag, out);
		}
	}

	public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
		DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
		write(tag, d);
		d.close();
	}

	public static CompoundTag read(DataInput in) throws IOException {
		byte type = in.readByte();
		// A leading end byte gives an empty compound here, whereas the game reads it as an end tag
		// and throws the root-must-be-compound IOException.
		if (type == Tag.TAG_END) return new CompoundTag();
		in.readUTF();
		// Errors inside the payload pass up as IOException, whereas the game wraps them in a
		// ReportedException that carries a crash report.
		if (readPayload(in, type, 0) instanceof CompoundTag c) return c;
		throw new IOException("Root tag must be a named compound tag");
	}

	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		out.writeByte(Tag.TAG_COMPOUND);
		out.writeUTF("");
		writePayload(tag, out);
	}

	private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
		if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (type) {
		case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
		case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
		case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
		case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
		case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
		case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
		case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
		case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
		case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
		case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
		case Tag.TAG_LIST: {
			byte et = in.readByte();
			int n = in.readInt();
			ListTag l = new ListTag();
			for (int i = 0; i < n; i++) l.add(readPayload(in, et, depth + 1));
			return l;
		}
		case Tag.TAG_COMPOUND: {
			CompoundTag c = new CompoundTag();
			for (byte t; (t = in.readByte()) != Tag.TAG_END;) {
				String name = in.readUTF();
				c.m_128365_(name, readPayload(in, t, depth + 1));
			}
			return c;
		}
		default: throw new IOException("Invalid tag id: " + type);
		}
	}

	private static void writePayload(Tag tag, DataOutput out) throws IOException {
		if (tag instanceof NumericTag n) {
			switch (n.getId()) {
			case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
			case Tag.TAG_SHORT -> out.writeShort(n.getAsShort());
			case Tag.TAG_INT -> out.writeInt(n.getAsInt());
			case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
			case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
			default -> out.writeDouble(n.getAsDouble());
			}
		} else if (tag instanceof StringTag s) out.writeUTF(s.getAsString());
		else if (tag instanceof ByteArrayTag a) { out.writeInt(a.getAsArray().length); out.write(a.getAsArray()); }
		else if (tag instanceof IntArrayTag a) { out.writeInt(a.getAsArray().length); for (int v : a.getAsArray()) out.writeInt(v); }
		else if (tag instanceof LongArrayTag a) { out.writeInt(a.getAsArray().length); for (long v : a.getAsArray()) out.writeLong(v); }
		else if (tag instanceof ListTag l) {
			out.writeByte(l.getElementType());
			out.writeInt(l.size());
			for (Tag t : l) writePayload(t, out);
		} else if (tag instanceof CompoundTag c) {
			for (String k : c.getAllKeys()) {
				Tag t = c.get(k);
				out.writeByte(t.getId());
				out.writeUTF(k);
				writePayload(t, out);
			}
			out.writeByte(Tag.TAG_END);
		}
	}
}
