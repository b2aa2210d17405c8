/*
 * Drives the Surf Publisher window. It chooses subscriptions in the twin box and publishes reports
 * that reach the pager queue only for subscribed beaches. It then stops, restarts and closes the
 * window, which ends the subscriptions. Without a queue manager, Start and the subscription
 * dialog's OK each show an error dialog.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQQueueManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

public class SurfTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void subscribedBeachesOnlyReachThePagerUntilThePublisherCloses() throws Exception {
		SurfPublisher publisher = SurfPublisher.getInstance(fixture.display);
		publisher.open();
		Shell shell = publisher.shell;
		PluginFixture.click(PluginFixture.button(shell, "Subscribe..."));
		TwinBox box = SurfSubscriber.twinBox;
		assertEquals(Arrays.asList(PagerPlugin.topics), Arrays.asList(box.getLeftContents()));
		// All topics are moved right and Waimea is moved back, leaving eight subscribed beaches.
		PluginFixture.click(box.moveAllRightButton);
		box.rightList.setSelection(new StructuredSelection("Waimea"));
		PluginFixture.click(box.moveLeftButton);
		PluginFixture.click(PluginFixture.button(box.getShell(), "OK"));
		assertTrue(SurfSubscriber.surfSubscriber.isDisposed());
		List<Object> subscribed = Arrays.asList(SurfPublisher.right);
		assertEquals(8, subscribed.size());

		Text text = PluginFixture.find(shell, Text.class).get(0);
		PluginFixture.click(PluginFixture.button(shell, "Start"));
		fixture.waitFor("two reports", () -> PluginFixture.beaches(text).size() == 2, 10000);
		PluginFixture.click(PluginFixture.button(shell, "Stop"));
		// Pumping for 3.5 seconds after Stop checks that no further report is written, so the
		// count stays at two.
		fixture.pump(3500);
		List<String> reported = PluginFixture.beaches(text);
		assertEquals(2, reported.size());
		// Only the subscribed beaches among those reported should have reached the pager queue, in
		// the same order.
		reported.retainAll(subscribed);
		assertEquals(reported, fixture.heardBeaches());
		PluginFixture.click(PluginFixture.button(shell, "Clear"));
		assertEquals("", text.getText());

		fixture.assertOnePublisherAfterRestart(shell, text);

		PluginFixture.click(PluginFixture.button(shell, "Subscribe..."));
		// Reopening the subscriber shows the current subscriptions on its right side.
		assertArrayEquals(SurfPublisher.right, SurfSubscriber.twinBox.getRightContents());
		shell.close();
		assertTrue(SurfSubscriber.surfSubscriber.isDisposed());
		assertEquals(0, SurfPublisher.right.length);
		// The new connection reads its port from MQEnvironment; drain has already set the host to
		// localhost.
		MQEnvironment.port = fixture.port;
		// A Pipeline publication made after the window closed is not delivered, so closing removed
		// the subscriptions.
		new PublicationAgent(new MQQueueManager(PluginFixture.QM), "SURFWATCH").publish("Pipeline", "late", 0);
		assertEquals(0, fixture.drain("PAGER").size());
	}

	@Test
	public void withoutQueueManagerStartAndSubscribeShowTheirErrors() throws Exception {
		// Closing the server first makes both Start and the subscription change fail.
		fixture.server.close();
		SurfPublisher publisher = SurfPublisher.getInstance(fixture.display);
		publisher.open();
		int dialogs = fixture.dialogs.size();
		PluginFixture.click(PluginFixture.button(publisher.shell, "Start"));
		assertTrue(fixture.nextDialog(dialogs).startsWith("Surf Publisher\nThe Surf Publisher could not publish: queue manager QM1 did not answer."));

		PluginFixture.click(PluginFixture.button(publisher.shell, "Subscribe..."));
		dialogs = fixture.dialogs.size();
		PluginFixture.click(PluginFixture.button(SurfSubscriber.twinBox.getShell(), "OK"));
		assertTrue(fixture.nextDialog(dialogs).startsWith("Surf Subscriber\nThe Surf Watch subscriptions could not be changed: queue manager QM1 did not answer."));
	}
}
