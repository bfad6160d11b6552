/*
 * Reads and writes a packet's fields on a Netty ByteBuf in call order: ints take 4 bytes, booleans
 * 1 byte, and strings a length prefix plus UTF-8 bytes. The reader must call these methods in the
 * same order the writer used.
 */
package de.fendavio.netty;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class DataSerializer {

	private final ByteBuf buf;

	public DataSerializer(ByteBuf buf) {
		this.buf = buf;
	}

	public int readInt() {
		return buf.readInt();
	}

	public void writeInt(int value) {
		buf.writeInt(value);
	}

	public boolean readBoolean() {
		return buf.readBoolean();
	}

	public void writeBoolean(boolean value) {
		buf.writeBoolean(value);
	}

	public String readString() {
		byte[] bytes = new byte[buf.readInt()];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void writeString(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// The prefix counts encoded bytes, not characters, so "ä" goes out as length 2 followed by
		// 2 bytes.
		buf.writeInt(bytes.length);
		buf.writeBytes(bytes);
	}

	public ByteBuf copy() {
		return buf.copy();
	}

}
