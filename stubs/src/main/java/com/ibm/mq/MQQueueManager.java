// Stand-in for the queue-manager client's connection: one loopback TCP connection to stubs.qm.QueueManagerServer.
// Calls are serialized, so two threads may share one queue manager.
package com.ibm.mq;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.GregorianCalendar;

import stubs.qm.Message;
import stubs.qm.QueueManagerServer;

public class MQQueueManager {

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private boolean connected;

	/** Connects to the queue manager of that name at MQEnvironment's host and port. */
	public MQQueueManager(String queueManagerName) throws MQException {
		try {
			// A null hostname makes this stub connect over TCP to this machine, whereas the real
			// client then uses bindings mode; channel and CCSID are not read here.
			socket = new Socket(MQEnvironment.hostname, MQEnvironment.port);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(QueueManagerServer.CONNECT);
			out.writeUTF(queueManagerName == null ? "" : queueManagerName);
			out.flush();
			if (in.readInt() != 0) {
				socket.close();
				throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_Q_MGR_NOT_AVAILABLE, this);
			}
		} catch (IOException e) {
			throw new MQException(MQC.MQCC_FAILED, MQException.MQRC_Q_MGR_NOT_AVAILABLE, this);
		}
		connected = true;
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		return accessQueue(queueName, openOptions, "", "", "");
	}

	/** Opening the model queue makes a new temporary queue, whose name the MQQueue holds. */
	public synchronized MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
			String dynamicQueueName, String alternateUserId) throws MQException {
		try {
			// Only the queue name goes to the server in this stub; openOptions, the queue manager
			// name, the dynamic queue name and the alternate user id are ignored, unlike the real
			// client, where they decide which queue is opened and how.
			begin(QueueManagerServer.OPEN).writeUTF(queueName);
			return new MQQueue(this, finish().readUTF());
		} catch (IOException e) {
			throw broken();
		}
	}

	synchronized void put(String queueName, MQMessage message) throws MQException {
		Message m = new Message();
		m.correlationId = message.correlationId;
		m.format = message.format;
		m.messageType = message.messageType;
		m.persistence = message.persistence;
		m.replyToQueueName = message.replyToQueueName;
		m.data = message.getData();
		try {
			begin(QueueManagerServer.PUT).writeUTF(queueName);
			m.write(out);
			DataInputStream reply = finish();
			byte[] messageId = new byte[24];
			reply.readFully(messageId);
			message.messageId = messageId;
			message.putDateTime = calendar(reply.readLong());
		} catch (IOException e) {
			throw broken();
		}
	}

	/** Takes the first message whose ids match those set on message (all zero matches any). */
	synchronized void get(String queueName, MQMessage message, MQGetMessageOptions options) throws MQException {
		try {
			DataOutputStream request = begin(QueueManagerServer.GET);
			request.writeUTF(queueName);
			request.write(Message.id(message.messageId));
			request.write(Message.id(message.correlationId));
			request.writeInt((options.options & MQC.MQGMO_WAIT) != 0 ? options.waitInterval : 0);
			Message m = Message.read(finish());
			message.messageId = m.messageId;
			message.correlationId = m.correlationId;
			message.format = m.format;
			message.messageType = m.messageType;
			message.persistence = m.persistence;
			message.replyToQueueName = m.replyToQueueName;
			message.putDateTime = calendar(m.putTime);
			message.setData(m.data);
		} catch (IOException e) {
			throw broken();
		}
	}

	synchronized void close(String queueName) throws MQException {
		try {
			begin(QueueManagerServer.CLOSE).writeUTF(queueName);
			finish();
		} catch (IOException e) {
			throw broken();
		}
	}

	public synchronized void disconnect() throws MQException {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
			throw broken();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	private DataOutputStream begin(int operation) throws IOException, MQException {
		if (!connected) {
			throw broken();
		}
		out.writeInt(operation);
		return out;
	}

	/** Sends the request and reads the server's answer: 0, or the reason code of a failure. */
	private DataInputStream finish() throws IOException, MQException {
		out.flush();
		int reason = in.readInt();
		if (reason != 0) {
			throw new MQException(MQC.MQCC_FAILED, reason, this);
		}
		return in;
	}

	private MQException broken() {
		return new MQException(MQC.MQCC_FAILED, MQException.MQRC_CONNECTION_BROKEN, this);
	}

	private static GregorianCalendar calendar(long time) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		return calendar;
	}
}
