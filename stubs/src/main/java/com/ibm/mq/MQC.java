// Stand-in for the queue-manager client's constants: the values that the pager's code uses.
package com.ibm.mq;

public interface MQC {

	int MQCC_WARNING = 1;
	int MQCC_FAILED = 2;

	int MQRC_UNEXPECTED_ERROR = 2195;
	int MQRC_RFH_ERROR = 2334;

	int MQOO_INPUT_AS_Q_DEF = 1;
	int MQOO_INPUT_EXCLUSIVE = 4;
	int MQOO_OUTPUT = 16;

	int MQGMO_WAIT = 1;
	int MQGMO_CONVERT = 0x4000;

	int MQMT_REQUEST = 1;
	int MQPER_NOT_PERSISTENT = 0;

	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";
	String MQFMT_RF_HEADER_2 = "MQHRF2  ";

	/** All zero: no message or correlation id, which matches any on a get. */
	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];
}
