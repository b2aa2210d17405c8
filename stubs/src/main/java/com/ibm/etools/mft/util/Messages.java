// Stand-in for the product's message catalog: situation and reason texts of our own words for codes 919 to 934,
// read from messages.properties beside this class.
package com.ibm.etools.mft.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Messages {

	private static final Messages instance = new Messages();

	private final ResourceBundle catalog = ResourceBundle.getBundle("com.ibm.etools.mft.util.messages");

	private Messages() {
	}

	public static Messages getInstance() {
		return instance;
	}

	public String getSituation(int code, String[] inserts) {
		return text(code + ".situation", inserts);
	}

	public String getReason(int code, String[] inserts) {
		return text(code + ".reason", inserts);
	}

	/** The catalog text, with the inserts filled in; with null inserts the text is given as it stands. */
	private String text(String key, String[] inserts) {
		String text = catalog.getString(key);
		return inserts == null ? text : MessageFormat.format(text, (Object[]) inserts);
	}
}
