// Stand-in for the pub/sub broker, inside the queue-manager stand-in: it answers the RFH2 psc commands put on
// SURFWATCH and SYSTEM.BROKER.CONTROL.QUEUE (RegSub, DeregSub, Publish, ReqUpdate, DeletePub) with a pscr reply.
package stubs.qm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Broker {

	/** Reasons of an error reply. */
	static final int COMMAND_FAILED = 3008, NOT_REGISTERED = 3073, NO_RETAINED_MSG = 3077, RFH_ERROR = 2334;

	private final QueueManagerServer server;
	/** The queues subscribed to each topic. */
	private final Map<String, Set<String>> subscribers = new HashMap<>();
	private final Map<String, byte[]> retained = new HashMap<>();

	Broker(QueueManagerServer server) {
		this.server = server;
	}

	/**
	 * Does the command and puts the reply, correlated by the request's message id, on its reply queue; runs under the
	 * server's lock.
	 */
	void handle(Message request) {
		int reason;
		try {
			ByteBuffer data = ByteBuffer.wrap(request.data);
			byte[] structureId = new byte[4];
			data.get(structureId);
			if (!"RFH ".equals(latin1(structureId)) || data.getInt() != 2) {
				throw new IllegalArgumentException("not an RFH2 header");
			}
			int length = data.getInt();
			data.position(36);
			String psc = null;
			while (data.position() < length) {
				byte[] folder = new byte[data.getInt()];
				data.get(folder);
				if (latin1(folder).trim().startsWith("<psc>")) {
					psc = latin1(folder).trim();
				}
			}
			reason = command(psc, Arrays.copyOfRange(request.data, length, request.data.length),
					request.replyToQueueName);
		} catch (RuntimeException e) {
			reason = RFH_ERROR;
		}
		Message reply = new Message();
		reply.correlationId = request.messageId;
		reply.format = "MQHRF2  ";
		reply.data = header(reason == 0 ? "<pscr><Completion>ok</Completion></pscr>"
				: "<pscr><Completion>error</Completion><Reason>" + reason + "</Reason></pscr>", "        ", new byte[0]);
		server.put(request.replyToQueueName, reply);
	}

	private int command(String psc, byte[] body, String replyTo) {
		List<String> topics = values(psc, "Topic");
		String queue = first(psc, "QName", replyTo);
		int reason = 0;
		switch (first(psc, "Command", "")) {
		case "RegSub":
			for (String topic : topics) {
				subscribers.computeIfAbsent(topic, t -> new LinkedHashSet<>()).add(queue);
			}
			break;
		case "DeregSub":
			if (values(psc, "RegOpt").contains("DeregAll")) {
				subscribers.values().forEach(queues -> queues.remove(queue));
				break;
			}
			for (String topic : topics) {
				if (!subscribers.getOrDefault(topic, Collections.emptySet()).remove(queue)) {
					reason = NOT_REGISTERED;
				}
			}
			break;
		case "Publish":
			boolean retain = values(psc, "PubOpt").contains("RetainPub");
			for (String topic : topics) {
				if (retain) {
					retained.put(topic, body);
				}
				for (String subscriber : subscribers.getOrDefault(topic, Collections.emptySet())) {
					publish(subscriber, topic, body);
				}
			}
			break;
		case "ReqUpdate":
			for (String topic : topics) {
				if (retained.containsKey(topic)) {
					publish(queue, topic, retained.get(topic));
				} else {
					reason = NO_RETAINED_MSG;
				}
			}
			break;
		case "DeletePub":
			for (String topic : topics) {
				if (retained.remove(topic) == null) {
					reason = NO_RETAINED_MSG;
				}
			}
			break;
		default:
			reason = COMMAND_FAILED;
		}
		return reason;
	}

	/** Puts the body, behind an RFH2 header whose psc folder names the topic, on the subscriber's queue. */
	private void publish(String queue, String topic, byte[] body) {
		Message publication = new Message();
		publication.format = "MQHRF2  ";
		publication.data = header("<psc><Command>Publish</Command><Topic>" + topic + "</Topic></psc>", "MQSTR   ", body);
		server.put(queue, publication);
	}

	/** An RFH2 header of one folder, padded to a multiple of 4, followed by the body. */
	private static byte[] header(String folder, String format, byte[] body) {
		byte[] padded = Arrays.copyOf(folder.getBytes(StandardCharsets.ISO_8859_1), (folder.length() + 3) / 4 * 4);
		Arrays.fill(padded, folder.length(), padded.length, (byte) ' ');
		int length = 36 + 4 + padded.length;
		return ByteBuffer.allocate(length + body.length).put("RFH ".getBytes(StandardCharsets.ISO_8859_1)).putInt(2)
				.putInt(length).putInt(0).putInt(0).put(format.getBytes(StandardCharsets.ISO_8859_1)).putInt(0)
				.putInt(1208).putInt(padded.length).put(padded).put(body).array();
	}

	/** The text of each element of that name in the folder. */
	private static List<String> values(String folder, String name) {
		List<String> values = new ArrayList<>();
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(folder);
		while (m.find()) {
			values.add(m.group(1));
		}
		return values;
	}

	/** The text of the first element of that name in the folder, or otherwise when there is none. */
	private static String first(String folder, String name, String otherwise) {
		List<String> values = values(folder, name);
		return values.isEmpty() ? otherwise : values.get(0);
	}

	private static String latin1(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
