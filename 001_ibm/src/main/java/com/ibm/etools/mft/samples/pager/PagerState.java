package com.ibm.etools.mft.samples.pager;

/**
	* This is an interface that all classes that represent 
	* the different state of the pager should implement.
*/
public interface PagerState {

  public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	/**
	 * Each pager state implements these three events: init, okPressed and backPressed.
	 */
	void init();
	void okPressed();
	void backPressed();


}
