/*
 * Checks how PagerMessage finds a message's text. An RFH2 header before the Pager XML is skipped.
 * A message marked RFH2 that holds no valid header is read whole as text. Plain text containing an
 * accented letter and markup comes back unchanged.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;

import com.ibm.mq.MQC;
import com.ibm.mq.MQMessage;

import org.junit.Test;

public class PagerMessageTest {

	/**
	 * Sets the format, writes the data and rewinds, so PagerMessage reads from the first byte.
	 */
	private static MQMessage message(String format, String data) throws Exception {
		MQMessage message = new MQMessage();
		message.format = format;
		message.writeString(data);
		message.seek(0);
		return message;
	}

	@Test
	public void anRfh2HeaderIsSkippedAndAMalformedOneIsReadAsText() throws Exception {
		MQMessage published = new MQMessage();
		published.format = MQC.MQFMT_RF_HEADER_2;
		new MQRFH2("<psc><Command>Publish</Command><Topic>Waimea</Topic></psc>").write(published);
		published.writeString("<Pager><Text>Waimea: 4 ft</Text></Pager>");
		published.seek(0);
		assertEquals("Waimea: 4 ft", new PagerMessage(published).getText());

		// The body starts like a header but is not one, so the whole string, not an error, is the
		// text.
		assertEquals("RFH 2 is not a header", new PagerMessage(message(MQC.MQFMT_RF_HEADER_2, "RFH 2 is not a header")).getText());
		assertEquals("caf\u00e9 <b>", new PagerMessage(message(MQC.MQFMT_NONE, "caf\u00e9 <b>")).getText());
	}
}
