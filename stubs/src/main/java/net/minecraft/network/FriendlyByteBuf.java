// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: only the members this mod calls, plain behaviour.
// A real byte buffer (a growable array with reader and writer indices) in place of netty's ByteBuf.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
	private byte[] data = new byte[64];
	private int readerIndex;
	private int writerIndex;

	public FriendlyByteBuf() {
	}

	public FriendlyByteBuf(byte[] bytes) {
		data = Arrays.copyOf(bytes, Math.max(bytes.length, 1));
		writerIndex = bytes.length;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	/**
	 * Returns a copy trimmed to the written bytes, whereas netty's heap buffer returns its whole
	 * backing array.
	 */
	public byte[] array() {
		return Arrays.copyOf(data, writerIndex);
	}

	private void ensure(int n) {
		if (writerIndex + n > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
	}

	private void need(int n) {
		if (readableBytes() < n)
			throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
	}

	public FriendlyByteBuf writeByte(int v) {
		ensure(1);
		data[writerIndex++] = (byte) v;
		return this;
	}

	public byte readByte() {
		need(1);
		return data[readerIndex++];
	}

	public FriendlyByteBuf writeBytes(byte[] b) {
		ensure(b.length);
		System.arraycopy(b, 0, data, writerIndex, b.length);
		writerIndex += b.length;
		return this;
	}

	public FriendlyByteBuf readBytes(byte[] dst) {
		need(dst.length);
		System.arraycopy(data, readerIndex, dst, 0, dst.length);
		readerIndex += dst.length;
		return this;
	}

	public FriendlyByteBuf writeBoolean(boolean v) {
		return writeByte(v ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public FriendlyByteBuf writeShort(int v) {
		return writeByte(v >> 8).writeByte(v);
	}

	public short readShort() {
		return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
	}

	public FriendlyByteBuf writeInt(int v) {
		return writeShort(v >> 16).writeShort(v);
	}

	public int readInt() {
		return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
	}

	public FriendlyByteBuf writeLong(long v) {
		return writeInt((int) (v >> 32)).writeInt((int) v);
	}

	public long readLong() {
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public FriendlyByteBuf writeFloat(float v) {
		return writeInt(Float.floatToIntBits(v));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public FriendlyByteBuf writeDouble(double v) {
		return writeLong(Double.doubleToLongBits(v));
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	public FriendlyByteBuf m_130130_(int v) {
		while ((v & ~0x7F) != 0) {
			writeByte((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		return writeByte(v);
	}

	public int m_130242_() {
		int v = 0;
		for (int shift = 0;; shift += 7) {
			if (shift >= 35)
				throw new RuntimeException("VarInt too big");
			byte b = readByte();
			v |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
				return v;
		}
	}

	public FriendlyByteBuf m_130070_(String s) {
		return m_130072_(s, 32767);
	}

	public FriendlyByteBuf m_130072_(String s, int maxLength) {
		if (s.length() > maxLength)
			throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		m_130130_(b.length);
		return writeBytes(b);
	}

	public String m_130277_() {
		return m_130136_(32767);
	}

	/**
	 * Throws plain RuntimeException where Minecraft throws netty's DecoderException.
	 */
	public String m_130136_(int maxLength) {
		int n = m_130242_();
		if (n > maxLength * 3)
			throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
		if (n < 0)
			throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
		byte[] b = new byte[n];
		readBytes(b);
		String s = new String(b, StandardCharsets.UTF_8);
		if (s.length() > maxLength)
			throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
		return s;
	}

	public FriendlyByteBuf m_130077_(UUID id) {
		return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
	}

	public UUID m_130259_() {
		return new UUID(readLong(), readLong());
	}

	public FriendlyByteBuf m_130079_(CompoundTag tag) {
		if (tag == null)
			return writeByte(0);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NbtIo.write(tag, new DataOutputStream(out));
			return writeBytes(out.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads a tag of any size, unlike Minecraft, which limits how many bytes a received tag may
	 * take.
	 */
	public CompoundTag m_130260_() {
		need(1);
		if (data[readerIndex] == 0) {
			readerIndex++;
			return null;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, readableBytes());
			int before = in.available();
			CompoundTag tag = NbtIo.read(new DataInputStream(in));
			readerIndex += before - in.available();
			return tag;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
