/*
 * Exercises PublicationAgent and SubscriptionAgent against the queue manager. Publications on
 * subscribed topics reach the PAGER queue, and a retained publication is sent again on request
 * until it is deleted. Unsubscribing stops delivery. Replies that are not a plain OK become
 * MQExceptions carrying the reply's completion and reason codes.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class PubSubTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	/**
	 * Passes only if the call throws a RuntimeException whose cause is an MQException with both
	 * expected codes.
	 */
	static void assertFails(int completionCode, int reasonCode, Runnable call) {
		try {
			call.run();
			fail("no exception");
		} catch (RuntimeException e) {
			MQException mqe = (MQException) e.getCause();
			assertEquals(completionCode, mqe.completionCode);
			assertEquals(reasonCode, mqe.reasonCode);
		}
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Wraps a call that may throw checked exceptions so it fits Runnable; the original exception
	 * becomes the cause that assertFails unpacks.
	 */
	static Runnable unchecked(Call call) {
		return () -> {
			try {
				call.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	@Test
	public void publicationsReachSubscribersAndRetainedOnesCanBeAskedForAndDeleted() throws Exception {
		// MQQueueManager takes its host and port from these static MQEnvironment fields, so they
		// must be set before connecting.
		MQEnvironment.hostname = "localhost";
		MQEnvironment.port = fixture.port;
		MQQueueManager qmgr = new MQQueueManager(PluginFixture.QM);
		SubscriptionAgent subscriber = new SubscriptionAgent(qmgr);
		PublicationAgent publisher = new PublicationAgent(qmgr, "SURFWATCH");
		subscriber.subscribe(new String[] { "Pipeline", "Waimea" }, "PAGER", null, new byte[] { 4 }, null,
				SubscriptionAgent.NonPers | SubscriptionAgent.Local | SubscriptionAgent.InformIfRet);

		publisher.publish("Pipeline", "<Pager><Text>6 ft</Text></Pager>",
				PublicationAgent.RetainPub | PublicationAgent.PubTime | PublicationAgent.SeqNum);
		publisher.publish("Waimea", "calm", null, null, new byte[] { 1, 2, 3 }, PublicationAgent.Local | PublicationAgent.OtherSubsOnly);
		// Sunset Beach has no subscription, so this publication is not delivered.
		publisher.publish("Sunset Beach", "unheard", 0);
		// The update request resends the retained Pipeline publication. That makes three
		// deliveries in order: Pipeline, Waimea, then Pipeline again.
		subscriber.requestUpdate("Pipeline", "PAGER", null);
		List<MQMessage> heard = fixture.drain("PAGER");
		assertEquals(3, heard.size());
		assertEquals("6 ft", new PagerMessage(heard.get(0)).getText());
		assertEquals("calm", new PagerMessage(heard.get(1)).getText());
		assertEquals("6 ft", new PagerMessage(heard.get(2)).getText());

		// Once the retained publication is deleted, both asking for it and deleting it again fail
		// with the same codes.
		publisher.deletePublication("Pipeline", PublicationAgent.Local);
		assertFails(2, 3077, unchecked(() -> subscriber.requestUpdate("Pipeline", "PAGER", null)));
		assertFails(2, 3077, unchecked(() -> publisher.deletePublication("Pipeline", 0)));
		// With DeregAll, the later Waimea publication is no longer delivered either, though only
		// Pipeline is named here. A further unsubscribe from Waimea then fails.
		subscriber.unsubscribe(new String[] { "Pipeline" }, "PAGER", null, SubscriptionAgent.DeregAll);
		publisher.publish("Waimea", "after", 0);
		assertEquals(0, fixture.drain("PAGER").size());
		assertFails(2, 3073, unchecked(() -> subscriber.unsubscribe("Waimea", "PAGER", null, 0)));
	}

	@Test
	public void repliesOtherThanOkBecomeExceptions() {
		PublicationAgent publisher = new PublicationAgent();
		SubscriptionAgent subscriber = new SubscriptionAgent();
		// The three replies are a warning with its own reason, an error without a reason, and a
		// folder that is not a reply at all. The last two both get reason 2195, with completion 2
		// and -1.
		String[] replies = { "<pscr><Completion>warning</Completion><Reason>3081</Reason></pscr>",
				"<pscr><Completion>error</Completion></pscr>", "<other/>" };
		int[][] expected = { { 1, 3081 }, { 2, 2195 }, { -1, 2195 } };
		// Each reply is checked by both agents; neither was given a queue manager, so
		// checkResponse works on the reply alone.
		for (int i = 0; i < replies.length; i++) {
			MQRFH2 reply = new MQRFH2(replies[i]);
			assertFails(expected[i][0], expected[i][1], unchecked(() -> publisher.checkResponse(reply)));
			assertFails(expected[i][0], expected[i][1], unchecked(() -> subscriber.checkResponse(reply)));
		}
	}
}
