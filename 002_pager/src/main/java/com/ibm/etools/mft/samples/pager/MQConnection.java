package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMD;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Properties;

/**
 * A class used to simplify access to an MQ Server and its API.
 */
public class MQConnection {

  public static final String copyright = "Licensed Material - Property of IBM 5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private MQQueueManager qMgr;
	private MQQueue currentQueue;
	private int openOptions;
	private String qName;
	
	
	/**
	 * Opens a client connection to the queue manager named in the plugin properties. One queue
	 * handle is kept for both reads and writes until disconnect.
	 */
	public MQConnection(String qName) throws MQException{

		this.qName = qName;
		//Open the source queue for input and output
		openOptions = MQC.MQOO_INPUT_AS_Q_DEF | MQC.MQOO_OUTPUT;
		
		// Get input parameters from the properties file
		Properties p = PagerPlugin.getProperties();
		// Throws NumberFormatException if pager.port is missing or not a whole number, before any
		// connection is tried.
		int pagerPort = Integer.parseInt(p.getProperty("pager.port")); //$NON-NLS-1$
		
		//Set the connection parameters and create the queue manager
  	MQEnvironment.hostname = p.getProperty("pager.hostname");  //$NON-NLS-1$
		MQEnvironment.channel = p.getProperty("pager.channel");  //$NON-NLS-1$
		MQEnvironment.port = pagerPort ;

		// Uses the MQEnvironment fields set just above, so they must be assigned first. They are
		// static, so they also apply to every later MQQueueManager in this JVM.
		qMgr = new MQQueueManager(p.getProperty("pager.queuemanagername")); //$NON-NLS-1$
		
		try {
			currentQueue = qMgr.accessQueue(this.qName, openOptions);
		} catch (MQException e) {
			// No caller gets this object to disconnect, so the connection is released here.
			qMgr.disconnect();
			throw e;
		}
		
	}

	/**
	 * Write a String to MQSeries using the current connection
   *
	 * @param text The string to write
	 * @exception MQException
	 * @exception IOException
	 */
	public void putText(String text) throws MQException, IOException{
		MQMessage msg;	
		
			msg = new MQMessage();
			msg.writeString(text);
			MQPutMessageOptions pmo = new MQPutMessageOptions(); 
			currentQueue.put(msg, pmo);
						
	}
	
	/**
	 * Read a Message from MQSeries
   * 
	 * @return MQMessage The current MQMessage on the Queue
	 * @exception MQException
	 * @exception IOException
	 */
	public MQMessage getMessage() throws MQException, IOException{
		MQMessage msg;	
		msg = new MQMessage();
			// Clearing both ids lets the get take the next available message rather than one with
			// particular ids. A fresh MQMessage each call keeps ids from an earlier get from
			// narrowing the match.
			msg.messageId = MQC.MQMI_NONE;
      msg.correlationId = MQC.MQCI_NONE;			
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			gmo.options = MQC.MQGMO_WAIT;
			gmo.waitInterval = 100;			
			// Throws MQException when no message can be returned.
			currentQueue.get(msg, gmo);
		return msg;					
	}
	
	
	/**
	 * Disconnect from MQSeries
   *
   * @exception MQException
	 */
  public void disconnect() throws MQException {
    // The queue is closed before the queue manager disconnects, while its handle is still valid.
    // The queue manager disconnects even when the close fails.
    try {
      currentQueue.close();
    } finally {
      qMgr.disconnect();
    }
  }
  
  /**
   * Indicates whether this MQConnection is currently connected
   * to MQSeries.
   * 
   * @return True if connected
   */
  public boolean isConnected(){
    return (qMgr != null && qMgr.isConnected());     
  }
  

}
