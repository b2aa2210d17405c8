// Stand-in for the workbench host's UI plug-in base class (Eclipse 2.x API, with the descriptor constructor).
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Plugin;

public abstract class AbstractUIPlugin extends Plugin {

	public AbstractUIPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
	}
}
