// Stand-in for the queue manager (server side): serves one queue manager on the loopback address, with the queues
// the pager uses, the sample's text flow (TEXTMESSENGER to PAGER) and the pub/sub broker (Broker).
// Arguments: the queue manager's name and port.
package stubs.qm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class QueueManagerServer {

	/** Requests of the client protocol. */
	public static final int CONNECT = 1, OPEN = 2, PUT = 3, GET = 4, CLOSE = 5;

	static final int Q_MGR_NOT_AVAILABLE = 2059, UNKNOWN_OBJECT_NAME = 2085, NO_MSG_AVAILABLE = 2033;
	static final String PAGER = "PAGER", TEXT_INPUT = "TEXTMESSENGER", SURF_INPUT = "SURFWATCH",
			CONTROL = "SYSTEM.BROKER.CONTROL.QUEUE", MODEL = "SYSTEM.DEFAULT.MODEL.QUEUE";

	private final String name;
	private final ServerSocket serverSocket;
	private final Thread acceptor;
	private final Set<Socket> clients = new HashSet<>();
	private final Map<String, LinkedList<Message>> queues = new HashMap<>();
	private final Set<String> temporaryQueues = new HashSet<>();
	private final Broker broker = new Broker(this);
	private final long started = System.nanoTime();
	private long sequence;

	private QueueManagerServer(String name, int port) throws IOException {
		this.name = name;
		for (String queue : new String[] { PAGER, TEXT_INPUT, SURF_INPUT, CONTROL }) {
			queues.put(queue, new LinkedList<>());
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "queue manager " + name);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts serving; port 0 takes a free one. */
	public static QueueManagerServer start(String name, int port) throws IOException {
		return new QueueManagerServer(name, port);
	}

	public static void main(String[] args) throws Exception {
		QueueManagerServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("Queue manager " + args[0] + " serving on " + server.serverSocket.getLocalSocketAddress());
		server.acceptor.join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops serving and drops every connection. */
	public void close() throws IOException {
		serverSocket.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket client = serverSocket.accept();
				synchronized (clients) {
					clients.add(client);
				}
				Thread connection = new Thread(() -> serve(client), "connection to " + name);
				connection.setDaemon(true);
				connection.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			boolean known = in.readInt() == CONNECT && in.readUTF().equals(name);
			out.writeInt(known ? 0 : Q_MGR_NOT_AVAILABLE);
			out.flush();
			while (known) {
				int operation = in.readInt();
				String queue = in.readUTF();
				if (operation == OPEN) {
					String opened = open(queue);
					out.writeInt(opened == null ? UNKNOWN_OBJECT_NAME : 0);
					if (opened != null) {
						out.writeUTF(opened);
					}
				} else if (operation == PUT) {
					Message message = Message.read(in);
					int reason = put(queue, message);
					out.writeInt(reason);
					if (reason == 0) {
						out.write(message.messageId);
						out.writeLong(message.putTime);
					}
				} else if (operation == GET) {
					byte[] messageId = new byte[24], correlationId = new byte[24];
					in.readFully(messageId);
					in.readFully(correlationId);
					Object got = get(queue, messageId, correlationId, in.readInt());
					if (got instanceof Message) {
						out.writeInt(0);
						((Message) got).write(out);
					} else {
						out.writeInt((Integer) got);
					}
				} else {
					close(queue);
					out.writeInt(0);
				}
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the client went away, or the server closed
		} finally {
			synchronized (clients) {
				clients.remove(client);
			}
		}
	}

	/** The name of the queue opened (a new temporary queue for the model queue), or null when there is none. */
	private synchronized String open(String queue) {
		if (queue.equals(MODEL)) {
			queue = "AMQ." + name + "." + (++sequence);
			queues.put(queue, new LinkedList<>());
			temporaryQueues.add(queue);
		}
		return queues.containsKey(queue) ? queue : null;
	}

	private synchronized void close(String queue) {
		if (temporaryQueues.remove(queue)) {
			queues.remove(queue);
		}
	}

	/** Gives the message a new id and put time and puts it; 0, or the reason it could not be put. */
	synchronized int put(String queue, Message message) {
		LinkedList<Message> messages = queues.get(queue);
		if (messages == null) {
			return UNKNOWN_OBJECT_NAME;
		}
		message.messageId = ByteBuffer.allocate(24).putLong(started).putLong(++sequence).array();
		message.putTime = System.currentTimeMillis();
		if (queue.equals(TEXT_INPUT)) {
			// The sample's text flow: each text is moved, unchanged, to the pager's queue.
			queues.get(PAGER).add(message);
		} else if (queue.equals(SURF_INPUT) || queue.equals(CONTROL)) {
			broker.handle(message);
		} else {
			messages.add(message);
		}
		notifyAll();
		return 0;
	}

	/**
	 * Takes the first message whose ids match (all zero matches any), waiting up to wait milliseconds; the reason
	 * code when there is none.
	 */
	private synchronized Object get(String queue, byte[] messageId, byte[] correlationId, int wait)
			throws InterruptedException {
		long deadline = System.currentTimeMillis() + wait;
		while (true) {
			LinkedList<Message> messages = queues.get(queue);
			if (messages == null) {
				return UNKNOWN_OBJECT_NAME;
			}
			for (Iterator<Message> i = messages.iterator(); i.hasNext();) {
				Message message = i.next();
				if (matches(messageId, message.messageId) && matches(correlationId, message.correlationId)) {
					i.remove();
					return message;
				}
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return NO_MSG_AVAILABLE;
			}
			wait(left);
		}
	}

	private static boolean matches(byte[] wanted, byte[] id) {
		return Arrays.equals(wanted, new byte[24]) || Arrays.equals(wanted, id);
	}
}
