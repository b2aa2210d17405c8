// Stand-in for the workbench host's resources plug-in: answers the one workspace.
package org.eclipse.core.resources;

public final class ResourcesPlugin {

	private static final IWorkspace workspace = new IWorkspace() {
	};

	private ResourcesPlugin() {
	}

	public static IWorkspace getWorkspace() {
		return workspace;
	}
}
