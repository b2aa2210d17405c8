/*
 * Round-trips an RFH2 header with two folders through an MQMessage, then reads folders and element
 * values back. Headers with a malformed start are rejected with MQRC_RFH_ERROR.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import org.junit.Test;

public class MQRFH2Test {

	@Test
	public void writesPaddedFoldersAndReadsThemBack() throws Exception {
		String psc = "<psc><Command>Publish</Command></psc>", usr = "<usr><a>1</a><a>2</a></usr>";
		MQMessage message = new MQMessage();
		int size = new MQRFH2(new String[] { psc, usr }).write(message);
		// The 37-byte psc folder is padded to 40 bytes and the 27-byte usr folder to 28, each
		// after a 4-byte length, on a 36-byte fixed part: 36 + 44 + 32 = 112.
		assertEquals(36 + 4 + 40 + 4 + 28, size);
		assertEquals(size, message.getMessageLength());

		message.seek(0);
		MQRFH2 header = new MQRFH2(message);
		// Reading the header leaves the message's data offset just past it, at the same 112 bytes.
		assertEquals(size, message.getDataOffset());
		assertEquals(size, header.strucLength);
		assertEquals(psc + "   ", header.getContents()[0]);
		assertEquals("<Command>Publish</Command>", header.getFolder("psc"));
		assertNull(header.getFolder("mcd"));
		// getValue counts occurrences of the element from zero, so index 1 is the second a, and
		// index 2, past the last one, gives null.
		assertEquals("2", header.getValue(header.getFolder("usr"), "a", 1));
		assertNull(header.getValue(header.getFolder("usr"), "a", 2));
		assertTrue(header.toString().contains("strucLength: " + size));
	}

	@Test
	public void aMalformedHeaderIsAnRfhError() throws Exception {
		// Neither start is accepted as a header; each is followed by four zero bytes so there is
		// data to read.
		for (String start : new String[] { "RFX ", "RFH \0\0\0\1" }) {
			MQMessage message = new MQMessage();
			message.writeString(start + "\0\0\0\0");
			message.seek(0);
			try {
				new MQRFH2(message);
				fail(start);
			} catch (MQException e) {
				assertEquals(MQC.MQRC_RFH_ERROR, e.reasonCode);
			}
		}
	}
}
