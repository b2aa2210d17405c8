/*
 * Checks the custom SWT widgets by painting them onto off-screen images and reading single pixels.
 * An ImageButton fires selection only for an enabled press that is released inside it. An
 * ImageComposite centres, tiles or stretches its image. Child widgets let their parent's image
 * show wherever they draw nothing. Each test gets a fresh shell, disposed afterwards.
 */
package com.ibm.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class ImageWidgetsTest {

	static final RGB RED = new RGB(255, 0, 0), BLUE = new RGB(0, 0, 255), GREEN = new RGB(0, 255, 0),
			WHITE = new RGB(255, 255, 255);

	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);

	@After
	public void dispose() {
		shell.dispose();
	}

	/** An image of width by 10 pixels, left half in one colour and right half in the other. */
	Image image(int width, RGB left, RGB right) {
		// The image is always 10 pixels high. With width 10, the left colour fills x 0 to 4 and
		// the right colour x 5 to 9; an odd width gives the extra column to the right.
		Image image = new Image(display, width, 10);
		GC gc = new GC(image);
		gc.setBackground(new Color(display, left));
		gc.fillRectangle(0, 0, width / 2, 10);
		gc.setBackground(new Color(display, right));
		gc.fillRectangle(width / 2, 0, width - width / 2, 10);
		gc.dispose();
		return image;
	}

	/** What the control's paint listeners draw on a white canvas of its size. */
	ImageData paint(Control control) {
		// The canvas takes only the control's width and stays 10 pixels high, so only a control's
		// top 10 rows are checked.
		Image canvas = image(control.getSize().x, WHITE, WHITE);
		GC gc = new GC(canvas);
		Event event = new Event();
		event.gc = gc;
		// Sending the Paint event directly with the canvas's GC makes the paint listeners draw
		// there instead of on screen.
		control.notifyListeners(SWT.Paint, event);
		gc.dispose();
		return canvas.getImageData();
	}

	static RGB at(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	public void imageButtonFiresSelectionOnAClickThatEndsInside() {
		ImageButton button = new ImageButton(shell, SWT.NONE, image(10, BLUE, BLUE));
		int[] selections = { 0 };
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selections[0]++;
			}
		});
		button.setSize(button.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// New events have x and y at 0, inside the button, so a down followed by an up counts as
		// one click.
		button.notifyListeners(SWT.MouseDown, new Event());
		button.notifyListeners(SWT.MouseUp, new Event());
		assertEquals(1, selections[0]);

		button.notifyListeners(SWT.MouseDown, new Event());
		Event outside = new Event();
		// Moving to x = -1 leaves the button before release, so that press selects nothing; a
		// press while disabled selects nothing either, and the count stays at 1.
		outside.x = -1;
		button.notifyListeners(SWT.MouseMove, outside);
		button.notifyListeners(SWT.MouseUp, new Event());
		button.setEnabled(false);
		button.notifyListeners(SWT.MouseDown, new Event());
		button.notifyListeners(SWT.MouseUp, new Event());
		assertEquals(1, selections[0]);
	}

	@Test
	public void imageCompositePlacesItsImageCentredTiledOrFilled() {
		Rectangle whole = new Rectangle(0, 0, 40, 10);
		ImageComposite composite = new ImageComposite(shell, ImageComposite.CENTERED, image(10, RED, BLUE));
		composite.setSize(40, 10);
		// A 10-wide image centred in 40 starts at (40 - 10) / 2 = 15. So x 0 is background, x 15
		// the red half and x 20 the blue half.
		assertEquals(WHITE, at(paint(composite), 0, 0));
		assertEquals(RED, at(paint(composite), 15, 5));
		assertEquals(BLUE, at(paint(composite), 20, 5));

		Image canvas = image(40, WHITE, WHITE);
		GC gc = new GC(canvas);
		// The drawing is shifted by the rectangle's origin: composite x 15, where red starts,
		// lands at canvas x 10.
		composite.paintUnder(gc, new Rectangle(5, 0, 35, 10));
		gc.dispose();
		assertEquals(RED, at(canvas.getImageData(), 10, 5));

		composite = new ImageComposite(shell, ImageComposite.TILED, image(10, RED, BLUE));
		composite.setBounds(whole);
		// Tiles repeat every 10 pixels, so x 30 starts the fourth tile in red.
		assertEquals(RED, at(paint(composite), 0, 5));
		assertEquals(BLUE, at(paint(composite), 5, 5));
		assertEquals(RED, at(paint(composite), 30, 5));

		composite = new ImageComposite(shell, ImageComposite.FILL, image(10, RED, BLUE));
		composite.setBounds(whole);
		// Stretched to 40 pixels, red covers x 0 to 19 and blue x 20 to 39.
		assertEquals(RED, at(paint(composite), 5, 5));
		assertEquals(BLUE, at(paint(composite), 39, 5));
	}

	@Test
	public void childrenPaintOverWhatTheirParentDraws() {
		ImageComposite parent = new ImageComposite(shell, ImageComposite.FILL, image(10, RED, RED));
		parent.setSize(60, 30);

		ImageLabel label = new ImageLabel(parent, SWT.NONE, image(4, BLUE, BLUE));
		label.setBounds(10, 10, 20, 10);
		// The label sits at (10, 10) on the red parent; its corner shows the parent's red, while x
		// 9 is covered by its blue image.
		assertEquals(RED, at(paint(label), 0, 0));
		assertEquals(BLUE, at(paint(label), 9, 5));

		RoundRectComposite round = new RoundRectComposite(parent, SWT.NONE, 7);
		round.setForeground(new Color(display, GREEN));
		round.setBounds(0, 0, 20, 10);
		// The rounded corner leaves the parent's red at (0, 0), while the middle takes the green
		// foreground.
		assertEquals(RED, at(paint(round), 0, 0));
		assertEquals(GREEN, at(paint(round), 10, 5));

		TransparentComposite transparent = new TransparentComposite(parent, SWT.NONE);
		transparent.setBounds(30, 0, 20, 10);
		assertEquals(RED, at(paint(transparent), 10, 5));

		ImageButton button = new ImageButton(parent, SWT.NONE, image(10, BLUE, BLUE));
		button.setBounds(0, 0, 11, 10);
		// When pressed, the image moves down and right by one pixel, so (0, 0) shows the parent
		// and (1, 1) the image.
		assertEquals(BLUE, at(paint(button), 0, 0));
		button.notifyListeners(SWT.MouseDown, new Event());
		assertEquals(RED, at(paint(button), 0, 0));
		assertEquals(BLUE, at(paint(button), 1, 1));
		button.notifyListeners(SWT.MouseUp, new Event());
		button.setEnabled(false);
		// A disabled button paints a separate image that matches neither the original blue nor the
		// parent's red.
		assertNotEquals(BLUE, at(paint(button), 0, 0));
		assertNotEquals(RED, at(paint(button), 0, 0));

		ImageButton empty = new ImageButton(parent, SWT.NONE);
		empty.setBounds(0, 0, 11, 10);
		// A button without an image shows only the parent's red.
		assertEquals(RED, at(paint(empty), 5, 5));
		// setImage disposes the disabled image made for the old image, and disposing the button
		// disposes the current one.
		Image disabled = button.disabledImage;
		button.setImage(image(10, GREEN, GREEN));
		assertTrue(disabled.isDisposed());
		disabled = button.disabledImage;
		button.dispose();
		assertTrue(disabled.isDisposed());
		// Painting the parent after its button is disposed must complete without an error.
		paint(parent);
	}
}
