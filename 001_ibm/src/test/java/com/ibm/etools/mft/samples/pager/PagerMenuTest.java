/*
 * Walks the Pager's options menu with the Back, OK and Down buttons. The alert entry cycles
 * through four settings, and Delete empties the message list. Standby ends the receive thread; OK
 * then starts exactly one new thread, which still picks up messages. Closing the shell disconnects
 * the receiving connection, which the test reads through reflection.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.swt.ImageButton;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;

public class PagerMenuTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	@Test
	public void menuStepsTheAlertDeletesAllStandsByAndCloses() throws Exception {
		Pager pager = Pager.getInstance(fixture.display);
		pager.open();
		Shell shell = fixture.shell("Pager");
		Label status = PluginFixture.find(shell, Label.class).get(1);
		List<ImageButton> buttons = PluginFixture.find(shell, ImageButton.class);
		ImageButton back = buttons.get(0), ok = buttons.get(1), down = buttons.get(3);
		MQConnection sender = new MQConnection("PAGER");
		sender.putText("<Pager><Text>first</Text></Pager>");
		// A body that is not Pager XML still becomes a list entry, shown as its raw text.
		sender.putText("not xml");
		fixture.waitFor("two messages", () -> status.getText().equals("2 messages ( 2 new )"), 20000);
		ListPanel menu = (ListPanel) pager.getPanel();
		assertEquals("first", menu.list.getItem(0));
		assertEquals("not xml", menu.list.getItem(1));

		PluginFixture.click(back);
		assertEquals("Options", status.getText());
		// The first entry starts on sound and vibrate. Each OK moves it one step along this list,
		// so four presses bring it back to where it began.
		String[] alerts = { "Alert: vibrate only", "Alert: sound only", "Alert: silent", "Alert: sound and vibrate" };
		assertEquals(alerts[3], menu.list.getItem(0));
		for (String alert : alerts) {
			PluginFixture.click(ok);
			assertEquals(alert, menu.list.getItem(0));
		}

		// Down selects the second entry; choosing it empties the list and resets both counts to
		// zero.
		PluginFixture.click(down);
		PluginFixture.click(ok);
		assertEquals("0 messages ( 0 new )", status.getText());
		assertEquals(0, menu.list.getItemCount());

		// Back reopens the options, and two Downs from the top reach the third entry, which puts
		// the Pager into standby.
		PluginFixture.click(back);
		PluginFixture.click(down);
		PluginFixture.click(down);
		PluginFixture.click(ok);
		assertTrue(Pager.current instanceof Pager.StandbyState);
		// The receive loop thread must be gone, and the clock must have replaced the message
		// count, before OK wakes the Pager.
		fixture.waitFor("the receiver to end", () -> receivers() == 0, 3000);
		fixture.waitFor("the clock", () -> status.getText().matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"), 3000);
		PluginFixture.click(ok);
		assertEquals("0 messages ( 0 new )", status.getText());
		// A started thread shows no frames until it runs.
		fixture.waitFor("the receiver to start", () -> receivers() > 0, 3000);
		// Exactly one receive thread runs after waking, so standby leaves no old thread behind.
		assertEquals(1, receivers());
		sender.putText("after standby");
		fixture.waitFor("the message after standby", () -> menu.list.getItemCount() == 1, 20000);
		assertEquals("after standby", menu.list.getItem(0));

		// pagerConn is private, so the test reaches the Pager's receiving connection through
		// reflection.
		Field connection = Pager.class.getDeclaredField("pagerConn");
		connection.setAccessible(true);
		MQConnection receiving = (MQConnection) connection.get(pager);
		assertTrue(receiving.isConnected());
		shell.close();
		assertFalse(receiving.isConnected());
	}

	/** The threads in the Pager's receive loop. */
	static long receivers() {
		// Counts threads, not frames: a thread with Pager.run anywhere on its stack counts once,
		// however deep the call, and run methods of other classes are ignored.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().equals(Pager.class.getName()) && frame.getMethodName().equals("run")))
				.count();
	}
}
