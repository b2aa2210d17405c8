/*
 * Holds pager messages in arrival order in a Vector, counts the unread ones, and hands out an
 * array copy for display.
 */
package com.ibm.etools.mft.samples.pager;

import java.util.Vector;

/**
 * Represents a collection of pager messages.
 * 
 */

public class PagerMessageStore {

	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
			+ "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use,duplication "
			+ "or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Example Vendor.";

	Vector v = new Vector();

	public void add(PagerMessage m) {
		synchronized(v) {
			v.add(m);
		}
	}

	public int getMessageCount() {
		return v.size();
	}

	public int getUnreadMessageCount() {
		int result = 0;
		synchronized (v) {
			int i = v.size();
			// Walks from the end under the vector's lock, so the messages do not change during the
			// count.
			while (i-- > 0) {
				if (!((PagerMessage) v.elementAt(i)).isRead())
					result++;
			}
		}
		return result;
	}

	public PagerMessage getMessage(int i) {
		return (PagerMessage) v.elementAt(i);
	}

	/**
	 * Returns a new array, so later adds do not change a list that is already showing it.
	 */
	public Object[] getMessages() {
		return v.toArray();
	}

	public synchronized void clear() {
		v.clear();
	}
}
