/*
 * Abstract pager menu entry holding a label shown by the list. Subclasses define run, which
 * performs the entry's action and returns the PagerState to move to.
 */
package com.ibm.etools.mft.samples.pager;

import org.eclipse.swt.graphics.Image;

/**
 * Provides a base menu item.
 */

public abstract class PagerMenuItem {
	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
			+ "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use,duplication "
			+ "or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Example Vendor.";

	String text;
	Image image;

	public PagerMenuItem(String t) {
		text = t;
	}

	abstract public PagerState run();

	public Image getImage() {
		return image;
	}

	public String getText() {
		return text;
	}
	
		
}
