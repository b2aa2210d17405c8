/*
 * Shows either the message store's messages or a menu's items as a single-selection list, through
 * a JFace ListViewer over an SWT List. Each setInput replaces the contents and selects the first
 * row. scrollUp and scrollDown move the selection one row and adjust the top row so the selection
 * stays in view. After each change the status bar's up and down arrows are set from whether rows
 * lie above the top or beyond LINE_COUNT visible rows.
 */
package com.ibm.etools.mft.samples.pager;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

/**
 * Provides paging menu lists.
 */

class ListPanel implements ScrollPanel {
	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 " + "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
				 + "US Government Users Restricted Rights - Use,duplication "
				 + "or disclosure restricted by GSA ADP Schedule Contract with "
				 + "Example Vendor.";

	List list;
	ListViewer viewer;
	StatusBar status;

	/**
	 * status is assigned after createControl, which does not use it; setInput and the scroll
	 * methods do, so they need it set.
	 */
	public ListPanel(Composite parent, StatusBar sb) {
		createControl(parent);
		this.status = sb;
	}

	public Control createControl(Composite parent) {
		Display display = parent.getDisplay();
		
		list = new List(parent, SWT.SINGLE);
		list.setBackground(new Color(display, Pager.LCD_ON_COLOR));
		viewer = new ListViewer(list);

		// Set up the viewers label provider.
		viewer.setLabelProvider(new LabelProvider() {
			// Shows a message's or menu item's own text, and falls back to toString for anything
			// else.
			public String getText(Object element) {
				return element instanceof PagerMessage
				 ? ((PagerMessage) element).getText()
				 : element instanceof PagerMenuItem
				 ? ((PagerMenuItem) element).getText()
				 : element.toString();
			}
		});

		// Set up the viewers content provider.
		viewer.setContentProvider(new IStructuredContentProvider() {
			// Input is expected to be an Object[], as both setInput overloads supply; any other
			// input shows an empty list instead of throwing.
			public Object[] getElements(Object inputElement) {
				try {
					return (Object[]) inputElement;
				}
				catch (ClassCastException e) {
					return new Object[0];
				}
			}

			public void inputChanged(
				Viewer viewer,
				Object oldInput,
				Object newInput) {
					viewer.refresh();
			}
			
			public void dispose() {}
		});
		
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore default selection
			}
		});

		return list;
	}

	public Control getControl() {
		return list;
	}

	/**
	 * Selecting row 0 means nothing is above the top, so the up arrow is off; the down arrow
	 * appears only with more than LINE_COUNT entries.
	 */
	public void setInput(PagerMessageStore ms) {
		Object[] msgs = ms.getMessages();
		viewer.setInput(msgs);
		list.setSelection(0);
		status.showScrollsUp(false);
		status.showScrollsDown(msgs.length > Pager.LINE_COUNT);		
	}

	public void setInput(PagerMenuItem[] menu) {
		viewer.setInput(menu);
		list.setSelection(0);
		status.showScrollsUp(false);
		status.showScrollsDown(menu.length > Pager.LINE_COUNT);		
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public Object getSelection() {
		int index =list.getSelectionIndex();
		return index < 0 ? null : viewer.getElementAt(index);
	}
	
	public void scrollUp() {
		int currentIndex = list.getSelectionIndex();
		
		// With no selection, starting one past the last item lets the decrement below select the
		// last item; a long list is also scrolled to the end.
		if (currentIndex < 0) {
			currentIndex = list.getItemCount();
			if (list.getItemCount() > Pager.LINE_COUNT)
				list.setTopIndex(list.getItemCount() - 1);
		}
		
		// Compares the old index, then uses the decremented one: at index 0 nothing moves. From
		// index 5 with top row 5, the new index 4 is above the top, so the top becomes 4.
		if (currentIndex-- > 0){
			if (currentIndex < list.getTopIndex()) 
				list.setTopIndex(currentIndex);
			list.setSelection(currentIndex);
		}
		
		status.showScrollsUp(list.getTopIndex() > 0);
		status.showScrollsDown((list.getItemCount() - list.getTopIndex()) > Pager.LINE_COUNT);		
		
	}
	
	public void scrollDown() {
		int currentIndex = list.getSelectionIndex();
		
		if (currentIndex < 0) 
			currentIndex = -1;
					
		// Compares the old index, so the last item does not move. When the new index passes the
		// last visible row (top + LINE_COUNT - 1), it becomes the new top row.
		if (currentIndex++ < list.getItemCount() - 1) {
			if (currentIndex > list.getTopIndex() + Pager.LINE_COUNT - 1)
				list.setTopIndex(currentIndex);
			list.setSelection(currentIndex);
		}

		status.showScrollsUp(list.getTopIndex() > 0);
		status.showScrollsDown((list.getItemCount() - list.getTopIndex()) > Pager.LINE_COUNT);		
	}

	public void refresh() {
		viewer.refresh();
	}	
	
}
