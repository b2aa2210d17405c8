// Stand-in for the workbench host's platform (Eclipse 2.x runtime API): the plug-in registry that the launcher fills.
package org.eclipse.core.runtime;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class Platform {

	private static final Map<String, Plugin> plugins = new HashMap<>();

	private Platform() {
	}

	/** Registers a constructed plug-in under its id, as the host does when it activates one. */
	public static synchronized void register(String id, Plugin plugin) {
		plugins.put(id, plugin);
	}

	/** The registered plug-in, or null. */
	public static synchronized Plugin getPlugin(String id) {
		return plugins.get(id);
	}

	/** Install URLs are already file URLs here, so they resolve to themselves. */
	public static URL resolve(URL url) throws IOException {
		return url;
	}
}
