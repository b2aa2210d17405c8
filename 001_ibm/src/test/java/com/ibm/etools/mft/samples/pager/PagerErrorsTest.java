/*
 * Drives the Pager and the Text Messenger against a queue manager that stops. The Pager opens into
 * standby with an error dialog and leaves it once the server is back and OK is pressed. A lost
 * connection is reported both in a dialog and on the status line, and a failed send keeps the
 * typed text.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.swt.ImageButton;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;

public class PagerErrorsTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void standsByWithoutQueueManagerAndReportsLostConnections() throws Exception {
		// Closing the server before open() is what makes the first connection fail.
		fixture.server.close();
		int dialogs = fixture.dialogs.size();
		Pager pager = Pager.getInstance(fixture.display);
		pager.open();
		String dialog = fixture.nextDialog(dialogs);
		assertTrue(dialog, dialog.startsWith("Pager\nThe Pager has no connection to queue manager QM1."));
		assertTrue(dialog, dialog.contains("Queue manager QM1 is not running"));
		assertTrue(Pager.current instanceof Pager.StandbyState);

		Shell shell = fixture.shell("Pager");
		Label status = PluginFixture.find(shell, Label.class).get(1);
		ImageButton ok = PluginFixture.find(shell, ImageButton.class).get(1);
		// The server restarts on the same port, the one written into pager.properties, so the
		// retry triggered by OK reaches it.
		fixture.startServer(fixture.port);
		PluginFixture.click(ok);
		assertEquals("0 messages ( 0 new )", status.getText());

		dialogs = fixture.dialogs.size();
		fixture.server.close();
		assertTrue(fixture.nextDialog(dialogs).contains("The Pager has no connection to queue manager QM1."));
		// After the dialog, the status line switches to the no-service text; the wait allows up to
		// three seconds for that.
		fixture.waitFor("no service", () -> status.getText().equals("No service (2009)"), 3000);

		TextMessenger messenger = TextMessenger.getInstance(fixture.display);
		messenger.open();
		messenger.text.setText("kept");
		dialogs = fixture.dialogs.size();
		PluginFixture.click(PluginFixture.button(messenger.shell, "Send"));
		assertTrue(fixture.nextDialog(dialogs).startsWith("Text Messenger\nThe Text Messenger could not reach queue manager QM1."));
		assertEquals("kept", messenger.text.getText());
	}
}
