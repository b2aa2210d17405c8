/*
 * Checks that the configuration dialog edits the settings a new MQConnection reads. A connection
 * first fails on port 1. The dialog is then filled in and validated field by field. After OK, both
 * the rewritten pager.properties and a fresh connection use the new values.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

public class ConfigDialogTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void editsTheConnectionThatTheNextConnectionUses() throws Exception {
		// Port 1 differs from the fixture's port, so the connection below must fail before the
		// dialog changes anything.
		PagerPlugin.setProperties("localhost", 1, PluginFixture.QM);
		try {
			new MQConnection("PAGER");
			fail("connected through port 1");
		} catch (MQException e) {
			assertEquals(MQException.MQRC_Q_MGR_NOT_AVAILABLE, e.reasonCode);
		}
		ConfigDialog dialog = new ConfigDialog(null);
		// open() does not return until the dialog closes, so these checks are queued rather than
		// run directly. The event loop that open() drives picks the runnable up once the shell
		// exists, and the final click on OK is what lets open() return.
		fixture.display.asyncExec(() -> {
			Shell shell = dialog.getShell();
			List<Text> fields = PluginFixture.find(shell, Text.class);
			// The text fields are found in creation order, so index 0 is the host, 1 the port and
			// 2 the queue manager name.
			Text host = fields.get(0), port = fields.get(1), qmName = fields.get(2);
			Button ok = PluginFixture.button(shell, IDialogConstants.OK_LABEL);
			assertEquals(Arrays.asList("localhost", "1", PluginFixture.QM),
					Arrays.asList(host.getText(), port.getText(), qmName.getText()));

			// An empty port and a port containing a letter both keep OK disabled; only a number
			// enables it again.
			port.setText("");
			assertFalse(ok.getEnabled());
			port.setText("14x4");
			assertFalse(ok.getEnabled());
			port.setText(String.valueOf(fixture.port));
			assertTrue(ok.getEnabled());
			// 65 characters is one over the host limit named in the message, and 49 is likewise
			// one over the 48-character queue manager limit.
			host.setText("h".repeat(65));
			assertEquals("The host name may be at most 64 characters long.", dialog.getErrorMessage());
			assertFalse(ok.getEnabled());
			host.setText("127.0.0.1");
			qmName.setText("q".repeat(49));
			assertEquals("The queue manager name may be at most 48 characters long.", dialog.getErrorMessage());
			assertFalse(ok.getEnabled());
			qmName.setText(PluginFixture.QM);
			// With all three fields valid again, the error message is cleared rather than
			// replaced.
			assertNull(dialog.getErrorMessage());
			PluginFixture.click(ok);
		});
		dialog.open();

		// The file is rewritten with four keys in this order, including the channel, which none of
		// the three fields edited.
		assertEquals(Arrays.asList("pager.hostname = 127.0.0.1", "pager.port = " + fixture.port,
				"pager.queuemanagername = QM1", "pager.channel = SYSTEM.DEF.SVRCONN"),
				Files.readAllLines(new File(fixture.folder, "pager.properties").toPath()));
		assertTrue(new MQConnection("PAGER").isConnected());
	}
}
