// Stand-in for the queue-manager client's open queue.
package com.ibm.mq;

public class MQQueue {

	/** The queue's name; for a queue opened from a model, the new temporary queue's. */
	public String name;
	private final MQQueueManager queueManager;

	MQQueue(MQQueueManager queueManager, String name) {
		this.queueManager = queueManager;
		this.name = name;
	}

	public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
		queueManager.put(name, message);
	}

	public void get(MQMessage message, MQGetMessageOptions options) throws MQException {
		queueManager.get(name, message, options);
	}

	public void close() throws MQException {
		queueManager.close(name);
	}
}
