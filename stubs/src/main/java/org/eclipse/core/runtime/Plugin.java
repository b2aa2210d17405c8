// Stand-in for the workbench host's plug-in base class (Eclipse 2.x runtime API): only what the pager calls.
package org.eclipse.core.runtime;

public abstract class Plugin {

	private final IPluginDescriptor descriptor;

	public Plugin(IPluginDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public final IPluginDescriptor getDescriptor() {
		return descriptor;
	}
}
