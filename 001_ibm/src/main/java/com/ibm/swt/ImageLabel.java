/*
 * Shows an image centred on a Canvas, first painting the parent's background under it when the
 * parent implements IPaintUnder; it takes no input.
 */
package com.ibm.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ImageLabel extends Canvas implements PaintListener {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    IPaintUnder parent;
    Image image;

    public ImageLabel(Composite parent, int style) {
        this(parent, style, null);
    }

    public ImageLabel(Composite parent, int style, Image image) {
        super(parent, style);
        addPaintListener(this);
        setImage(image);
        // Redraws whenever the parent paints, so the background copied from the parent stays in
        // step with it.
        if (parent instanceof IPaintUnder) {
            parent.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    redraw();
                }
            });
            this.parent = (IPaintUnder) parent;
        }
    }

    /**
     * Only stores the image; the label shows it at its next paint and its size is not recomputed
     * here.
     */
    public void setImage(Image image) {
        this.image = image;
    }

    public void paintControl(PaintEvent e) {
        GC gc = e.gc;
        if (parent != null)
            parent.paintUnder(gc, getBounds());
        if (image != null) {
            Point size = getSize();
            ImageData id = image.getImageData();
            gc.drawImage(image, size.x - id.width >> 1, size.y - id.height >> 1);
        }
    }

    /**
     * Ignores the hints: the preferred size is the image plus one pixel each way, or 0 by 0
     * without an image.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (image != null) {
            ImageData id = image.getImageData();
            return new Point(id.width + 1, id.height + 1);
        } else {
            return new Point(0, 0);
        }
    }
}
