/*
 * Paints only the parent's background under itself, so the composite appears see-through over an
 * IPaintUnder parent.
 */
package com.ibm.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;

public class TransparentComposite extends Composite implements PaintListener {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    IPaintUnder parent;

    public TransparentComposite(Composite parent, int style) {
        super(parent, style);
        // With any other parent no paint listener is added and it paints like a plain Composite.
        if (parent instanceof IPaintUnder) {
            addPaintListener(this);
            parent.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    // Repaints on each parent paint so the copied background follows changes in
                    // the parent.
                    redraw();
                }
            });
            this.parent = (IPaintUnder) parent;
        }
    }

    public void paintControl(PaintEvent e) {
        if (parent != null)
            parent.paintUnder(e.gc, getBounds());
    }
}
