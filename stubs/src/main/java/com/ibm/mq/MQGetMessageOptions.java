// Stand-in for the queue-manager client's get options.
package com.ibm.mq;

public class MQGetMessageOptions {

	/** MQC.MQGMO_WAIT makes a get wait up to waitInterval milliseconds; without it a get answers at once. */
	public int options;
	public int waitInterval;
}
