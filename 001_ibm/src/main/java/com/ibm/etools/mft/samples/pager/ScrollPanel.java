/*
 * Declares the two scrolling moves, scrollUp and scrollDown, that a panel with movable content
 * provides; it holds no state.
 */
package com.ibm.etools.mft.samples.pager;

public interface ScrollPanel {

  public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
  
	void scrollUp();
	void scrollDown();
}
