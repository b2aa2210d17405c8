/*
 * Builds an SWT window that publishes generated beach messages through WebSphere MQ on a
 * background thread and echoes each one into its text area. The Start button runs startPublishing,
 * which launches a thread executing run(): it connects with settings from the plugin properties
 * and publishes a new PublishMessage every waitTime milliseconds until the running flag is cleared
 * or a newer thread takes over. Closing the window clears the flag, opens a second connection to
 * unsubscribe every topic held in the static right array, and closes the subscriber window. MQ and
 * I/O failures become an ErrorDialog built from Messages codes, with the publishing thread passing
 * its dialog to the UI thread through syncExec. getInstance keeps one window per class and
 * replaces it only after its shell is disposed.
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
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the implementation of a publisher to the WebSphere MQ Publish
 * and Subscribe "MRM" topic with some beach Data.
 *
 */
public class SurfPublisher implements Runnable {
    public static final String copyright = "Licensed Material - Property of IBM 5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use,"+
    "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";    

	/**
	 * Shared instance handed out by getInstance; it is replaced only once its shell has been
	 * disposed.
	 */
	private static SurfPublisher surfPublisher = null;   // single instance 
	/**
	 * These labels and titles are read once, when the class is initialised, from the plugin's
	 * resource strings.
	 */
	private static String labelText = PagerPlugin.getResourceString("surfPublisher.labelText");
	private static String title = PagerPlugin.getResourceString("surfPublisher.title");
	private static String bannerText = PagerPlugin.getResourceString("surfPublisher.bannerText");  
	private static String clearButtonText = PagerPlugin.getResourceString("surfPublisher.clearButtonText");
	private static String stopButtonText = PagerPlugin.getResourceString("surfPublisher.stopButtonText");
	private static String startButtonText = PagerPlugin.getResourceString("surfPublisher.startButtonText");
	private static String subButtonText = PagerPlugin.getResourceString("surfPublisher.subButtonText");
	private Properties p = PagerPlugin.getProperties();
	/**
	 * Read once at construction and used only in the error texts of run(); cancelSubscribedTopics
	 * reads the property again into a local of the same name.
	 */
	private String qmName = p.getProperty("pager.queuemanagername"); 
	/**
	 * Codes passed to Messages for the situation and reason texts: cancelSubscribedTopics uses 923
	 * to 926, and run() uses the P-prefixed 927 to 930.
	 */
	private static final int code_IOERROR = 923;
	private static final int code_MQ2009 = 924;
	private static final int code_MQ2085 = 925;
	private static final int code_MQDEFAULT = 926;
	private static final int code_PIOERROR = 927;
	private static final int code_PMQ2009 = 928;
	private static final int code_PMQ2085 = 929;
	private static final int code_PMQDEFAULT = 930;

    /**
     * Shared static error state. Each failure overwrites it just before its dialog opens, so it
     * only ever describes the latest error.
     */
    private static String situation = "";
    private static String reason = "";
    private static IStatus child;
	private static IStatus parent;

	private Display display;
    Shell shell;

    private Button sendButton;
    private Button clearButton;
    private Button cancelButton;

    private Label bannerImageLabel;
    private Text text;
    private static Image bannerImage;

    // The x,y coordinates of the Window in relation to its parent.
    private final int DEFAULT_XPOS = 50;
    private final int DEFAULT_YPOS = 100;
    /**
     * The latest publishing thread; an older one still sleeping ends at its next loop check.
     */
    private volatile Thread publishingThread;

    /**
     * Set by startPublishing; cleared by stopPublishing, shellClosed and the finally block in
     * run() of the latest thread. The publishing loop reads it once per publication.
     */
    volatile boolean running = false;
    /**
     * Appended after each message so that every publication takes its own line in the text area.
     */
    private String newLine = "\n";

    // Pause in milliseconds between two publications; waitInterval is
    // passed to the publication agent.
    private int waitTime = 3000;
    /**
     * Handed unchanged to PublicationAgent.setWaitInterval in run().
     */
    static final int waitInterval = 4;

    /**
     * The queue name is passed to the PublicationAgent, and domain becomes the agent's content
     * descriptor.
     */
    private static String bannerImageName = "surfwatch-banner-2.gif";
    private static String queueName = "SURFWATCH";
    private static String domain = "mrm";       
    /**
     * cancelSubscribedTopics resets left to PagerPlugin.topics and right to an empty array. Every
     * element of right must be a String, because that method copies it into a String[].
     */
    public static Object[] left = PagerPlugin.topics;
    public static Object[] right = new Object[0];



    static {
        // The banner image is created once, at class load, and every window instance shares it.
        bannerImage = PagerPlugin.getDefault().getImageDescriptor(
                bannerImageName).createImage();
    }

    /**
     * Constructor for SurfPublisher.
     * @param display
     */
    
    public SurfPublisher(Display display) {
    	this.display = display;
        // With no RESIZE or MAX style the user cannot resize the window; its size comes from
        // pack() below.
        shell = new Shell(display, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.MIN );
        shell.setText(title);
        shell.setLayout(new FillLayout());    
        createControl(shell);
        shell.getShell().addShellListener(new ShellListener() {
            public void shellActivated(ShellEvent event) {
            }

            // Runs on the UI thread. Clearing running makes the publishing loop exit at its next
            // check, and the unsubscribe call blocks the UI while it connects to the queue
            // manager.
            public void shellClosed(ShellEvent event) {
            	running = false;
            	SurfPublisher.this.cancelSubscribedTopics();
                if (SurfSubscriber.surfSubscriber != null) {
                	SurfSubscriber.surfSubscriber.close();
                }
            
            }


            public void shellDeactivated(ShellEvent event) {
            }

            public void shellDeiconified(ShellEvent event) {
            }

            public void shellIconified(ShellEvent event) {
            }
        });

        shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);

        // pack() sizes the shell to the preferred size of the square composite that createControl
        // returns.
        shell.pack();
        text.setText("");
    }

    public Control createControl(Composite parent) {

        // Square composite: its height always equals its width
        Composite cmpCrt = new Composite(parent, SWT.NONE) {

            // Forces the preferred height to equal the preferred width. For example, a computed
            // size of 300 by 250 becomes 300 by 300, and the spare height goes to the text area.
            public Point computeSize(int wHint, int hHint, boolean changed) {
                Point size = super.computeSize(wHint, hHint, changed);
                size.y = size.x;
                return size;
            }
        };

        
        GridLayout layout;
        // A single column with no margins stacks the banner, the subscribe row, the text area and
        // the button row in the order they are created.
        cmpCrt.setLayout(layout = new GridLayout());
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        GridData data;

        //Banner Composite 
        Composite cmpBanner = new Composite(cmpCrt, SWT.NONE);
        cmpBanner.setLayout(new FormLayout());

        
        // load the image
        bannerImageLabel = new Label(cmpBanner, SWT.NONE);
        bannerImageLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        bannerImageLabel.setImage(bannerImage);

        FormData fmd = new FormData();
        // The image label is pinned to the top-left corner and stretched to the full width of the
        // banner.
        fmd.left = new FormAttachment(0,0);
        fmd.top = new FormAttachment(0,0);
        fmd.right = new FormAttachment(100,0);
                
        bannerImageLabel.setLayoutData(fmd);

        // Create the label that goes on the top
        
        Label label = new Label(cmpBanner, SWT.NONE);
        label.setText(bannerText + " ");
        label.setForeground(new Color(display , 255,100,0));
        label.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        // Uses the family name from the first FontData of the label's default font, at 19 points,
        // bold italic.
        final Font bannerFont = new Font(display, label.getFont().getFontData()[0].getName(), 19,SWT.BOLD|SWT.ITALIC);
        
        label.setFont(bannerFont);
        // The font belongs to this window and goes with its label.
        label.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                bannerFont.dispose();
            }
        });
        
        // position the label above the area at the top occupied by the bannerImage
        label.moveAbove(bannerImageLabel);
        
        // lay out the location of the banner label itself
        FormData fd2 = new FormData();
        // Only the bottom side is attached, 28 pixels from the image label, so the text's vertical
        // position follows the image label.
        fd2.bottom = new FormAttachment(bannerImageLabel, 28);
        label.setLayoutData(fd2);
        
        //
        // Subscribe Composite
        //
        Composite cmpSub = new Composite(cmpCrt, SWT.NONE);
        // Two columns: the label stretches horizontally, and the button keeps a 90 by 20 size
        // hint.
        cmpSub.setLayoutData(data = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_FILL));
        cmpSub.setLayout(layout = new GridLayout());
        layout.numColumns = 2;
        layout.marginHeight = 0;        

        //
        // Create subscribe label
        //
        Label subLabel = new Label(cmpSub, SWT.NONE);
        subLabel.setText(labelText);
        subLabel.setLayoutData(data = new GridData(
                GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));

        Button subButton = new Button(cmpSub, SWT.PUSH);
        subButton.setText(subButtonText);
        subButton.setLayoutData(data = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL));
        data.widthHint = 90;
        data.heightHint = 20;

        subButton
                .addSelectionListener(new SelectionAdapter() {
                
                public void widgetSelected(SelectionEvent e) {
                	// Opens the shared subscriber window, creating it again if it has been
                	// disposed.
                	SurfSubscriber.getInstance(shell.getDisplay()).open();
                }
            });

        //
        // Publish Composite
        //
        Composite cmpMsg = new Composite(cmpCrt, SWT.NONE);
        // FILL_BOTH lets the message area take all the height the square shape leaves over.
        cmpMsg.setLayoutData(data = new GridData(GridData.FILL_BOTH));
        cmpMsg.setLayout(layout = new GridLayout());
        layout.numColumns = 1;
        layout.marginHeight = 0;        

        //create the message text area
        text = new Text(cmpMsg, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL 
                | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Three columns. The clear button grabs the spare width and aligns to the end, which
        // pushes it to the right edge.
        Composite cmpBut = new Composite(cmpCrt, SWT.NONE);
        cmpBut.setLayoutData(data = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_FILL));
        cmpBut.setLayout(layout = new GridLayout());
        layout.numColumns = 3;

        Button startButton = new Button(cmpBut, SWT.PUSH);
        startButton.setText(startButtonText);

        startButton.setLayoutData(data = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
        data.widthHint = 75;
        data.heightHint = 20;

        startButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) {
                
                startPublishing();
                
            }
        });

        
        // Add the stop button

        Button stopButton = new Button(cmpBut, SWT.PUSH);
        stopButton.setText(stopButtonText);

        stopButton.setLayoutData(data = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
        data.widthHint = 75;
        data.heightHint = 20;

        stopButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) {
                stopPublishing();
            }
        });
        
        
        // Add the clear button
        
        Button clearButton = new Button(cmpBut, SWT.PUSH);
        clearButton.setText(clearButtonText);

        clearButton.setLayoutData(data = new GridData(
                GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END
                | GridData.VERTICAL_ALIGN_CENTER));
        data.widthHint = 75;
        data.heightHint = 20;

        clearButton.addSelectionListener(new SelectionAdapter() {
           
            public void widgetSelected(SelectionEvent e) {
             
                clearText();
            }
            
        });

        return cmpCrt;

    }

    /**
     * Synchronized, so two quick clicks cannot both see running as false and start two threads.
     * While a thread is running, further clicks are ignored. After a stop, a new thread replaces
     * publishingThread, and the older one leaves its loop because it is no longer the latest.
     */
    public synchronized void startPublishing() {
        if (!running) {
            running = true;
            publishingThread = new Thread(this);
            publishingThread.start();
        }
    }

    /**
     * Method stopPublishing.
     */
    public void stopPublishing() {
        // Only clears the flag. The thread notices at its next loop check, which can be up to
        // waitTime (3000 ms) later because the sleep is not interrupted, and then disconnects in
        // its finally block.
        running = false;
    }

    /**
     * Method clearText.
     */
    public void clearText() {
        text.setText("");
    }

    /**
     * Opens its own connection to the queue manager, unsubscribes every topic in right from
     * SurfSubscriber's queue and resets both topic arrays. If right is empty it connects and
     * disconnects without unsubscribing. It is called from shellClosed on the UI thread, so it
     * opens error dialogs directly.
     */
    public void cancelSubscribedTopics() {
        MQQueueManager qmgr = null;
        SubscriptionAgent subAgent = null;
        String qmName = p.getProperty("pager.queuemanagername");
        

        try {
            int portInt;
            portInt = Integer.parseInt(p.getProperty("pager.port"));
            // MQEnvironment fields are static and shared by the whole process. This method and
            // run() both set them before connecting, and CCSID 1208 is UTF-8.
            MQEnvironment.hostname = p.getProperty("pager.hostname");
            MQEnvironment.channel = p.getProperty("pager.channel");
            MQEnvironment.port = portInt;
            MQEnvironment.CCSID = 1208;
            qmgr = new MQQueueManager(qmName);
            subAgent = new SubscriptionAgent(qmgr);  // create a connection
            
            if (right.length > 0) {
               
                // Copying into a String[] throws ArrayStoreException if any element of right is
                // not a String.
                String[] subTopics = new String[right.length];
                System.arraycopy(right, 0, subTopics, 0, subTopics.length);
                
                // The arrays are reset before unsubscribe is called, so they read as nothing
                // subscribed even if that call throws.
                right = new Object[0];         // nothing subscribed at end
                left = PagerPlugin.topics;
                
                subAgent.unsubscribe(subTopics, SurfSubscriber.queueName, null, 0); 
            }
            
        } catch (java.io.IOException ioe) {
            situation = Messages.getInstance().getSituation(code_IOERROR, new String[]{qmName});
            reason = Messages.getInstance().getReason(code_IOERROR, null);
            // An IOException has no reason code, so its hashCode serves as the status code.
            child = new Status(Status.ERROR, PagerPlugin.pluginid, ioe.hashCode(), ioe.getMessage(), ioe);
            parent = new MultiStatus(PagerPlugin.pluginid, Status.ERROR, new IStatus[]{child}, reason, null);
            ErrorDialog.openError(shell, title, situation, parent);
        } catch ( MQException mqe ) {

            
            // Action depends on reason code:  If it's 2009 or 2059, we lost the
            // connection to the Queue Manager; if it's 2085, we can't
            // connect to the Queue.  Otherwise, use the default message.
            switch (mqe.reasonCode)  {
            case MQException.MQRC_CONNECTION_BROKEN:
            case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
                // Both connection-loss reason codes share one message code.
                situation = Messages.getInstance().getSituation(code_MQ2009, new String[]{qmName} );
                reason = Messages.getInstance().getReason(code_MQ2009, new String[]{qmName});
                break;
            case MQException.MQRC_UNKNOWN_OBJECT_NAME:
                situation = Messages.getInstance().getSituation(code_MQ2085, new String[]{qmName});
                reason = Messages.getInstance().getReason(code_MQ2085, new String[]{qmName});
                break;
            default:
                situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[]{qmName} );
                reason = Messages.getInstance().getReason(code_MQDEFAULT, null);
                break;
            }


            // The MQ reason code becomes the status code shown in the dialog details.
            child = new Status(Status.ERROR, PagerPlugin.pluginid, mqe.reasonCode, mqe.getMessage(), mqe);
            parent = new MultiStatus(PagerPlugin.pluginid, Status.ERROR, new IStatus[]{child}, reason, null);

            ErrorDialog.openError(shell, title, situation, parent); 
        }
        finally {
            // The agent is disconnected before the queue manager. A failure while disconnecting
            // the queue manager is ignored so the method still returns normally.
            if (subAgent != null)
                subAgent.disconnect();
            try {
                if (qmgr != null)
                    qmgr.disconnect();
            }
            catch (MQException me) {
                
            }
        }
    }
    
    /**
     * Runnable.run for SurfPublisher.  This method connects to WebSphere MQ,
     * then repeatedly publishes a new PublishMessage on its beach topic and
     * shows it in the text area, until publishing is stopped.
     *
     */
    public void run() {
        MQQueueManager qmgr = null;
        PublicationAgent pubAgent = null;

        try {
            int portInt;
            portInt = Integer.parseInt(p.getProperty("pager.port"));
            MQEnvironment.hostname = p.getProperty("pager.hostname");
            MQEnvironment.channel = p.getProperty("pager.channel");
            MQEnvironment.port = portInt;
            MQEnvironment.CCSID = 1208;
            // Each publishing thread opens its own connection and closes it in the finally block
            // below.
            qmgr = new MQQueueManager(p.getProperty("pager.queuemanagername"));

            pubAgent = new PublicationAgent(qmgr, queueName);
            pubAgent.setContentDescriptor(domain);
            pubAgent.setWaitInterval(waitInterval);
            // Both conditions matter. Suppose Start, Stop and Start are pressed within 3 seconds:
            // thread A is still sleeping when thread B becomes publishingThread, so A wakes, fails
            // the identity check and exits even though running is true again.
            while (running && publishingThread == Thread.currentThread()) {
                // A fresh message is built for every publication, and its beach value is used as
                // the topic.
                final PublishMessage msg = new PublishMessage();
                pubAgent.publish(msg.getBeach(),
                        msg.getPublishMessage(),
                        0);

                // syncExec blocks this thread until the UI thread has appended the line, so the UI
                // thread must never wait on this thread.
                display.syncExec(new Runnable() {
                    public void run() {
                        // The window may have closed during the publish.
                        if (!text.isDisposed())
                            text.append(msg.toString() + newLine);
                    }
                });

                // Interruption is ignored; only the loop check ends the loop.
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ie) {

                }
            }
            
        } catch (final java.io.IOException ioe) {
        	situation = Messages.getInstance().getSituation(code_PIOERROR, new String[]{qmName});
        	reason = Messages.getInstance().getReason(code_PIOERROR, null);
        	// SWT widgets may only be touched on the UI thread, so the dialog is opened through
        	// syncExec while the texts are prepared here.
        	display.syncExec(new Runnable () {

        		public void run() {
        			child = new Status(Status.ERROR, PagerPlugin.pluginid, ioe.hashCode(), ioe.getMessage(), ioe);
        			parent = new MultiStatus(PagerPlugin.pluginid, Status.ERROR, new IStatus[]{child}, reason, null);

        			ErrorDialog.openError(shell, title, situation, parent); 
        		}
        	});
        } catch (MQException mqe) {
        	// Action depends on reason code:  If it's 2009 or 2059, we lost the
        	// connection to the Queue Manager; if it's 2085, we can't
        	// connect to the Queue.  Otherwise, use the default message.
        	final int rc = mqe.reasonCode;
        	final String errMsg = mqe.getMessage();
            final MQException msEx = mqe;

        	switch (mqe.reasonCode) {
        	case MQException.MQRC_CONNECTION_BROKEN:
        	case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
        		situation = Messages.getInstance().getSituation(code_PMQ2009, new String[]{qmName});
        		reason = Messages.getInstance().getReason(code_PMQ2009, new String[]{qmName} );
        		break;
        	case MQException.MQRC_UNKNOWN_OBJECT_NAME:
        		situation = Messages.getInstance().getSituation(code_PMQ2085, new String[]{qmName});
        		reason = Messages.getInstance().getReason(code_PMQ2085, new String[]{qmName} );
        		break;
        	default:
        		situation = Messages.getInstance().getSituation(code_PMQDEFAULT, new String[]{qmName} );
        		reason = Messages.getInstance().getReason(code_PMQDEFAULT, null);
        		break;
        	}
        	
        	display.syncExec(new Runnable () {

        		public void run() {
        			child = new Status(Status.ERROR, PagerPlugin.pluginid, rc, errMsg, msEx);
        			parent = new MultiStatus(PagerPlugin.pluginid, Status.ERROR, new IStatus[]{child}, reason, null);

        			ErrorDialog.openError(shell, title, situation, parent); 
        		}
        	});           
        }
        finally {
            // Clearing the flag after an error or a stop of the latest thread lets startPublishing
            // launch a new thread later.
            if (publishingThread == Thread.currentThread())
                running = false;
            // The agent is disconnected before the queue manager. A failure while disconnecting
            // the queue manager is ignored.
            if (pubAgent!=null) pubAgent.disconnect();
            try {
                if (qmgr != null) {
                    qmgr.disconnect();                    
                }
            }
            catch (MQException me) {
                
            }
        }
    }
    
    /**
     * Creates the window on the first call and again after the previous shell has been disposed.
     * Otherwise it returns the existing window, whose shell stays hidden until open() is called.
     */
    public static SurfPublisher getInstance(Display display) {
		if (surfPublisher == null || surfPublisher.isDisposed()) {
			surfPublisher = new SurfPublisher(display);
		}
		return surfPublisher;
    }
		
	public boolean isDisposed() {
        return shell.isDisposed();
	}
	
	/**
	 * The constructor never shows the shell, so open() makes it visible and then brings it to the
	 * front.
	 */
	public void open() {
	    shell.setVisible(true);
	    shell.setActive();
	}
}
