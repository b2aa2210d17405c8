// Part of the queue-manager stand-in: a message as the server holds it and as it travels between client and server.
package stubs.qm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class Message {

	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public String format = "        ";
	public int messageType;
	public int persistence;
	public String replyToQueueName = "";
	public long putTime;
	public byte[] data = new byte[0];

	public static Message read(DataInputStream in) throws IOException {
		Message m = new Message();
		in.readFully(m.messageId);
		in.readFully(m.correlationId);
		m.format = in.readUTF();
		m.messageType = in.readInt();
		m.persistence = in.readInt();
		m.replyToQueueName = in.readUTF();
		m.putTime = in.readLong();
		m.data = new byte[in.readInt()];
		in.readFully(m.data);
		return m;
	}

	/** An id as it travels: 24 bytes, a shorter one padded with zeros. */
	public static byte[] id(byte[] id) {
		return Arrays.copyOf(id, 24);
	}

	public void write(DataOutputStream out) throws IOException {
		out.write(id(messageId));
		out.write(id(correlationId));
		out.writeUTF(format);
		out.writeInt(messageType);
		out.writeInt(persistence);
		out.writeUTF(replyToQueueName);
		out.writeLong(putTime);
		out.writeInt(data.length);
		out.write(data);
	}
}
