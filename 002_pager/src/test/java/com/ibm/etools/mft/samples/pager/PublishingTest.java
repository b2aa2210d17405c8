/*
 * Tests the pager's surf publisher, text messenger and queue connection against the PluginFixture
 * rule, which supplies the display, the queue-manager server and the record of dialogs and heard
 * beaches. The first test subscribes the publisher window to every beach, then starts and stops
 * publishing. It checks each report in the text box against the beaches the fixture heard, and
 * checks that a publication made after the window closes reaches no pager and opens no dialog. The
 * other tests check that a sent text arrives on PAGER, that a get on an empty queue fails only
 * after waiting, and that a stopped server shows error dialogs.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

/** Part 002_pager: its SurfPublisher, PublishMessage and MQConnection in its own build. */
public class PublishingTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void reportsWithTheirDateTextReachTheSubscribedPagerUntilThePublisherCloses() throws Exception {
		SurfPublisher publisher = SurfPublisher.getInstance(fixture.display);
		publisher.open();
		Shell shell = publisher.shell;
		PluginFixture.click(PluginFixture.button(shell, "Subscribe..."));
		// Moving every beach to the right-hand list before OK subscribes to all of them; the close
		// below expects SurfPublisher.right to be empty again.
		PluginFixture.click(SurfSubscriber.twinBox.moveAllRightButton);
		PluginFixture.click(PluginFixture.button(SurfSubscriber.twinBox.getShell(), "OK"));

		Text text = PluginFixture.find(shell, Text.class).get(0);
		PluginFixture.click(PluginFixture.button(shell, "Start"));
		fixture.waitFor("a report", () -> !text.getText().isEmpty(), 5000);
		PluginFixture.click(PluginFixture.button(shell, "Stop"));
		// Events are pumped for 3500 ms after Stop so that reports still arriving are shown before
		// the text is read.
		fixture.pump(3500);
		// Each report is a date in the shape weekday, month, day, time, zone and year, then a
		// colon and newline, then "beach: wind winds , waves height" and a blank line; group 1 is
		// the beach name.
		Matcher report = Pattern.compile("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ \\d{4}:\n([^:\n]+): "
				+ "(light|cross-shore|onshore) winds , waves ( flat|\\d ft)\n\n").matcher(text.getText());
		List<String> reported = new ArrayList<>();
		while (report.find()) {
			reported.add(report.group(1));
		}
		// Comparing with the number of blank-line-separated blocks makes any block that fails the
		// pattern fail the test; find would otherwise just skip it.
		assertEquals(text.getText().split("\n\n").length, reported.size());
		// The beaches must also appear in the same order the fixture heard them.
		assertEquals(reported, fixture.heardBeaches());

		PluginFixture.click(PluginFixture.button(shell, "Clear"));
		fixture.assertOnePublisherAfterRestart(shell, text);

		int dialogs = fixture.dialogs.size();
		shell.close();
		assertEquals(0, SurfPublisher.right.length);
		// A publication put straight on SURFWATCH after the close must reach no PAGER queue and
		// raise no dialog, which shows that closing removed the subscriptions.
		new PublicationAgent(new MQQueueManager(PluginFixture.QM), "SURFWATCH").publish("Pipeline", "late", 0);
		assertEquals(0, fixture.drain("PAGER").size());
		assertEquals(dialogs, fixture.dialogs.size());
	}

	@Test
	public void textsGoThroughThisPartsConnection() throws Exception {
		TextMessenger messenger = TextMessenger.getInstance(fixture.display);
		messenger.send("through 002");
		assertEquals("through 002", new PagerMessage(fixture.drain("PAGER").get(0)).getText());

		MQConnection connection = new MQConnection("PAGER");
		long start = System.currentTimeMillis();
		try {
			connection.getMessage();
			fail("a message from an empty queue");
		} catch (MQException e) {
			assertEquals(MQException.MQRC_NO_MSG_AVAILABLE, e.reasonCode);
		}
		// The get must take at least 100 ms before failing, so this connection waits on the queue
		// rather than answering at once.
		assertTrue(System.currentTimeMillis() - start >= 100);
	}

	@Test
	public void withoutQueueManagerStartAndCloseShowTheirErrors() throws Exception {
		fixture.server.close();
		// This part's publisher connects through the client's defaults: here, the stopped server's port.
		MQEnvironment.port = fixture.port;
		SurfPublisher publisher = SurfPublisher.getInstance(fixture.display);
		publisher.open();
		int dialogs = fixture.dialogs.size();
		PluginFixture.click(PluginFixture.button(publisher.shell, "Start"));
		// The dialog count is taken right before each action so that nextDialog reads the dialog
		// that action raised.
		assertTrue(fixture.nextDialog(dialogs).contains("The Surf Publisher could not publish: queue manager QM1 did not answer."));
		dialogs = fixture.dialogs.size();
		publisher.shell.close();
		assertTrue(fixture.nextDialog(dialogs).contains("The Surf Watch subscriptions could not be changed: queue manager QM1 did not answer."));
	}
}
