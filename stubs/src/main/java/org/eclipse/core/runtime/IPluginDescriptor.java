// Stand-in for the workbench host's plug-in descriptor (Eclipse 2.x runtime API): only what the pager calls.
package org.eclipse.core.runtime;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public interface IPluginDescriptor {

	/** The plug-in's install folder, ending in a slash. */
	URL getInstallURL();

	/** The plugin.properties of the install folder; MissingResourceException when there is none. */
	ResourceBundle getResourceBundle() throws MissingResourceException;
}
