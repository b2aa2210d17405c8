// Stand-in for the queue-manager client's connection settings, read by each new MQQueueManager.
package com.ibm.mq;

public class MQEnvironment {

	/** Null means this machine. */
	public static String hostname;
	public static int port = 1414;
	public static String channel;
	public static int CCSID;
}
