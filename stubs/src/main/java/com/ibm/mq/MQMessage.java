// Stand-in for the queue-manager client's message: a descriptor and a byte buffer with a cursor. Strings take one
// byte per character and integers four bytes.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage extends MQMD {

	private byte[] data = new byte[0];
	private int length;
	private int position;

	public void write(byte[] bytes) throws IOException {
		if (position + bytes.length > data.length) {
			data = Arrays.copyOf(data, Math.max(2 * data.length, position + bytes.length));
		}
		System.arraycopy(bytes, 0, data, position, bytes.length);
		position += bytes.length;
		length = Math.max(length, position);
	}

	public void writeString(String s) throws IOException {
		write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void writeInt(int i) throws IOException {
		write(ByteBuffer.allocate(4).putInt(i).array());
	}

	public String readString(int count) throws IOException {
		return new String(read(count), StandardCharsets.ISO_8859_1);
	}

	public int readInt() throws IOException {
		return ByteBuffer.wrap(read(4)).getInt();
	}

	private byte[] read(int count) throws IOException {
		if (count < 0 || position + count > length) {
			throw new EOFException("Reading " + count + " bytes at " + position + " of a " + length + " byte message");
		}
		position += count;
		return Arrays.copyOfRange(data, position - count, position);
	}

	public void seek(int offset) throws IOException {
		if (offset < 0 || offset > length) {
			throw new EOFException("Seeking to " + offset + " in a " + length + " byte message");
		}
		position = offset;
	}

	public int getMessageLength() {
		return length;
	}

	/** The cursor: where the next read or write starts. */
	public int getDataOffset() {
		return position;
	}

	/** The whole message data, as put. */
	byte[] getData() {
		return Arrays.copyOf(data, length);
	}

	/** Replaces the data with a message that was got, cursor at its start. */
	void setData(byte[] bytes) {
		data = bytes;
		length = bytes.length;
		position = 0;
	}
}
