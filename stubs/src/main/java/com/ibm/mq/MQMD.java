// Stand-in for the queue-manager client's message descriptor: the fields that the pager sets and reads.
package com.ibm.mq;

import java.util.GregorianCalendar;

public class MQMD {

	public byte[] messageId = MQC.MQMI_NONE;
	public byte[] correlationId = MQC.MQCI_NONE;
	public String format = MQC.MQFMT_NONE;
	public int messageType;
	public int persistence;
	public String replyToQueueName = "";
	/** Set by the queue manager when the message is put. */
	public GregorianCalendar putDateTime = new GregorianCalendar();
}
