/*
 * Builds and drives the pager's status strip, a row of SWT labels showing a connection icon, a
 * status text, an unread-message icon and up and down scroll arrows. Icons are loaded once into
 * static images when the class is first used, so PagerPlugin's shared instance must exist by then.
 * The status text shows either a caller's text or a live clock. showTimeDate starts a background
 * thread that pushes the time onto the UI thread once a second, and showText stops it through the
 * shared running flag.
 */
package com.ibm.etools.mft.samples.pager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PagerStatusBar implements StatusBar, Runnable {

    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    Composite control;

    Label connectedLabel;
    Label disconnectedLabel;
    Label statusLabel;
    Label newMessagesLabel;
    Label upLabel;
    Label downLabel;

    /**
     * Pause between clock updates in milliseconds, so the time changes about once a second.
     */
    static final int sleepTime = 1000;

    static Image upImage, downImage, connectedImage, newMessagesImage, disconnectedImage;
    static Image conImage;
    /**
     * True while the clock is to keep ticking; it is static, so one flag is shared by every status
     * bar.
     */
    public static volatile boolean running = false;
    /**
     * The latest clock thread; an older one still sleeping ends at its next loop check.
     */
    static volatile Thread clock;
    
    private static String connectImageName = "queue-conn.gif";
    private static String newMessagesImageName = "message-unread.gif";
    private static String upImageName = "scroll-up.gif";
    private static String downImageName = "scroll-down.gif";
    private static String disconnectedImageName = "disconnected.gif";



    static {
        // The images are created once for the class and shared by every instance.
        PagerPlugin pager = PagerPlugin.getDefault();
        connectedImage = pager.getImageDescriptor(connectImageName).createImage(); 
        newMessagesImage = pager.getImageDescriptor(newMessagesImageName).createImage(); 
        upImage = pager.getImageDescriptor(upImageName).createImage(); 
        downImage = pager.getImageDescriptor(downImageName).createImage(); 
        disconnectedImage =  pager.getImageDescriptor(disconnectedImageName).createImage(); 
        conImage = disconnectedImage;
    }

    public PagerStatusBar(Composite parent) {
        createControl(parent);
    }

    public Control createControl(Composite parent) {
        Composite compo = new Composite(parent, SWT.NONE);

        GridLayout lay = new GridLayout();
        compo.setLayout(lay);
        // With four columns and the first three labels each spanning two rows, upLabel fills
        // column four of row one and downLabel moves to column four of row two, so the arrows
        // stack.
        lay.numColumns = 4;
        lay.marginWidth = 0;
        lay.marginHeight = 0;
        lay.verticalSpacing = 0;

        int vStyle = GridData.VERTICAL_ALIGN_FILL;

        connectedLabel = new Label(compo, SWT.NO_BACKGROUND);
        GridData gData = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        connectedLabel.setLayoutData(gData);
        gData.verticalSpan = 2;

        statusLabel = new Label(compo, SWT.NO_BACKGROUND);
        gData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
        statusLabel.setLayoutData(gData);
        gData.verticalSpan = 2;

        newMessagesLabel = new Label(compo, SWT.NONE);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        newMessagesLabel.setLayoutData(gData);
        gData.verticalSpan = 2;
        newMessagesLabel.setImage(newMessagesImage);

        upLabel = new Label(compo, SWT.NONE);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | vStyle);
        upLabel.setLayoutData(gData);
        upLabel.setImage(upImage);

        downLabel = new Label(compo, SWT.NONE);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | vStyle);
        downLabel.setLayoutData(gData);
        downLabel.setImage(downImage);

        control = compo;
        return compo;
    }

    public void showText(String text) {
        // Clearing the flag first makes the clock thread stop at its next check and its pending
        // update skip itself, so this text is not overwritten.
        running = false;
        statusLabel.setText(text);
    }

    public void showTimeDate() {
        // A call while the clock is already running starts nothing; the new thread is stored in
        // clock before it starts, so it passes its own loop check.
        if (!running) {
            running = true;
            Thread r = clock = new Thread(this);
            r.start();
        }
    }


    public void showConnected(boolean aValue) {
        if (aValue)
            connectedLabel.setImage(connectedImage);
        else
            connectedLabel.setImage(disconnectedImage);
        // The icon is made visible on every call, whichever image was set.
        connectedLabel.setVisible(true);
    }

    public void showUnreadMessages(boolean aValue) {
        newMessagesLabel.setVisible(aValue);
    }

    public void showScrollsUp(boolean aValue) {
        upLabel.setVisible(aValue);
    }

    public void showScrollsDown(boolean aValue) {
        downLabel.setVisible(aValue);
    }

    public Control getControl() {
        return control;
    }

    public void run() {
        while (running && clock == Thread.currentThread()) {
            // syncExec runs the update on the display thread, where SWT widgets must be touched,
            // and waits for it to finish before the sleep.
            statusLabel.getDisplay().syncExec(new Runnable() {
                public void run() {
                    // Text shown since the loop check stays.
                    if (!running)
                        return;
                    Date date = new Date();
                    // Gives text in the form dd.MM.yy kk:mm:ss; kk counts hours 1 to 24, so
                    // midnight reads 24.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");
                    String formattedDate = formatter.format(date);

                    formatter = new SimpleDateFormat("kk:mm:ss");
                    String formattedTime = formatter.format(date);

                    statusLabel.setText(formattedDate + " " + formattedTime);
                }
            });
            // An interrupt only cuts the sleep short; the loop condition decides whether to go on.
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        }
    }
}
