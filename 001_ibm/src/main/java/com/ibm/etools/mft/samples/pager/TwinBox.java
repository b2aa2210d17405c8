/*
 * Builds a two-list chooser: items sit in one of two vectors, each shown by a ListViewer, and four
 * buttons between the lists move the selected items or all items across. Each list's content
 * provider reads its vector directly, so every change edits the vectors first and then resets the
 * viewer input to make it re-read them. Selection changes and every move end in updateButtons,
 * which enables a button only when it has something to move. The two single-item moves share the
 * ContentMover listener, built once per direction over the same lists and vectors.
 */
package com.ibm.etools.mft.samples.pager;

import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TwinBox extends Composite {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    Label leftLabel;
    Label rightLabel;
    ListViewer leftList;
    ListViewer rightList;
    Vector leftContents = new Vector();
    Vector rightContents = new Vector();
    Button moveLeftButton;
    Button moveRightButton;
    Button moveAllRightButton;
    Button moveAllLeftButton;

    /**
     * Both label texts are looked up from the plugin's resources when the box is built;
     * setLabelText can replace them later.
     */
    String rightLabelText = PagerPlugin.getResourceString("twinBox.rightLabelText"); //$NON-NLS-1$
    String leftLabelText = PagerPlugin.getResourceString("twinBox.leftLabelText"); //$NON-NLS-1$

    public TwinBox(Composite parent, int style) {
        super(parent, style);
        LabelProvider lp = new LabelProvider();

        // Spacing is scaled from the parent's font. Example for a font 16 pixels high with an
        // average character width of 7: hs = 1, vs = 2, buttonHs = 4, buttonVs = 8, buttonWidth =
        // 32; the shifts truncate, so buttonHs is the character width rounded down to a multiple
        // of 4.
        GC gc = new GC(parent);
        FontMetrics metrics = gc.getFontMetrics();
        int hs = metrics.getAverageCharWidth() >> 2;
        int vs = metrics.getHeight() >> 3;
        int buttonHs = hs << 2;
        int buttonVs = vs << 2;
        int buttonWidth = metrics.getHeight() << 1;
        // The GC holds a native resource and is needed only to read the metrics, so it is released
        // before layout begins.
        gc.dispose();

        FormData fd;
        setLayout(new FormLayout());
        leftLabel = new Label(this, SWT.NONE);
        leftLabel.setText(leftLabelText);
        leftLabel.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        // The button column spans buttonWidth either side of the centre and each list keeps
        // buttonHs clear of it, so this offset makes the label end where the left list ends.
        fd.right = new FormAttachment(50, -buttonHs - buttonWidth);

        rightLabel = new Label(this, SWT.NONE);
        rightLabel.setText(rightLabelText);
        rightLabel.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(50, buttonHs + buttonWidth);
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);

        Composite c = new Composite(this, SWT.NONE);
        c.setLayout(new FormLayout());
        c.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);
        // The lists and buttons sit in their own composite below the labels, with a gap of vs.
        fd.top = new FormAttachment(rightLabel, vs);

        moveLeftButton = new Button(c, SWT.PUSH);
        moveLeftButton.setText(" < "); //$NON-NLS-1$
        moveLeftButton.setLayoutData(fd = new FormData());
        // The buttons stack around the vertical centre: < ends buttonVs above it with > above
        // that, and >> starts buttonVs below it with << beneath, leaving 2 * buttonVs between the
        // pairs.
        fd.bottom = new FormAttachment(50, -buttonVs);
        fd.left = new FormAttachment(50, -buttonWidth);
        fd.right = new FormAttachment(50, buttonWidth);

        moveRightButton = new Button(c, SWT.PUSH);
        moveRightButton.setText(" > "); //$NON-NLS-1$
        moveRightButton.setLayoutData(fd = new FormData());
        fd.bottom = new FormAttachment(moveLeftButton, -buttonVs);
        fd.left = new FormAttachment(50, -buttonWidth);
        fd.right = new FormAttachment(50, buttonWidth);

        moveAllRightButton = new Button(c, SWT.PUSH);
        moveAllRightButton.setText(" >> "); //$NON-NLS-1$
        moveAllRightButton.setLayoutData(fd = new FormData());
        fd.top = new FormAttachment(50, buttonVs);
        fd.left = new FormAttachment(50, -buttonWidth);
        fd.right = new FormAttachment(50, buttonWidth);
        // moves everything from the left list to the right list
        moveAllRightButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Locks on the TwinBox, the same monitor ContentMover uses, while both vectors
                // change.
                synchronized (TwinBox.this) {
                    rightContents.addAll(leftContents);
                    leftContents.removeAllElements();
                    // The content providers ignore the input value and return their vector, so
                    // setting any input, here an empty string, just makes both viewers re-read the
                    // vectors.
                    leftList.setInput(""); //$NON-NLS-1$
                    rightList.setInput(""); //$NON-NLS-1$
                }
                updateButtons();
            }
        });

        moveAllLeftButton = new Button(c, SWT.PUSH);
        moveAllLeftButton.setText(" << "); //$NON-NLS-1$
        moveAllLeftButton.setLayoutData(fd = new FormData());
        fd.top = new FormAttachment(moveAllRightButton, buttonVs);
        fd.left = new FormAttachment(50, -buttonWidth);
        fd.right = new FormAttachment(50, buttonWidth);
        // moves everything from the right list to the left list
        moveAllLeftButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                synchronized (TwinBox.this) {
                    leftContents.addAll(rightContents);
                    rightContents.removeAllElements();
                    leftList.setInput(""); //$NON-NLS-1$
                    rightList.setInput(""); //$NON-NLS-1$
                }
                updateButtons();
            }
        });

        // The lists are created after the buttons because their attachments refer to
        // moveAllLeftButton, which must already exist.
        leftList = new ListViewer(c, SWT.MULTI | SWT.BORDER);
        leftList.getList().setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, 0);
        // All four buttons share the same horizontal span, so attaching to moveAllLeftButton places the list
        // beside the whole column.
        fd.right = new FormAttachment(moveAllLeftButton, -buttonHs);
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        leftList.setLabelProvider(lp);
        leftList.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                // Returns a fresh array copy of the vector each time the viewer asks, whatever the
                // input is.
                return leftContents.toArray();
            }

            public void inputChanged(Viewer v, Object o, Object n) {
            }

            public void dispose() {
            }
        });
        // Any selection change re-evaluates the buttons, since > and < depend on what is selected.
        leftList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });

        rightList = new ListViewer(c, SWT.MULTI | SWT.BORDER);
        rightList.getList().setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(moveAllLeftButton, buttonHs);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        rightList.setLabelProvider(lp);
        rightList.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                return rightContents.toArray();
            }

            public void inputChanged(Viewer v, Object o, Object n) {
            }

            public void dispose() {
            }
        });
        rightList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });
        // < moves from the right list and vector to the left ones; > does the reverse.
        moveLeftButton.addSelectionListener(new ContentMover(this, rightList, leftList, rightContents, leftContents));
        moveRightButton.addSelectionListener(new ContentMover(this, leftList, rightList, leftContents, rightContents));
        // Both lists start empty, so this first call disables all four buttons.
        updateButtons();
    }

    public void setLabelText(String leftText, String rightText) {
        leftLabel.setText(leftText);
        rightLabel.setText(rightText);
    }

    /**
     * Copies the array's references into the vector, so later edits to the caller's array are not
     * seen; null leaves the list empty. The viewer's input is set to the array, but what it shows
     * still comes from the vector.
     */
    public void setLeftContents(Object objects[]) {
        synchronized (leftContents) {
            leftContents.removeAllElements();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++)
                    leftContents.add(objects[i]);
            }
            leftList.setInput(objects);
        }
        updateButtons();
    }

    public void setRightContents(Object objects[]) {
        synchronized (rightContents) {
            rightContents.removeAllElements();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++)
                    rightContents.add(objects[i]);
            }
            rightList.setInput(objects);
        }
        updateButtons();
    }

    /**
     * Returns a new array on each call; changing it does not change the box.
     */
    public Object[] getLeftContents() {
        return leftContents.toArray();
    }

    public Object[] getRightContents() {
        return rightContents.toArray();
    }

    /**
     * The same provider instance serves both lists.
     */
    public void setLabelProvider(ILabelProvider lp) {
        leftList.setLabelProvider(lp);
        rightList.setLabelProvider(lp);
    }

    /**
     * > is enabled only while something is selected on the left and < only while something is
     * selected on the right; >> and << need only a non-empty source vector.
     */
    void updateButtons() {
        moveRightButton.setEnabled(!leftList.getSelection().isEmpty());
        moveLeftButton.setEnabled(!rightList.getSelection().isEmpty());
        moveAllRightButton.setEnabled(leftContents.size() > 0);
        moveAllLeftButton.setEnabled(rightContents.size() > 0);
    }

    /**
     * Moves the selected items from one list to the other, then selects the item that took the
     * place of the first moved one, or the new last item when the moved block reached the end.
     */
    static class ContentMover extends SelectionAdapter implements SelectionListener {

        public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
        final ListViewer fromList;
        final ListViewer toList;
        final Vector fromContents;
        final Vector toContents;
        /**
         * Its monitor guards the move, and its updateButtons is called afterwards.
         */
        private final TwinBox owner;

        ContentMover(TwinBox owner, ListViewer fromList, ListViewer toList, Vector fromContents, Vector toContents) {
            this.owner = owner;
            this.fromList = fromList;
            this.toList = toList;
            this.fromContents = fromContents;
            this.toContents = toContents;
        }

        public void widgetSelected(SelectionEvent e) {
            StructuredSelection sel = (StructuredSelection) fromList.getSelection();
            Object[] selectedObjects = sel.toArray();
            int oldIndex = -1;
            synchronized (owner) {
                for (int i = 0; i < selectedObjects.length; i++) {
                    // oldIndex is the source position of the first selected item found, read
                    // before that item is removed. Example: source [a, b, c, d] with b and c
                    // selected gives oldIndex 1; after the move the source is [a, d], 2 > 1, so d
                    // becomes selected.
                    if (oldIndex < 0)
                        oldIndex = fromContents.indexOf(selectedObjects[i]);
                    // An item is added to the target only if it was actually removed from the
                    // source, so an item no longer there is not duplicated.
                    if (fromContents.remove(selectedObjects[i])) {
                        toContents.add(selectedObjects[i]);
                    }
                }
                fromList.setInput(""); //$NON-NLS-1$
                toList.setInput(""); //$NON-NLS-1$
                int sz = fromContents.size();
                // If the moved block was at the end, e.g. c and d moved from [a, b, c, d],
                // oldIndex 2 is not below the new size 2 and the last item b is selected; when the
                // source is emptied nothing is selected.
                if (sz > oldIndex)
                    fromList.setSelection(new StructuredSelection(fromContents.elementAt(oldIndex)));
                else if (sz > 0)
                    fromList.setSelection(new StructuredSelection(fromContents.elementAt(sz - 1)));
            }
            // Called after the lock is released, since the selection and both vectors changed.
            owner.updateButtons();
        }
    }
}
