/*
 * Checks that a twin box moves the selected items, or all items, to the end of the other list. The
 * selection then passes to a remaining item. Only the move buttons that have something to act on
 * are enabled.
 */
package com.ibm.etools.mft.samples.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;

public class TwinBoxTest {

	@Rule
	public PluginFixture fixture = new PluginFixture();

	/** Which of <, >, >>, << are enabled. */
	static String enabled(TwinBox box) {
		// Joins the enabled buttons' symbols in a fixed order, so ">>>" means > and >> together
		// and "" means none.
		return (box.moveLeftButton.getEnabled() ? "<" : "") + (box.moveRightButton.getEnabled() ? ">" : "")
				+ (box.moveAllRightButton.getEnabled() ? ">>" : "") + (box.moveAllLeftButton.getEnabled() ? "<<" : "");
	}

	@Test
	public void movesSelectedOrAllItemsAndEnablesOnlyTheMovesThatCanAct() {
		TwinBox box = new TwinBox(new Shell(fixture.display), SWT.NONE);
		box.setLeftContents(new Object[] { "a", "b", "c", "d" });
		assertEquals(">>", enabled(box));

		box.leftList.setSelection(new StructuredSelection(new Object[] { "b", "c" }));
		// Selecting b and c on the left enables the single move right as well as move all right.
		assertEquals(">>>", enabled(box));
		PluginFixture.click(box.moveRightButton);
		assertArrayEquals(new Object[] { "a", "d" }, box.getLeftContents());
		assertArrayEquals(new Object[] { "b", "c" }, box.getRightContents());
		// After b and c move, the selection passes to d, the item that followed them.
		assertEquals("d", ((IStructuredSelection) box.leftList.getSelection()).getFirstElement());

		box.rightList.setSelection(new StructuredSelection("c"));
		PluginFixture.click(box.moveLeftButton);
		assertArrayEquals(new Object[] { "a", "d", "c" }, box.getLeftContents());
		// c is appended after d on the left, and the right selection falls on b, the only item
		// left there.
		assertEquals("b", ((IStructuredSelection) box.rightList.getSelection()).getFirstElement());
		// The second click moves b, which empties the right list and leaves only >> enabled.
		PluginFixture.click(box.moveLeftButton);
		assertArrayEquals(new Object[0], box.getRightContents());
		assertEquals(">>", enabled(box));

		PluginFixture.click(box.moveAllRightButton);
		// Moving all keeps the order a, d, c, b, and moving them back keeps it too.
		assertArrayEquals(new Object[] { "a", "d", "c", "b" }, box.getRightContents());
		assertEquals("<<", enabled(box));
		PluginFixture.click(box.moveAllLeftButton);
		assertArrayEquals(new Object[] { "a", "d", "c", "b" }, box.getLeftContents());
		assertEquals(">>", enabled(box));
	}
}
