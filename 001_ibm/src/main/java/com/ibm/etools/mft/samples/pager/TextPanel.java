package com.ibm.etools.mft.samples.pager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * This class handles the constructs associated with the message output window display of the
 * pager.
 */

public class TextPanel implements ScrollPanel {
  public static final String copyright = "Licensed Material - Property of Example Corp. 5724-E11, 5724-E26 "   //$NON-NLS-1$
    + "(c)Copyright Example Corp. 2002, 2003 - All Rights Reserved. US Government Users " //$NON-NLS-1$
    + "Restricted Rights - Use,duplication or disclosure restricted by GSA ADP " //$NON-NLS-1$ 
    + "Schedule Contract with Example Corp."; //$NON-NLS-1$  

  Text text;
  StatusBar status;
  

  public TextPanel(Composite parent, StatusBar status) {
    // status is assigned after createControl, so nothing run during createControl may use it.
    createControl(parent);
    this.status = status;
  }


  //createControl actually draws the components that define the Text Panel box.
  
  public Control createControl(Composite parent) {
    Display display = parent.getDisplay();
    text = new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
    text.setBackground(new Color(display, Pager.LCD_ON_COLOR));

    return text;
  }

  public Control getControl() { 
    return text;
  }
  
  // The background of the text panel
  
  public void setBackgroundText(Device device, RGB rgb) { 
    text.setBackground(new Color(device, rgb));
  }

  /**
   * This method displays the given messages.  It then calculates the
   * status of the scroll bars to see if there are more messages than can be displayed in the
   * window limits.
   */   
  
  public void setText(String string) { 
    text.setText(string);
    // New text is shown from the top, so the up arrow is hidden. Down shows only when there are
    // more lines than Pager.LINE_COUNT.
    status.showScrollsUp(false);
    status.showScrollsDown(text.getLineCount() > Pager.LINE_COUNT);
  }

  /**
   * Scrolls the contents of the message output box up by one line.
   */
  public void scrollUp() { 
    int topIndex = text.getTopIndex();
    if (topIndex > 0) text.setTopIndex(topIndex - 1);

    status.showScrollsUp(text.getTopIndex() > 0);
    // Lines from the top line to the end. For example, with 10 lines, top index 3 and a LINE_COUNT
    // of 4, 7 > 4 still shows the down arrow.
    status.showScrollsDown((text.getLineCount() - text.getTopIndex()) > Pager.LINE_COUNT);
  }

  /**
   * Scrolls the contents of the message output box down by one line.
   */
  public void scrollDown() { 
    int topIndex = text.getTopIndex();
    // The top index never goes past lineCount - LINE_COUNT, so the last line stays at the bottom
    // of the window. With 10 lines and a LINE_COUNT of 4, scrolling stops at index 6.
    if (topIndex < (text.getLineCount() - Pager.LINE_COUNT)) text.setTopIndex(topIndex + 1);

    status.showScrollsUp(text.getTopIndex() > 0);
    status.showScrollsDown((text.getLineCount() - text.getTopIndex()) > Pager.LINE_COUNT);
  }
}
