// Stand-in for the queue-manager client's exception: a completion code and a reason code.
package com.ibm.mq;

import java.io.PrintStream;

public class MQException extends Exception {

	public static final int MQRC_CONNECTION_BROKEN = 2009;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;
	public static final int MQRC_Q_MGR_NOT_AVAILABLE = 2059;
	public static final int MQRC_UNKNOWN_OBJECT_NAME = 2085;

	/** Where each exception raised is written; null silences it. */
	public static PrintStream log = System.err;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("Queue manager call failed: completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
		PrintStream out = log;
		if (out != null) {
			out.println(getMessage() + " (" + source.getClass().getName() + ")");
		}
	}
}
