/*
 * Draws a push button from an image on a Canvas and reports clicks as SWT.Selection events. Its
 * own mouse, move and focus listeners keep two flags, pressed and hasFocus, and each change
 * redraws; paintControl reads them to offset the image by a pixel while pressed and to draw a
 * dotted focus border. A click fires only when the press starts on an enabled button and the
 * pointer has not left it before release. When the parent implements IPaintUnder, the parent's
 * background is painted first, so the image appears over it.
 */
package com.ibm.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class ImageButton extends Canvas implements PaintListener, MouseListener, MouseMoveListener, FocusListener {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    /**
     * Set only when the parent implements IPaintUnder; otherwise null and nothing is painted under
     * the image.
     */
    IPaintUnder parent;
    Image image;
    Image disabledImage;
    boolean hasFocus;
    boolean pressed;

    public ImageButton(Composite parent, int style) {
        this(parent, style, null);
    }

    public ImageButton(Composite parent, int style, Image image) {
        super(parent, style);
        addPaintListener(this);
        addMouseListener(this);
        addMouseMoveListener(this);
        addFocusListener(this);
        setImage(image);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Releases the derived disabled image.
                setImage(null);
            }
        });
        // Repaints whenever the parent repaints, so the background copied from the parent stays
        // current, until this button is disposed.
        if (parent instanceof IPaintUnder) {
            final PaintListener repaint = new PaintListener() {
                public void paintControl(PaintEvent e) {
                    redraw();
                }
            };
            parent.addPaintListener(repaint);
            addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    parent.removePaintListener(repaint);
                }
            });
            this.parent = (IPaintUnder) parent;
        }
    }

    /**
     * The image passed in is kept but never disposed by the button; only the derived disabled copy
     * is owned and disposed here.
     */
    public void setImage(Image image) {
        if (disabledImage != null)
            disabledImage.dispose();
        if (image != null) {
            this.image = image;
            // A disabled variant is derived on each call, and the previous one disposed. Neither
            // redraws nor relayouts the button.
            disabledImage = new Image(getDisplay(), image, SWT.IMAGE_DISABLE);
        } else {
            disabledImage = null;
            this.image = null;
        }
    }

    public void paintControl(PaintEvent e) {
        Point size = getSize();
        GC gc = e.gc;
        // getBounds is in the parent's coordinates, which paintUnder uses to find the slice under
        // the button.
        if (parent != null)
            parent.paintUnder(gc, getBounds());
        // With no image set, only what lies under the button is painted.
        if (image == null)
            return;
        ImageData id = image.getImageData();
        if (getEnabled()) {
            if (pressed)
                gc.drawImage(image, (size.x - id.width >> 1) + 1, (size.y - id.height >> 1) + 1);
            else
                gc.drawImage(image, size.x - id.width >> 1, size.y - id.height >> 1);
            // The dotted focus border runs along all four edges and is drawn only when the button
            // is enabled.
            if (hasFocus) {
                gc.setLineStyle(SWT.LINE_DOT);
                gc.drawLine(0, 0, size.x - 1, 0);
                gc.drawLine(0, 0, 0, size.y - 1);
                gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
                gc.drawLine(size.x - 1, 0, size.x - 1, size.y - 1);
            }
        } else
            gc.drawImage(disabledImage, size.x - id.width >> 1, size.y - id.height >> 1);
    }

    /**
     * Ignores the hints: the preferred size is the image plus one pixel each way, or 0 by 0 with
     * no image.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if (image != null) {
            ImageData id = image.getImageData();
            return new Point(id.width + 1, id.height + 1);
        } else {
            return new Point(0, 0);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        // Wraps the listener so SWT.Selection events reach its widgetSelected method.
        addListener(SWT.Selection, new TypedListener(listener));
    }

    public void removeSelectionListener(SelectionListener listener) {
        removeListener(SWT.Selection, listener);
    }

    void fireSelectionEvent(int stateMask) {
        Event event = new Event();
        event.type = SWT.Selection;
        event.widget = this;
        event.display = getDisplay();
        // Carries the modifier keys held at mouse release.
        event.stateMask = stateMask;
        notifyListeners(SWT.Selection, event);
    }

    public void mouseDown(MouseEvent e) {
        // A disabled button never becomes pressed, so it fires no selection.
        if (getEnabled()) {
            pressed = true;
            redraw();
        }
    }

    public void mouseUp(MouseEvent e) {
        // Fires only if the press began on this button and was not cancelled by leaving it.
        if (pressed) {
            pressed = false;
            redraw();
            fireSelectionEvent(e.stateMask);
        }
    }

    public void mouseDoubleClick(MouseEvent mouseevent) {
    }

    public void mouseMove(MouseEvent e) {
        if (pressed) {
            Point size = getSize();
            // Leaving the button's area cancels the press; moving back in does not restore it, so
            // that release fires nothing.
            if (e.x < 0 || e.y < 0 || e.x >= size.x || e.y >= size.y) {
                pressed = false;
                redraw();
            }
        }
    }

    public void focusGained(FocusEvent focusevent) {
        hasFocus = true;
        redraw();
    }

    public void focusLost(FocusEvent focusevent) {
        hasFocus = false;
        redraw();
    }
}
