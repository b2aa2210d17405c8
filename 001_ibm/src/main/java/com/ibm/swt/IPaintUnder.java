/*
 * Lets a container paint the part of its background that lies under a child, so the child can draw
 * itself over it; rect is the child's bounds in the container's coordinates.
 */
package com.ibm.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface IPaintUnder {
    public static final String copyright = "Licensed Material - Property of Northwind Tools 5724-E11, 5724-E26 (c)Copyright Northwind Tools 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Tools.";

    public abstract void paintUnder(GC gc, Rectangle rect);
}
