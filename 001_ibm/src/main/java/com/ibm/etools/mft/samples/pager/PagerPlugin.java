/*
 * Acts as the plug-in's entry object: the platform constructs it once, and the constructor stores
 * it as the shared instance that getDefault returns. Static helpers look up localized strings in
 * the plug-in's resource bundle, find the install directory, and read or write a pager.properties
 * file holding host, port, queue manager and channel settings. getImageDescriptor builds image
 * descriptors from the images folder. getResourceString goes through getDefault, so it depends on
 * the constructor having run first.
 */
package com.ibm.etools.mft.samples.pager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PagerPlugin extends AbstractUIPlugin {
	
    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	//The shared instance.
	private static PagerPlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	//Plugin id.
	public static String pluginid = "com.ibm.etools.mft.samples.pager"; //$NON-NLS-1$
	
	// File name of properties file
	private static final String propertiesFile = "pager.properties";
	/**
	 * Each prefix ends with an equals sign between spaces, so setProperties can append a value and
	 * write a line that Properties.load reads back as a key and value pair; the channel line
	 * already carries its fixed value.
	 */
	private static final String pagerHostAttribute = "pager.hostname = ";
	private static final String pagerPortAttribute = "pager.port = ";
	private static final String pagerqmNameAttribute = "pager.queuemanagername = ";
	private static final String pagerChannelAttribute = "pager.channel = SYSTEM.DEF.SVRCONN";

	/**
	 * Beach names; PublishMessage refers to this same array and picks one at random for each
	 * generated report.
	 */
	static final String[] topics = {
		"Pipeline", "South Shore", "Waimea", 
		"Sunset Beach", "Kawaihae", "Laniakea",
		"Kahaluu",
		"Rockpile", "Backdoor Pipe"};

		String imageDir = "images/"; //$NON-NLS-1$
	/**
	 * The constructor.
	 */
	public PagerPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		// Recorded first so getDefault works for code that runs later, such as the static setup in
		// PublishMessage and PagerStatusBar.
		plugin = this;
		try {
			resourceBundle = descriptor.getResourceBundle();
		}
		catch (MissingResourceException x) {
			// A null bundle is allowed; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static PagerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = PagerPlugin.getDefault().getResourceBundle();
		if (bundle == null) {
			// With no bundle, or no entry for the key, the key itself comes back, e.g.
			// "publishMessage.noWaves" yields that same text, so a non-null key always gives a
			// non-null string.
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	/**
	 * Resolves the install URL to a local file path used as a prefix joined directly to a file
	 * name; if resolution fails the prefix is empty, so the file name becomes relative to the
	 * working directory.
	 */
	public static String getInstallLoc(){	
		Plugin myPlugin = Platform.getPlugin(pluginid);
		String str = "";
		
		try {
				str = Platform.resolve(myPlugin.getDescriptor().getInstallURL()).getPath();
		}
		catch (IOException e) {
		}
		
		return str;
	}
	
	public static Properties getProperties() {	
		Properties p = null;
		Plugin myplugin = Platform.getPlugin(pluginid);
		try {
			 File f = new File(getInstallLoc() + propertiesFile);
			 InputStream in = null;
			 // The file in the install directory is preferred; only when it does not exist is the
			 // copy opened through the install URL.
			 if (!f.exists()) {
			 	URL root = myplugin.getDescriptor().getInstallURL();
			 	URL identity = new URL(root, propertiesFile);
			 	in = identity.openStream();
			 } else {
			 	in = new FileInputStream(f);
			 } 
			 try { 
			 	p = new Properties();
			 	p.load(in);
			 } finally {
			    // Closing in finally releases the stream even when load fails; an error on close
			    // is ignored.
			    try { in.close(); } catch (IOException e) {}
			 }
		} catch (Exception e) {
			// Any failure is only printed: the result is null if it happened before the Properties
			// object was made, otherwise whatever was loaded so far.
			System.out.println(e);
		}
		
		return p;		
	}
	
	/**
	 * Overwrites pager.properties in the install directory with four lines, e.g. port 1414 gives
	 * "pager.port = 1414"; an IOException is swallowed and the method simply returns.
	 */
	public static void setProperties(String host, int port, String qMgrName) {	
	   PrintWriter w = null;
	   try { 
         w = new PrintWriter(new FileWriter(getInstallLoc() + PagerPlugin.propertiesFile));
         w.println(pagerHostAttribute + host);
         w.println(pagerPortAttribute + port);
         w.println(pagerqmNameAttribute + qMgrName);
         w.println(pagerChannelAttribute);
         w.close();       
	   } catch (IOException e) {  
	   }
	}
	
	/**
	 * The URL is built as install URL, then images/, then the name, e.g. scroll-up.gif resolves to
	 * images/scroll-up.gif under the install location; null is returned only if a URL cannot be
	 * formed.
	 */
	public ImageDescriptor getImageDescriptor(String name) {
		try {
			URL installURL = getDescriptor().getInstallURL();
			URL url = new URL(installURL, imageDir);
			return ImageDescriptor.createFromURL(new URL(url, name));
		} catch (MalformedURLException e) {
			// should not happen
			return null;
		}
	}
}
