/*
 * Checks the text messenger and the two surf windows through the PluginFixture rule. Each window's
 * banner text must overlap its banner image, and a sent text must reach PAGER and clear the input.
 * Subscribing to all beaches and publishing must show one report per beach the fixture heard.
 * assertBanner is the shared check, finding both labels among the shell's widgets.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

/** Part 003_pager: its TextMessenger, SurfPublisher and SurfSubscriber in its own build. */
public class WindowsTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	/** The banner text stands over the banner image. */
	static void assertBanner(Shell shell, String text) {
		Label image = null, banner = null;
		// The last label with an image is taken as the image, and the label whose text is the
		// given text plus one trailing space is taken as the banner; if either is absent,
		// getBounds throws NullPointerException.
		for (Label label : PluginFixture.find(shell, Label.class)) {
			if (label.getImage() != null) {
				image = label;
			} else if (label.getText().equals(text + " ")) {
				banner = label;
			}
		}
		// The text is the failure message.
		assertTrue(text, banner.getBounds().intersects(image.getBounds()));
	}

	@Test
	public void textMessengerShowsItsBannerAndSends() throws Exception {
		TextMessenger messenger = TextMessenger.getInstance(fixture.display);
		messenger.open();
		assertBanner(messenger.shell, "Text Messenger");
		messenger.text.setText("from 003");
		int dialogs = fixture.dialogs.size();
		PluginFixture.click(PluginFixture.button(messenger.shell, "Send"));
		assertEquals("Text Messenger\nThe message was sent to the pager.", fixture.nextDialog(dialogs));
		// Sending clears the input field.
		assertEquals("", messenger.text.getText());
		assertEquals("from 003", new PagerMessage(fixture.drain("PAGER").get(0)).getText());
	}

	@Test
	public void surfWindowsShowTheirBannersAndPublishToTheSubscribedPager() throws Exception {
		SurfPublisher publisher = SurfPublisher.getInstance(fixture.display);
		publisher.open();
		assertBanner(publisher.shell, "Surf Watch");
		PluginFixture.click(PluginFixture.button(publisher.shell, "Subscribe..."));
		Shell dialog = SurfSubscriber.twinBox.getShell();
		assertBanner(dialog, "Surf Watch");
		PluginFixture.click(SurfSubscriber.twinBox.moveAllRightButton);
		PluginFixture.click(PluginFixture.button(dialog, "OK"));
		// OK must also dispose the subscription dialog.
		assertTrue(dialog.isDisposed());

		Text text = PluginFixture.find(publisher.shell, Text.class).get(0);
		PluginFixture.click(PluginFixture.button(publisher.shell, "Start"));
		fixture.waitFor("a report", () -> !text.getText().isEmpty(), 5000);
		PluginFixture.click(PluginFixture.button(publisher.shell, "Stop"));
		fixture.pump(3500);
		List<String> heard = fixture.heardBeaches();
		assertEquals(text.getText().split("\n\n").length, heard.size());
		// Only the first heard beach is looked for, right after the date line's colon and newline;
		// the count check above ties report blocks to beaches.
		assertTrue(text.getText().contains(":\n" + heard.get(0) + ": "));

		PluginFixture.click(PluginFixture.button(publisher.shell, "Clear"));
		fixture.assertOnePublisherAfterRestart(publisher.shell, text);

		publisher.shell.close();
		assertEquals(0, SurfPublisher.right.length);
	}
}
