// Stand-in for the workbench host's workspace: the pager only hands it on.
package org.eclipse.core.resources;

public interface IWorkspace {
}
