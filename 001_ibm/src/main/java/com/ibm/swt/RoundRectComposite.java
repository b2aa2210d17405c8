/*
 * Fills a composite with a rounded rectangle in its foreground colour, painted over the parent's
 * background when the parent implements IPaintUnder, and redraws whenever that parent paints.
 */
package com.ibm.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class RoundRectComposite extends Composite implements PaintListener {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    int radius;
    IPaintUnder parent;

    public RoundRectComposite(Composite parent, int style) {
        // Default corner radius of 4.
        this(parent, style, 4);
    }

    public RoundRectComposite(Composite parent, int style, int radius) {
        super(parent, style);
        setRadius(radius);
        addPaintListener(this);
        if (parent instanceof IPaintUnder) {
            parent.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    redraw();
                }
            });
            this.parent = (IPaintUnder) parent;
        }
    }

    public void setRadius(int radius) {
        // Negative values are ignored and the previous radius kept, so a negative value in the
        // constructor leaves the initial 0, giving square corners. Does not redraw.
        if (radius >= 0)
            this.radius = radius;
    }

    public void paintControl(PaintEvent e) {
        GC gc = e.gc;
        Point size = getSize();
        if (parent != null)
            parent.paintUnder(gc, getBounds());
        // The foreground colour is used as the fill, and the GC's background is set back to the
        // control's background afterwards.
        gc.setBackground(getForeground());
        // radius serves as both the arc width and the arc height.
        gc.fillRoundRectangle(0, 0, size.x, size.y, radius, radius);
        gc.setBackground(getBackground());
    }
}
