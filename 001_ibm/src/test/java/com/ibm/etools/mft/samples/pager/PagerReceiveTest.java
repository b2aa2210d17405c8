/*
 * Sends two texts from the Text Messenger and reads them on the Pager. Each send is confirmed in a
 * dialog and clears the input, then the list and counts update. Opening the ten-line text shows
 * its time stamp, and scroll arrows follow the top line. Going back marks that message read.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;

import com.ibm.swt.ImageButton;

public class PagerReceiveTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void textsSentFromTheMessengerAreReadOnThePager() {
		Pager pager = Pager.getInstance(fixture.display);
		pager.open();
		Shell shell = fixture.shell("Pager");
		List<Label> labels = PluginFixture.find(shell, Label.class);
		// Labels are in creation order: 1 is the status line, 2 the unread marker, and 3 and 4 the
		// up and down arrows.
		Label status = labels.get(1), unread = labels.get(2), up = labels.get(3), down = labels.get(4);
		List<ImageButton> buttons = PluginFixture.find(shell, ImageButton.class);
		ImageButton ok = buttons.get(1), upButton = buttons.get(2), downButton = buttons.get(3);
		assertEquals("0 messages ( 0 new )", status.getText());

		TextMessenger messenger = TextMessenger.getInstance(fixture.display);
		messenger.open();
		// The second text has ten lines, so the text panel has to scroll and the arrow labels can
		// be checked.
		for (String text : new String[] { "Surf is up", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10" }) {
			int dialogs = fixture.dialogs.size();
			messenger.text.setText(text);
			PluginFixture.click(PluginFixture.button(messenger.shell, "Send"));
			assertEquals("Text Messenger\nThe message was sent to the pager.", fixture.nextDialog(dialogs));
			assertEquals("", messenger.text.getText());
		}
		fixture.waitFor("both texts", () -> status.getText().equals("2 messages ( 2 new )"), 20000);
		assertTrue(unread.getVisible());

		ListPanel list = (ListPanel) pager.getPanel();
		assertEquals("Surf is up", list.list.getItem(0));
		PluginFixture.click(downButton);
		assertEquals(1, list.list.getSelectionIndex());
		// Up then Down returns the selection to the second message before OK opens it.
		PluginFixture.click(upButton);
		PluginFixture.click(downButton);
		PluginFixture.click(ok);
		assertTrue(Pager.current instanceof Pager.MessageTextState);
		// While a message is shown, the status line holds a date and time in two-digit fields
		// instead of the counts.
		assertTrue(status.getText().matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		TextPanel text = (TextPanel) pager.getPanel();
		assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", text.text.getText());
		assertTrue(down.getVisible());
		assertFalse(up.getVisible());
		PluginFixture.click(downButton);
		// Each Down scrolls by one line, and the up arrow shows only while the top line is not the
		// first.
		assertEquals(1, text.text.getTopIndex());
		assertTrue(up.getVisible());
		PluginFixture.click(upButton);
		assertEquals(0, text.text.getTopIndex());
		assertFalse(up.getVisible());

		PluginFixture.click(buttons.get(0));
		// Going back after reading the second message lowers the new count from 2 to 1, while the
		// total stays at 2.
		assertEquals("2 messages ( 1 new )", status.getText());
	}
}
