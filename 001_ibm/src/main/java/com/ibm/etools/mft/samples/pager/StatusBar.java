/*
 * Declares what a pager status area offers: building its SWT control under a parent and returning
 * it later, showing text or a running clock, and switching the connection, unread-message and
 * scroll indicators.
 */
package com.ibm.etools.mft.samples.pager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

interface StatusBar {
  public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

  public Control createControl(Composite parent);
  public void showText(String aText);
  public void showTimeDate();
  public void showConnected(boolean aValue);
  public void showScrollsUp(boolean aValue);
  public void showScrollsDown(boolean aValue);
  public void showUnreadMessages(boolean aValue);
  public Control getControl();
}
