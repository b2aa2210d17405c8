/*
 * Shows a dialog in which the user moves channel names between the two panels of a TwinBox and, on
 * OK, replaces their MQ subscriptions on the PAGER queue with the right-hand panel's contents. The
 * left and right name lists live in SurfPublisher's static arrays: createControl loads the TwinBox
 * from them, and apply writes them back only after both the unsubscribe and subscribe calls return
 * normally. getInstance keeps one dialog in the static surfSubscriber field and builds a new one
 * once its Shell is disposed. apply opens its own queue manager connection on each call, reports
 * IOException or MQException in an error dialog, and disconnects in a finally block.
 */
package com.ibm.etools.mft.samples.pager;

import com.ibm.etools.mft.util.Messages;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SurfSubscriber {

    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    // Fields
    public static SurfSubscriber surfSubscriber;
    /**
     * Queue name passed to every subscribe and unsubscribe call in apply; it is public, so other
     * classes can read it.
     */
    public static final String queueName = "PAGER";
    
    // Strings
    private static final String bannerImageName = "surfwatch-banner-2-narrow.gif";
    /**
     * These texts are read from the plugin resource bundle when the class is first loaded, so
     * PagerPlugin must already be usable by then.
     */
    private static final String title = PagerPlugin.getResourceString("surfSubscriber.title");
    private static final String okButtonText = PagerPlugin.getResourceString("surfSubscriber.okButtonText");
    private static final String cancelButtonText = PagerPlugin.getResourceString("surfSubscriber.cancelButtonText");
    private static String bannerText = PagerPlugin.getResourceString("surfPublisher.bannerText");

    /**
     * Message codes handed to Messages to pick the situation and reason texts for each kind of
     * failure in apply.
     */
    private static final int code_IOERROR = 923;
    private static final int code_MQ2009 = 924;
    private static final int code_MQ2085 = 925;
    private static final int code_MQDEFAULT = 926;
 
    /**
     * Scratch values for the last error dialog; being static, they are shared by every instance
     * and overwritten on each failure.
     */
    private static String situation = ""; 
    private static String reason = ""; 
    private static IStatus child = null;
    private static IStatus parent = null;

    // Objects
    public static TwinBox twinBox;
    private Properties p = PagerPlugin.getProperties();
    private Display display;
    private Shell shell;
    private Button sendButton;
    private Button clearButton;
    private Button cancelButton;
    private Label bannerImageLabel;
    private Font font;
    /**
     * Created once when the class loads and shared by every dialog built from it.
     */
    private static Image bannerImage = PagerPlugin.getDefault().getImageDescriptor(bannerImageName).createImage();

    // Constants
    private static final int DEFAULT_XPOS = 80;
    private static final int DEFAULT_YPOS = 120;
    private static String newLine = "\n";

    // The SurfSubscriber constructor creates a Shell containing
    // a TwinBox.  The TwinBox displays two list boxes of data
    // items for the left and right panels.
    public SurfSubscriber(Display display){
    	this.display = display;
        // DIALOG_TRIM with MIN gives a title bar with close and minimize buttons but no resizing.
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN);
        shell.setText(title);
        FormLayout layout = new FormLayout();
        shell.setLayout(layout);
        // createControl has to run before computeSize so that the preferred width takes all the
        // child controls into account.
        createControl(shell);
        shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);
        Point defaultSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The width is the preferred width, while the height is fixed at 300 pixels whatever the
        // content.
        shell.setSize(defaultSize.x, 300);
        shell.layout(true);        
    }

	/**
	 * Connects using pager.queuemanagername, pager.hostname, pager.channel and pager.port. It then
	 * unsubscribes the channels stored in SurfPublisher.right and subscribes the TwinBox's right
	 * panel. Example: stored {A,B} and panel {B,C} give unsubscribe A,B and then subscribe B,C, so
	 * B is dropped and re-added. On success both panels are recorded in SurfPublisher; on failure
	 * an error dialog is shown and the stored lists stay unchanged.
	 */
	public void apply() {
		MQQueueManager surfQueueManager = null;
		SubscriptionAgent dispatcher = null;
		Properties p = PagerPlugin.getProperties();
		String qmgr = p.getProperty("pager.queuemanagername");
		try { 
		    // A missing or non-numeric pager.port throws NumberFormatException, which neither
		    // catch clause handles.
		    int port = Integer.parseInt(p.getProperty("pager.port"));	
		    // MQEnvironment fields are static, so these settings hold for every MQ client
		    // connection made afterwards in the JVM, not just this one.
		    MQEnvironment.hostname = p.getProperty("pager.hostname");
		    MQEnvironment.channel  = p.getProperty("pager.channel");
		    MQEnvironment.port     = port;
			MQEnvironment.CCSID    = 1208;
		    // Connection failures surface here as MQException and go to the reason-code switch
		    // below.
		    surfQueueManager = new MQQueueManager(qmgr); 	
	        
	        // Create a SubscriptionAgent to update the subscriptions to the
		    // channels selected by the user using the TwinBox.
			dispatcher = new SubscriptionAgent(surfQueueManager);
			
			// Unsubscribe channels previously chosen by user
			if(SurfPublisher.right.length > 0) {
			    // The agent receives a copy rather than the array that SurfPublisher keeps.
			    String[] temp = new String[SurfPublisher.right.length];
			    System.arraycopy(SurfPublisher.right, 0, temp, 0, temp.length);
			    // Unsubscribing runs before subscribing, so a channel in both lists ends up
			    // subscribed.
			    dispatcher.unsubscribe(temp,queueName,null,0);
			}
			
			// Subscribe channels newly chosen by user
			if(twinBox.getRightContents().length > 0) {
			    String[] temp = new String[twinBox.getRightContents().length];
			    System.arraycopy(twinBox.getRightContents(), 0, temp, 0, temp.length);
		    dispatcher.subscribe(temp, queueName, null, 0);  
			}

			// Keep track of user choices (Surf channels) in SurfPublisher
			SurfPublisher.right = twinBox.getRightContents();
			SurfPublisher.left = twinBox.getLeftContents();
			// The finally block still runs after this return and closes both connections.
			return;
		}
		catch (IOException ioe) {
			// The choices are not recorded, since the subscriptions may not have been made.
			situation = Messages.getInstance().getSituation(code_IOERROR, new String[] {qmgr});
			reason = Messages.getInstance().getReason(code_IOERROR,null);
			// An IOException carries no reason code, so its hash code fills the status code field.
			child = new Status(IStatus.ERROR,PagerPlugin.pluginid,ioe.hashCode(),ioe.getMessage(),ioe);
			// The MultiStatus holds the reason text over the exception detail, while the situation
			// text becomes the dialog's main message.
			parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
			ErrorDialog.openError(shell, SurfSubscriber.title, situation, parent);
		}
		catch (MQException mqex) {
			    // Both connection-loss codes share one message pair, an unknown object name has
			    // its own pair, and every other code takes the default pair, whose reason has no
			    // arguments.
			    switch(mqex.reasonCode){
					case MQException.MQRC_CONNECTION_BROKEN:
					case MQException.MQRC_Q_MGR_NOT_AVAILABLE:{
	    	        	situation = Messages.getInstance().getSituation(code_MQ2009, new String[] {qmgr});
	    	        	reason = Messages.getInstance().getReason(code_MQ2009,new String[] {qmgr});
						break;
					}
					case MQException.MQRC_UNKNOWN_OBJECT_NAME:{
	    	        	situation = Messages.getInstance().getSituation(code_MQ2085, new String[] {qmgr});
	    	        	reason = Messages.getInstance().getReason(code_MQ2085,new String[] {qmgr});
						break;
					}
					default: {
	    	        	situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[] {qmgr});
	    	        	reason = Messages.getInstance().getReason(code_MQDEFAULT,null);
					} 
			    }
			// Unlike the IOException path, the MQ reason code is kept as the status code, so it
			// appears in the dialog's details.
			child = new Status(IStatus.ERROR,PagerPlugin.pluginid,mqex.reasonCode,mqex.getMessage(),mqex);
			parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
			ErrorDialog.openError(shell, SurfSubscriber.title, situation, parent);				
		}finally{ 
			// The agent disconnects before the queue manager it was built on; an MQException from
			// the queue manager disconnect is ignored so it cannot replace the outcome already
			// shown.
			if(dispatcher != null){ dispatcher.disconnect(); }
			try { if(surfQueueManager != null) { surfQueueManager.disconnect(); } }
			catch(MQException mqex){}
		}
    }

    // close disposes of the Font and the Shell associated with
    // the Surf Subscriber Dialog Box.
    public void close() {
        // Both buttons end here; once the Shell is disposed, getInstance builds a fresh dialog on
        // the next request.
        font.dispose();
        shell.dispose();
    }

    // The SurfSubscriber constructor calls createControl to build
    // the Controls for the Surf Subscription Dialog Box.  The TwinBox
    // is filled with the names of the Surf channels kept in
    // SurfPublisher, so the user can decide which Surf channels to
    // subscribe to.
    public Control createControl(Shell shell) {

        // Create the banner image with text.

        bannerImageLabel = new Label(this.shell, SWT.NONE);
        // The banner spans the full width along the top, and the other controls are placed
        // relative to it.
        bannerImageLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        bannerImageLabel.setImage(bannerImage);
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        bannerImageLabel.setLayoutData(data);

        Label subscribeLabel = new Label(this.shell, SWT.NONE);
        subscribeLabel.setText(bannerText + " ");
        subscribeLabel.setForeground(new Color(display, 255, 100, 0)); 
        subscribeLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        // Uses the label's current face name at 19 points, bold italic, and keeps it in the font
        // field so that close can dispose it.
        font = new Font(display, subscribeLabel.getFont().getFontData()[0].getName(), 19, SWT.BOLD | SWT.ITALIC);
        subscribeLabel.setFont(font);
        // Also when the window frame closes the dialog, which does not go through close.
        subscribeLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }
        });
        // The text overlaps the banner image, so it must come before it in drawing order to be
        // visible.
        subscribeLabel.moveAbove(bannerImageLabel);
        FormData subsLabelData = new FormData();
        // With no left or top set, the label sits at the left edge with its bottom 28 pixels below
        // the banner's top edge, so the text lies over the banner.
        subsLabelData.bottom = new FormAttachment(bannerImageLabel, 28);
        subscribeLabel.setLayoutData(subsLabelData);

		// Build the OK and Cancel buttons.

        Composite buttonComposite = new Composite(this.shell, SWT.NONE);
        FormData buttonCompositeData = new FormData();
        buttonComposite.setLayoutData(buttonCompositeData);
        // The composite spans the shell inset 5 pixels on each side and sits 10 pixels above the
        // bottom; the TwinBox attaches to its top.
        buttonCompositeData.right = new FormAttachment(100, -5);
        buttonCompositeData.bottom = new FormAttachment(100, -10);
        buttonCompositeData.left = new FormAttachment(0, 5);

        GridLayout layout;
        buttonComposite.setLayout(layout = new GridLayout());
        // There are three columns but only two buttons, so both fit in one row.
        layout.numColumns = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

		// Build the OK button.

        Button okButton = new Button(buttonComposite, SWT.PUSH);
        okButton.setText(okButtonText);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // apply handles its own errors with a modal dialog, so close runs after success or
                // after the user dismisses the error.
                apply();
                close();
            }
        });
        // GRAB_HORIZONTAL takes the spare row width and END alignment pushes OK to the right, next
        // to Cancel.
        GridData okButtonData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
        okButtonData.widthHint = 75;
        okButtonData.heightHint = 20;
        okButton.setLayoutData(okButtonData);

		// Build the Cancel button.

        Button cancelButton = new Button(buttonComposite, SWT.PUSH);
        cancelButton.setText(cancelButtonText);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });
        GridData cancelButtonData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
        cancelButtonData.widthHint = 75;
        cancelButtonData.heightHint = 20;
        cancelButton.setLayoutData(cancelButtonData);

		// Build a TwinBox with two list boxes and use buttons to
		// move names of Surf channels between the left and right
		// panels.
		
		twinBox = new TwinBox(this.shell, SWT.NONE);
        FormData twinBoxData = new FormData();
        // The TwinBox fills the gap between the banner and the buttons, taking whatever height
        // remains in the fixed 300-pixel shell.
        twinBoxData.top = new FormAttachment(bannerImageLabel, 5);
        twinBoxData.left = new FormAttachment(0, 5);
        twinBoxData.right = new FormAttachment(100, -5);
        twinBoxData.bottom = new FormAttachment(buttonComposite, -10);
        twinBox.setLayoutData(twinBoxData);
        // The panels are loaded from the stored choices, so reopening the dialog shows the last
        // applied selection.
        twinBox.setLeftContents(SurfPublisher.left);
        twinBox.setRightContents(SurfPublisher.right);
        return buttonComposite;
    }

    public static SurfSubscriber getInstance(Display display){	
    	// Reuses the existing dialog; a null field or a disposed Shell means the window was
    	// closed, so a new one is built on the given display.
    	if(surfSubscriber == null || surfSubscriber.isDisposed()){
    		surfSubscriber = new SurfSubscriber(display);
    	}
    	return surfSubscriber;
    }

    // getInstance calls isDisposed to determine whether the Shell
    // can be reused or a new SurfSubscriber has to be created.
    public boolean isDisposed() {
        return shell.isDisposed();
    }

    public void open() {
        // setActive brings an existing dialog to the front when getInstance returns it again.
        shell.setVisible(true);
        shell.setActive();
    }
}
