package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.rules.ExternalResource;

import stubs.host.Launcher;
import stubs.qm.QueueManagerServer;

/**
 * The plug-in as the launcher loads it, from a temporary copy of 001_ibm's plug-in files, with the queue-manager
 * stand-in on a free loopback port written into that copy's pager.properties. Message and error dialogs are closed as
 * they open, and their texts kept in dialogs.
 */
public class PluginFixture extends ExternalResource {

	public static final String QM = "QM1";

	public File folder;
	public PagerPlugin plugin;
	public Display display;
	public QueueManagerServer server;
	public int port;
	public final List<String> dialogs = new ArrayList<>();
	private boolean closingDialogs = true;

	@Override
	protected void before() throws Throwable {
		folder = Files.createTempDirectory("pager").toFile();
		Path source = new File("../001_ibm").toPath();
		try (Stream<Path> files = Files.walk(source.resolve("images"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, folder.toPath().resolve(source.relativize(file)));
			}
		}
		for (String name : new String[] { "plugin.xml", "plugin.properties", "pager.properties", "pager.wav" }) {
			Files.copy(source.resolve(name), folder.toPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
		}
		plugin = (PagerPlugin) Launcher.load(folder);
		startServer(0);
		PagerPlugin.setProperties("localhost", port, QM);
		display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof IconAndMessageDialog && shell.isVisible()) {
						StringBuilder text = new StringBuilder(shell.getText());
						for (Label label : find(shell, Label.class)) {
							if (!label.getText().isEmpty()) {
								text.append('\n').append(label.getText());
							}
						}
						dialogs.add(text.toString());
						shell.close();
					}
				}
				if (closingDialogs) {
					display.timerExec(50, this);
				}
			}
		});
	}

	@Override
	protected void after() {
		closingDialogs = false;
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	public void startServer(int onPort) throws IOException {
		server = QueueManagerServer.start(QM, onPort);
		port = server.getPort();
	}

	/** Runs the event loop until the condition holds; fails after the given time. */
	public void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			pump(10);
		}
	}

	/** Runs the event loop for the given time. */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The text of the dialog closed after countBefore others, waiting for it. */
	public String nextDialog(int countBefore) {
		waitFor("a dialog", () -> dialogs.size() > countBefore, 15000);
		return dialogs.get(countBefore);
	}

	public Shell shell(String title) {
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** The widgets of that type under the composite, depth first in creation order. */
	public static <T extends Widget> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static Button button(Composite parent, String text) {
		for (Button button : find(parent, Button.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/** A click, as the widget reports it to its selection listeners. */
	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The beaches of the reports in a surf publisher's text. */
	public static List<String> beaches(Text text) {
		List<String> beaches = new ArrayList<>();
		Matcher report = Pattern.compile(":\n([^:\n]+): ").matcher(text.getText());
		while (report.find()) {
			beaches.add(report.group(1));
		}
		return beaches;
	}

	/**
	 * Start, Stop and Start again on a surf publisher window: only the latest publishing thread goes on,
	 * so exactly three reports come in about six seconds. The pager's queue is emptied afterwards.
	 */
	public void assertOnePublisherAfterRestart(Shell shell, Text text) throws MQException {
		click(button(shell, "Start"));
		click(button(shell, "Stop"));
		click(button(shell, "Start"));
		waitFor("three reports", () -> beaches(text).size() >= 3, 10000);
		pump(500);
		assertEquals(3, beaches(text).size());
		click(button(shell, "Stop"));
		drain("PAGER");
	}

	/** Takes the surf reports waiting on the pager's queue, as the Pager reads them, and gives their beaches. */
	public List<String> heardBeaches() throws Exception {
		List<String> beaches = new ArrayList<>();
		for (MQMessage message : drain("PAGER")) {
			beaches.add(new PagerMessage(message).getText().replaceAll("(?s).*<Break>(.*)</Break>.*", "$1"));
		}
		return beaches;
	}

	/** Takes every message waiting on the queue. */
	public List<MQMessage> drain(String queueName) throws MQException {
		MQEnvironment.hostname = "localhost";
		MQEnvironment.port = port;
		MQQueueManager queueManager = new MQQueueManager(QM);
		MQQueue queue = queueManager.accessQueue(queueName, MQC.MQOO_INPUT_AS_Q_DEF);
		List<MQMessage> messages = new ArrayList<>();
		try {
			while (true) {
				MQMessage message = new MQMessage();
				queue.get(message, new MQGetMessageOptions());
				messages.add(message);
			}
		} catch (MQException e) {
			if (e.reasonCode != MQException.MQRC_NO_MSG_AVAILABLE) {
				throw e;
			}
		}
		queueManager.disconnect();
		return messages;
	}
}
