package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Properties;

/**
 * Provides a class which incapsulates a MQ queue connection.
 * 
 */

public class MQConnection {

	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
			+ "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use,duplication "
			+ "or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Example Vendor.";

	private String qName;
	private MQQueueManager qMgr;	
	private int openOptions;
	private MQQueue currentQueue;
	
	/**
	 * Connects to the queue manager named in the plugin properties and opens qName for both
	 * getting and putting. MQEnvironment fields are static, so these settings apply to every
	 * connection made afterwards in the same JVM.
	 */
	public MQConnection(String qName) throws MQException {
		this.qName = qName;
		openOptions = MQC.MQOO_INPUT_AS_Q_DEF | MQC.MQOO_OUTPUT;
		Properties gProperties = PagerPlugin.getProperties();
		
		// A missing or non-numeric pager.port throws NumberFormatException here.
		int port = Integer.parseInt(gProperties.getProperty("pager.port"));
		MQEnvironment.hostname = gProperties.getProperty("pager.hostname");		
		MQEnvironment.channel = gProperties.getProperty("pager.channel");
		MQEnvironment.port = port;
		// 1208 is the UTF-8 coded character set.
		MQEnvironment.CCSID = 1208;
		// now connect to a queue manager		
		qMgr = new MQQueueManager(gProperties.getProperty("pager.queuemanagername"));
		try {
			currentQueue = qMgr.accessQueue(this.qName, openOptions);
		} catch (MQException e) {
			// No caller gets this object to disconnect, so the connection is released here.
			qMgr.disconnect();
			throw e;
		}
	}
	
	public void putText(String s) throws MQException, IOException {
		MQMessage mqm = new MQMessage();
		mqm.writeString(s);

		// specify the message options...
		MQPutMessageOptions pmo =
			new MQPutMessageOptions();                 // accept the defaults, same
		// as MQC.MQPMO_DEFAULT constant

		currentQueue.put(mqm,pmo);		
	}

	public MQMessage getMessage() throws MQException, IOException {
		MQMessage mqm = new  MQMessage();
		// No message or correlation id, so the next available message is taken whatever its ids.
		mqm.messageId = MQC.MQMI_NONE;
		mqm.correlationId = MQC.MQCI_NONE;

		MQGetMessageOptions gmo =  new MQGetMessageOptions(); // accept the defaults, same
		                                                      // as MQC.MQGMO_DEFAULT constant
		gmo.options = MQC.MQGMO_WAIT;
		gmo.waitInterval = 100;								  // wait interval in milliseconds
		currentQueue.get(mqm,gmo);
		return mqm;
	}
	
	/**
	 * The queue is closed before its queue manager is disconnected, which happens even when the
	 * close fails.
	 */
	public void disconnect() throws MQException {
		try {
			currentQueue.close();
		} finally {
			qMgr.disconnect();
		}
	}
	
	public boolean isConnected() {
		return qMgr != null && qMgr.isConnected();
	}

}
