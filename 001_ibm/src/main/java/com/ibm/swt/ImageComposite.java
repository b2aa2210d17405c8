/*
 * Paints an image as a composite's background, centred, tiled or stretched to fill according to
 * the style, and lets children paint the same image under themselves through IPaintUnder.
 * paintControl paints the whole area; a child passes its bounds, and every drawing position is
 * shifted by the child's offset so the child's slice lines up with what the composite shows around
 * it.
 */
package com.ibm.swt;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ImageComposite extends Composite implements IPaintUnder, PaintListener {

    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";
    public final static int CENTERED = 0;
    public final static int TILED = 268435457;
    public final static int FILL = 268435458;
    Image image;
    int style;

    public ImageComposite(Composite parent, int style) {
        this(parent, style, null);
    }

    public ImageComposite(Composite parent, int style, Image image) {
        super(parent, style);
        addPaintListener(this);
        // keep only the image placement bits of the style
        this.style = style & 0x10000003;
        setImage(image);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Returns the masked placement bits, not the full style given to the constructor.
     */
    public int getStyle() {
        return style;
    }

    public void paintControl(PaintEvent e) {
        Point size = getSize();
        // A rectangle at 0,0 means no offset, so the image is laid out in the composite's own
        // coordinates.
        Rectangle rect = new Rectangle(0, 0, size.x, size.y);
        paintUnder(e.gc, rect);
    }

    public void paintUnder(GC gc, Rectangle rect) {
        if (image != null) {
            ImageData id = image.getImageData();
            Point size = getSize();
            // Any style other than TILED or FILL, including CENTERED, draws the image centred.
            switch (style) {
                case TILED:
                    // Tiles start at the composite's origin shifted by the child's position, so
                    // the grid matches the parent's. Example: rect.x 50 and a 32-pixel image give
                    // x = -50, -18, 14, ... while below rect.width.
                    for (int x = -rect.x; x < rect.width; x += id.width) {
                        for (int y = -rect.y; y < rect.height; y += id.height)
                            gc.drawImage(image, x, y);

                    }
                    break;

                case FILL:
                    // Stretches the whole image to the composite's size, not the rectangle's, so a
                    // child shows its part of the stretched image.
                    gc.drawImage(image, 0, 0, id.width, id.height, -rect.x, -rect.y, size.x, size.y);
                    break;

                default:
                    gc.drawImage(image, (size.x - id.width >> 1) - rect.x, (size.y - id.height >> 1) - rect.y);
                    break;
            }
        }
    }
}
