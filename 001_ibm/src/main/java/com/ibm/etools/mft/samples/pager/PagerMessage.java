/*
 * A message shown on the pager, built either from plain text for internal notices or from a queue
 * message. For a queue message it skips any RFH2 header, takes the remaining body, and uses the
 * Text element of the XML if present, else the whole body. It also carries a timestamp and a read
 * flag.
 */
package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.CharArrayReader;
import java.io.IOException;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Represents a message on the pager.
 *
 */
public class PagerMessage {
	public final static String copyright = "Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
				 + "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
				 + "US Government Users Restricted Rights - Use,duplication "
				 + "or disclosure restricted by GSA ADP Schedule Contract with "
				 + "Example Vendor.";
	
	private String text; // "Text"	
	private boolean isRead;
	private java.util.Date date;

	/**
	 * Creates synthentic messages for internal purposes.
	 */
	public PagerMessage(String text) {
		this.text = text;
		isRead = false;
		date = new java.util.Date();
	}
	
	private static final String childTag = "Text";
	/**
	 * Creates a message from the queue.
	 */
	public PagerMessage(MQMessage message) throws IOException {
		if (message.format.trim().equals(MQC.MQFMT_RF_HEADER_2.trim())) {
			try {
				// Parsing the header moves the stream past it; if parsing fails, the stream is
				// rewound to 0 so the whole body is read as text.
				new MQRFH2(message);
			} catch (MQException e) {
				try {
					message.seek(0);
				} catch (IOException ee) {
				}
			} catch (IOException e) {
				try {
					message.seek(0);
				} catch (IOException ee) {
				}
			}
		}

		// Reads every byte left after the current position, that is, the body after any header.
		String msgText = message.readString(message.getMessageLength() - message.getDataOffset());

		char[] xmlChars  = msgText.toCharArray();
		CharArrayReader stream = new CharArrayReader(xmlChars);
		String textData;
		try {
			XMLMemento memento = XMLMemento.createReadRoot(stream);
			IMemento textChild = memento.getChild(childTag);
			// A parseable XML root without a Text child falls back to the full body.
			if (textChild != null) textData = textChild.getTextData(); else textData = msgText;
		} catch (WorkbenchException e) {
			// Not parseable as XML: fall back to the original message
			textData = msgText;
		}
		text = textData;
						
		// The timestamp is the time the message was put on the queue.
		date = message.putDateTime.getTime();
	}
	
	public String getText() {
		return text;
	}
	
	public java.util.Date getTimeStamp() {
		return date;
	}

	public boolean isRead() {
		return isRead;
	}
	public void markRead() {
		isRead = true;
	}

}
