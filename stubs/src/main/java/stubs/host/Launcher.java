// Stand-in for the workbench host's launcher: it loads one plug-in folder as the host would, opens the windows
// named on the command line and runs the event loop until every shell is gone.
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public final class Launcher {

	private Launcher() {
	}

	/**
	 * Reads the folder's plugin.xml (id and class), builds the descriptor, constructs the plug-in class with it and
	 * registers it for Platform.getPlugin.
	 */
	public static Plugin load(File folder) throws Exception {
		File dir = folder.getCanonicalFile();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir, "plugin.xml")).getDocumentElement();
		IPluginDescriptor descriptor = new Descriptor(dir.toURI().toURL());
		Plugin plugin = (Plugin) Class.forName(root.getAttribute("class"))
				.getConstructor(IPluginDescriptor.class).newInstance(descriptor);
		Platform.register(root.getAttribute("id"), plugin);
		return plugin;
	}

	/**
	 * Opens the window class of the plug-in's package: through its getInstance(Display).open() where it has one,
	 * else as a dialog, new Window(shell).open().
	 */
	public static void open(Display display, Plugin plugin, String window) throws Exception {
		Class<?> type = Class.forName(plugin.getClass().getPackage().getName() + "." + window);
		Object instance;
		try {
			instance = type.getMethod("getInstance", Display.class).invoke(null, display);
		} catch (NoSuchMethodException e) {
			instance = type.getConstructor(Shell.class).newInstance(display.getActiveShell());
		}
		Method open = type.getMethod("open");
		open.invoke(instance);
	}

	/** Arguments: the plug-in folder, then the names of the windows to open. */
	public static void main(String[] args) throws Exception {
		Plugin plugin = load(new File(args[0]));
		Display display = new Display();
		for (int i = 1; i < args.length; i++) {
			open(display, plugin, args[i]);
		}
		while (display.getShells().length > 0) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException e) {
				// The host logs what an event handler throws and keeps its event loop going.
				e.printStackTrace();
			}
		}
		// The Pager's worker thread never ends by itself, so the host ends the JVM.
		System.exit(0);
	}

	/** The descriptor of a plug-in installed in a folder. */
	static final class Descriptor implements IPluginDescriptor {
		private final URL installURL;

		Descriptor(URL installURL) {
			this.installURL = installURL;
		}

		public URL getInstallURL() {
			return installURL;
		}

		public ResourceBundle getResourceBundle() throws MissingResourceException {
			try (InputStream in = new URL(installURL, "plugin.properties").openStream()) {
				return new PropertyResourceBundle(in);
			} catch (IOException e) {
				throw new MissingResourceException("No plugin.properties in " + installURL, "plugin", "");
			}
		}
	}
}
