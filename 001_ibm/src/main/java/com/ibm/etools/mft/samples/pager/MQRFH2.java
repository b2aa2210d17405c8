package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a class for the representation and manipulation of MQRFH2
 * headers in a queue message.
 * 
 */

public class MQRFH2 {

	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
			+ "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use,duplication "
			+ "or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Example Vendor.";

	public static String strucId = "RFH ";
	public int version = 2;
	/**
	 * Fixed part of an RFH2 header, 36 bytes: strucId, version, length, encoding, CCSID, flags and
	 * nameValueCCSID at 4 each plus the 8-character format.
	 */
	public int strucLength = 4 + 8 + 4 + 4 + 4 + 4 + 4 + 4;
	public int encoding = 0;
	public int codedCharSetId = 0;
	public String format = "        ";
	public int flags = 0;
	public int nameValueCCSID = 1208;

	/**
	 * Name/value folder strings, each written as a length followed by the string padded to a
	 * multiple of 4.
	 */
	Vector contents = new Vector();

	/**
	 * Construct default version 2 header -- brokers
	 * only understand version 2
	 */
	public MQRFH2() {
		setContents("");
	}

	/**
	 * Construct version 2 header with given content
	 */
	public MQRFH2(String contents) {
		setContents(contents);
	}

	/**
	 * Construct version 2 header with given content
	 */
	public MQRFH2(String[] contents) {
		setContents(contents);
	}

	/**
	 * Construct from data on 'stream', leaves stream at end of mq header.
	 */
	public MQRFH2(MQMessage stream) throws MQException, IOException {
		initialize(stream);
	}

	/**
	 * Write header to given stream
	 */
	public int write(MQMessage stream) throws IOException {
		// The length field written is size(), not strucLength, and the version is always 2
		// whatever the version field holds.
		synchronized (contents) {
			int result = size();
			stream.writeString("");
			stream.writeString(strucId);
			stream.writeInt(2); // always use version 2
			stream.writeInt(result);
			stream.writeInt(encoding);
			stream.writeInt(codedCharSetId);
			stream.writeString(format);
			stream.writeInt(flags);
			stream.writeInt(nameValueCCSID);

			Enumeration e = contents.elements();
			String nextContent;
			int pad;
			while (e.hasMoreElements()) {
				nextContent = (String) e.nextElement();
				// An 11-character folder gets 1 pad space and a length prefix of 12.
				pad = getPadLength(nextContent);
				stream.writeInt(nextContent.length() + pad);
				stream.writeString(nextContent);
				stream.writeString(pads[pad]);
			}
			return result;
		}
	}

	/**
	 * Intialize this header from given stream, leaves stream at end of mq header.
	 */
	public void initialize(MQMessage stream) throws MQException, IOException {

		// parse structId
		String si = stream.readString(4);
		// Throws MQRC_RFH_ERROR for anything not starting with "RFH ", not version 2, or shorter
		// than the 36-byte fixed part.
		if (!strucId.equals(si)) {
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RFH_ERROR, this);
		}

		// parse version
		version = stream.readInt();
		if (version != 2) {
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RFH_ERROR, this);
		}

		// parse length
		strucLength = stream.readInt();
		if (strucLength < 36) {
			throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_RFH_ERROR, this);
		}

		// parse encoding and coded char set id
		encoding = stream.readInt();
		codedCharSetId = stream.readInt();

		format = stream.readString(8);
		flags = stream.readInt();
		nameValueCCSID = stream.readInt();

		synchronized (contents) {
			// Each folder is a 4-byte length then that many characters. The length includes
			// padding, so stored folders keep their trailing spaces. The loop stops when 4 or
			// fewer bytes are left.
			int toRead = strucLength - 36;
			contents.clear();

			// May or may not encounter nameValueData -- an empty name value data
			// is a 4 character block with length = 0.  So, there are always 4
			// characters waiting, and we read them.
			int len;
			while (toRead > 4) {
				len = stream.readInt();
				contents.addElement(stream.readString(len));
				toRead -= (4 + len);
			}
		}
	}

	/**
	 * Compute size of this struc.
	 */
	public int size() {
		// 36 for the fixed part plus, per folder, 4 for its length and the padded string: one
		// 11-character folder gives 36 + 4 + 12 = 52.
		int result = 36;
		synchronized (contents) {
			String c;
			Enumeration e = contents.elements();
			while (e.hasMoreElements()) {
				c = (String) e.nextElement();
				result += (4 + c.length() + getPadLength(c));
			}
		}
		return result;
	}

	/**
	 * Enumerate name character value data.
	 */
	public String[] getContents() throws IOException {
		// Returns a copy; changing the array does not change the header.
		synchronized (contents) {
			String[] result = new String[contents.size()];
			contents.copyInto(result);
			return result;
		}
	}

	/**
	 * Inner text of the first folder that, after trimming, is wrapped in <name>...</name>, or null.
	 * "<usr><a>1</a></usr>" with name "usr" gives "<a>1</a>".
	 */
	public String getFolder(String name) {
		String tag = null;
		synchronized (contents) {
			Enumeration e = contents.elements();
			while (tag == null && e.hasMoreElements()) {
				String test = ((String) e.nextElement()).trim();

				if (test.startsWith("<" + name + ">") && test.endsWith("</" + name + ">")) {
					tag = test.substring(name.length() + 2, test.length() - (name.length() + 3));
				}
			}
		}
		return tag;
	}

	public String getValue(String folder, String name) {
		return getValue(folder, name, 0);
	}

	/**
	 * Searches folder for the element named name and returns the text of the zero-based occurrence,
	 * or null when there are fewer occurrences or its end tag is missing.
	 * getValue("<a>1</a><a>2</a>", "a", 1) returns "2".
	 */
	public String getValue(String folder, String name, int occurrence) {
		String tag = null;
		int i = 0;
		int startTag = 0, endTag = -1;
		
		while (occurrence >= 0 && (startTag = folder.indexOf("<" + name + ">", i)) >= 0) {		
			endTag = folder.indexOf("</" + name + ">", startTag + name.length() + 2);
			i = endTag + name.length() + 3;
			if (occurrence-- == 0 && endTag >= 0) 
				tag = folder.substring(startTag + name.length() + 2, endTag);		
		}							

		return tag;
	}

	public void addContents(String folder) {
		// Null is ignored.
		if (folder != null) {
			contents.addElement(folder);
			strucLength += (4 + folder.length() + getPadLength(folder));
		}
	}

	/**
	 * Replace all name* and character* entries in this header with the given value.
	 * Updates strucLength.
	 */
	public void setContents(String folder) {
		synchronized (contents) {
			contents.clear();
			// Resets strucLength to the 36-byte fixed part before adding.
			strucLength = 4 + 8 + 4 + 4 + 4 + 4 + 4 + 4;
			addContents(folder);
		}
	}

	public void setContents(String[] folders) {
		synchronized (contents) {
			contents.clear();
			strucLength = 4 + 8 + 4 + 4 + 4 + 4 + 4 + 4;
			for (int i = 0; i < folders.length; i++)
				addContents(folders[i]);
		}
	}

	//
	//  aux. method
	//
	final static String[] pads = { "", " ", "  ", "   ", "", };

	/**
	 * Spaces needed to reach a multiple of 4, from 0 to 3, used to index pads: length 5 gives 3,
	 * length 8 gives 0.
	 */
	private int getPadLength(String s) {
		int r = s.length() % 4;
		return r > 0 ? 4 - r : 0;
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(getClass().getName());
		result.append(" (size ");
		result.append(size());
		result.append(" bytes): ");
		result.append("\n   - strucId: ");
		result.append(strucId);
		result.append("\n   - version: ");
		result.append(version);
		result.append("\n   - strucLength: ");
		result.append(strucLength);
		result.append("\n   - encoding: ");
		result.append(encoding);
		result.append("\n   - codedCharSetId: ");
		result.append(codedCharSetId);
		result.append("\n   - format: ");
		result.append(format);
		result.append("\n   - flags: ");
		result.append(flags);
		result.append("\n   - nameValueCCSID: ");
		result.append(nameValueCCSID);
		result.append("\n   - content: ");
		try {
			String[] content = getContents();
			for (int i = 0; i < content.length; i++) {
				result.append(content[i]);				
			}
		} catch (IOException e) {
			result.append(e.getMessage());
		}
		return new String(result);
	}

}

// end class MQRFH2
