/*
 * Shows an SWT window whose Start button launches a background thread. The thread connects to the
 * queue manager named in the pager properties and publishes a random PublishMessage, under its
 * beach topic, to the SURFWATCH queue through PublicationAgent every three seconds. It echoes each
 * report into the text area via display.syncExec. Stop and closing the window clear the volatile
 * running flag, which the loop checks together with publishingThread; closing also unsubscribes
 * the topics held in the static right array and closes the subscriber window. Errors from either
 * path become localized ErrorDialogs built through shared static status fields.
 */
package com.ibm.etools.mft.samples.pager;

import com.ibm.etools.mft.util.Messages;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// Class to publish surf conditions
public class SurfPublisher implements Runnable {

  public static final String copyright = "Licensed Material - Property of IBM 5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /**
   * Single window instance; getInstance replaces it only once its shell has been disposed.
   */
  private static SurfPublisher surfPublisher;
  
	private static String labelText = PagerPlugin.getResourceString("surfPublisher.labelText"); //$NON-NLS-1$
	private static String title = PagerPlugin.getResourceString("surfPublisher.title"); //$NON-NLS-1$
	private static String clearButtonText = PagerPlugin.getResourceString("surfPublisher.clearButtonText"); //$NON-NLS-1$
	private static String stopButtonText = PagerPlugin.getResourceString("surfPublisher.stopButtonText"); //$NON-NLS-1$
	private static String startButtonText = PagerPlugin.getResourceString("surfPublisher.startButtonText"); //$NON-NLS-1$
	private static String subButtonText = PagerPlugin.getResourceString("surfPublisher.subButtonText"); //$NON-NLS-1$
  
  // Properties file
	private Properties p = PagerPlugin.getProperties();

  private String qmName = p.getProperty("pager.queuemanagername"); //$NON-NLS-1$

  /**
   * Message codes passed to Messages.getSituation and getReason; this group serves
   * cancelSubscribedTopics, and the code_P group below serves the publishing thread in run.
   */
  private static final int code_IOERROR    = 923; 
  private static final int code_MQ2009     = 924;
  private static final int code_MQ2085     = 925;
  private static final int code_MQDEFAULT  = 926;

  private static final int code_PIOERROR    = 927; 
  private static final int code_PMQ2009     = 928;
  private static final int code_PMQ2085     = 929; 
  private static final int code_PMQDEFAULT  = 930; 

  /**
   * Shared scratch fields for building error dialogs. In run's MQException path, situation and
   * reason are set on the publishing thread and then read inside syncExec on the UI thread.
   */
  private static String situation = ""; //$NON-NLS-1$
  private static String reason = ""; //$NON-NLS-1$
  private static IStatus child;
  private static IStatus parent;


  private Display display;
  Shell shell;
  private Button sendButton, clearButton, cancelButton;

  // Banner
  private Label bannerLabel;

  private Text text;

  private static Image bannerImage;
  private final int DEFAULT_XPOS = 50;
  private final int DEFAULT_YPOS = 100;
  
  /**
   * The latest publishing thread; an older one still sleeping ends at its next loop check.
   */
  private volatile Thread publishingThread;
  /**
   * Keeps the publishing loop in run going. It is cleared by Stop, by cancelSubscribedTopics and
   * when the latest thread's run ends for any reason.
   */
  volatile boolean running = false;
  
  private String newLine = "\n"; //$NON-NLS-1$
  
  /**
   * Pause between publications in run, so a Stop can take up to this long, plus one publish, to
   * end the thread.
   */
  private int waitTime = 3000; //milliseconds. 
  static final int waitInterval = 4;  //Wait interval for the publication agent

  private static String bannerImageName = "surfwatch-banner-2.gif"; //$NON-NLS-1$
  /**
   * The publishing queue in run. Subscriptions are held for SurfSubscriber.queueName.
   */
  private static String queueName = "SURFWATCH"; //$NON-NLS-1$
  /**
   * Set as the content descriptor on every PublicationAgent that run creates.
   */
  private static String domain = "mrm"; //$NON-NLS-1$
	/**
	 * Topic lists: right holds the subscribed topics that cancelSubscribedTopics unsubscribes,
	 * after which left is reset to all topics and right to an empty array.
	 */
	public static Object[] left = PagerPlugin.topics;
  public static Object[] right = new Object[]{};

	static{
  	// Created once when the class loads and shared by every window instance, since the field is
  	// static.
  	bannerImage =
  	  	PagerPlugin.getDefault().getImageDescriptor(
        bannerImageName).createImage();
	}
	
  public SurfPublisher(Display dsp){

		display = dsp;
	  shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.BORDER);
		shell.setText(title); //$NON-NLS-1$
	  shell.setLayout(new FillLayout());

	  createControl(shell);
    shell.getShell().addShellListener(
            new ShellListener() {

				// Runs on the UI thread: it stops publishing and unsubscribes first, then closes
				// the subscriber window if one exists.
				public void shellClosed(ShellEvent e) {
					
					cancelSubscribedTopics();

					if(SurfSubscriber.surfSubscriber != null){
						SurfSubscriber.surfSubscriber.close();
					}
					
				}
				public void shellActivated(ShellEvent e) {
				}
				public void shellDeactivated(ShellEvent e) {
				}
				public void shellDeiconified(ShellEvent e) {
				}
				public void shellIconified(ShellEvent e) {
				}
		});
	  
		shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);
		
		// Packing after placement sizes the shell to its content while keeping the default
		// position.
		shell.pack();
		
		// Set the initial text
		text.setText("");     //$NON-NLS-1$

  }

  public Control createControl(Composite parent) {

    // Keep the given width hint and compute only the height
    Composite comp = new Composite(parent, SWT.NONE){
    	
      // With a width hint of 300, the result is (300, the height computed for that width), so the
      // banner composite never grows wider than its parent offers.
      public Point computeSize(int wHint, int hHint, boolean changed){
    
        if(wHint != SWT.DEFAULT){
          return new Point(wHint,super.computeSize(wHint, hHint, changed).y);
        }
        else{
          return super.computeSize(wHint, hHint, changed);
        }
  
      }
    	
    };
    
    GridLayout layout = new GridLayout();
    comp.setLayout(layout);
    layout.numColumns = 1;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    
    // banner label
        bannerLabel = new Label(comp, SWT.NONE); 
    bannerLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        bannerLabel.setImage(bannerImage);
    bannerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));                                  
    
    //Subscribe button
    Composite comp1 = new Composite(comp, SWT.NULL);
    comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));                                  
    GridLayout layout1 = new GridLayout();
    comp1.setLayout(layout1);
    layout1.numColumns = 2;
    layout1.marginHeight = 0;
    
    Label label1 = new Label(comp1, SWT.NONE);
    label1.setText(labelText); //$NON-NLS-1$
    label1.setLayoutData(
      new GridData(
        GridData.FILL_HORIZONTAL
          | GridData.VERTICAL_ALIGN_CENTER));        
    
    Button subButton = new Button(comp1, SWT.PUSH);
    subButton.setText(subButtonText); //$NON-NLS-1$
    GridData bitsData= new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
    subButton.setLayoutData(bitsData);
    // The hints take effect even though they are set after setLayoutData, because the button keeps
    // a reference to this same GridData object.
    bitsData.widthHint = 90;
    bitsData.heightHint = 20;
    subButton.addSelectionListener(new SelectionListener(){
    
      public void widgetSelected(SelectionEvent e) {
        // Reuses the existing subscriber window, or creates a new one if none exists or the old
        // one was disposed.
        SurfSubscriber.getInstance(display).open();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
        
      }
    
    }
    );    
    
    // text box which receives the content of the message
    Composite comp2 = new Composite(comp, SWT.NONE);
    comp2.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout layout2 = new GridLayout();
    comp2.setLayout(layout2);
    layout2.numColumns = 1;
    layout2.marginHeight = 0;
    
    text =
      new Text(
        comp2,
        SWT.MULTI
          | SWT.V_SCROLL
          | SWT.BORDER
          | SWT.WRAP);
    text.setLayoutData(new GridData(GridData.FILL_BOTH));

    // The buttons
    Composite btnComp = new Composite(comp, SWT.NONE);
    btnComp.setLayoutData(
    	new GridData(
      	GridData.FILL_HORIZONTAL
      	| GridData.VERTICAL_ALIGN_FILL));                                  	
    GridLayout layout3 = new GridLayout();
    btnComp.setLayout(layout3);
    layout3.numColumns = 3;
  

	  Button sendButton = new Button(btnComp, SWT.PUSH);
    sendButton.setText(startButtonText); //$NON-NLS-1$
    GridData bitsData3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    sendButton.setLayoutData(bitsData3);
    bitsData3.widthHint = 75;
    bitsData3.heightHint = 20;
    sendButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
      	startPublishing();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

	  Button cancelButton = new Button(btnComp, SWT.PUSH);
    cancelButton.setText(stopButtonText); //$NON-NLS-1$
    GridData bitsData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    cancelButton.setLayoutData(bitsData1);
    bitsData1.widthHint = 75;
    bitsData1.heightHint = 20;
    cancelButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        stopPublishing();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });


    Button clearButton = new Button(btnComp, SWT.PUSH);
    clearButton.setText(clearButtonText); //$NON-NLS-1$
    GridData bitsData2 = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
    clearButton.setLayoutData(bitsData2);
    bitsData2.widthHint = 75;
    bitsData2.heightHint = 20;

    clearButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        clearText();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    return comp;
  }

	/**
	 * Synchronized so that two quick Start clicks cannot both see running as false and launch two
	 * threads. A thread left over from an earlier Stop then Start no longer matches
	 * publishingThread and exits at its next loop check.
	 */
	public synchronized void startPublishing(){
		if(!running){
			running = true;
  		
  		publishingThread = new Thread(this);		
  		publishingThread.start();				 			
	  } 
	} 
	 	
	/**
	 * Only clears the flag; the thread finishes its current publish and sleep before it sees the
	 * change.
	 */
	public void stopPublishing() {
		running = false;
	}

	public void clearText() {
		text.setText(""); //$NON-NLS-1$
	}

  /**
   * Opens a separate queue manager connection of its own, so it works whether or not the
   * publishing thread is connected.
   */
  public void cancelSubscribedTopics(){

    running = false;
    
    MQQueueManager qMgr = null;
    SubscriptionAgent subscriber = null;

    // Empty array that the finally block assigns to right, leaving no subscribed topics after the
    // call.
    String[] key = new String[0];

    try{
      qMgr = new MQQueueManager(p.getProperty("pager.queuemanagername")); //$NON-NLS-1$
      subscriber = new SubscriptionAgent(qMgr);


      // The connection is made even when nothing is subscribed, so connection errors can still
      // raise a dialog here.
      if(right.length > 0){
        String[] topicNames = new String[right.length];
        // Every element of right must be a String; any other element type makes arraycopy throw
        // ArrayStoreException.
        System.arraycopy(right, 0, topicNames, 0, topicNames.length);
        subscriber.unsubscribe(topicNames, SurfSubscriber.queueName, null, 0);
      }

    } catch(IOException ioe){
  		situation = Messages.getInstance().getSituation(code_IOERROR,new String[]{qmName});
  		reason = Messages.getInstance().getReason(code_IOERROR,null);

		child = new Status(IStatus.ERROR,PagerPlugin.pluginid,ioe.hashCode(), ioe.getMessage(), ioe);						
		parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);

  	 	// Safe to open directly because this method is reached from shellClosed on the UI thread.
  	 	ErrorDialog.openError(shell,title, situation,parent);

    } catch (MQException mqe) {
      switch (mqe.reasonCode) {
        // Both reasons fall through to the code_MQ2009 texts; any reason code not listed uses
        // code_MQDEFAULT.
        case MQException.MQRC_CONNECTION_BROKEN :
        case MQException.MQRC_Q_MGR_NOT_AVAILABLE :
      		situation = Messages.getInstance().getSituation(code_MQ2009,new String[]{qmName});
      		reason = Messages.getInstance().getReason(code_MQ2009,new String[]{qmName});
 
          break;
        case MQException.MQRC_UNKNOWN_OBJECT_NAME :
       		situation = Messages.getInstance().getSituation(code_MQ2085,new String[]{qmName});
      		reason = Messages.getInstance().getReason(code_MQ2085,new String[]{qmName});
          
          break;
        default :
       		situation = Messages.getInstance().getSituation(code_MQDEFAULT,new String[]{qmName});
      		reason = Messages.getInstance().getReason(code_MQDEFAULT,null);
          break;
      }
      child = new Status(IStatus.ERROR,PagerPlugin.pluginid,mqe.reasonCode,mqe.getMessage(),mqe);						
			parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);

   		ErrorDialog.openError(shell,title, situation,parent);

    }	finally {
			// Runs on success and on failure, so the topic lists are reset even when unsubscribing
			// failed.
			left = PagerPlugin.topics;
			right = key;

      // reset the subscriber
	    if (subscriber != null) {
	      // The subscription agent is disconnected before the queue manager it was created on.
	      subscriber.disconnect();
	    }

	    // close the QueueManager
	    try {
	      if (qMgr != null) {
	        qMgr.disconnect();
	        qMgr = null;
	      }
	    } catch (MQException mqe) {
	      // Does not matter. Carry on.
	    }
    }
  }


  /**
   * Implementation of the Runnable run() method to publish messages
   */ 
  public void run(){
      int rc=0;
      String errMsg="unknown";
      MQQueueManager queueManager = null;
      PublicationAgent publisher = null;
      
      // Get input parameters from the properties file
      Properties p = PagerPlugin.getProperties();      

		  try {
			  
        // connect to the QueueManager
        queueManager = new MQQueueManager(p.getProperty("pager.queuemanagername")); //$NON-NLS-1$
        // Publishes to SURFWATCH; subscriptions, by contrast, name SurfSubscriber.queueName.
        publisher = new PublicationAgent(queueManager, queueName);
        publisher.setContentDescriptor(domain);
        publisher.setWaitInterval(waitInterval);
        
        // The second test ends a stale thread once startPublishing has replaced publishingThread
        // with a newer one.
        while(running && publishingThread == Thread.currentThread()){
        	// Each pass draws a fresh random report; its beach doubles as the topic.
        	PublishMessage msg = new PublishMessage();
          
          //Send message, using the beach as the topic
          publisher.publish(msg.getBeach(), msg.getPublishMessage(), 0);
          
          // Append the text out to the screen
          display.syncExec(new Runnable() {
            public void run() {
            	// The window may have closed during the publish.
            	if (!text.isDisposed())
            		text.append(msg.toString() + newLine);
          }});
        	
          try {
            // An interrupt only cuts the pause short; the loop stops solely through its check.
            Thread.sleep(waitTime);
          } catch (InterruptedException ie) {
            // Do nothing, just loop
          }
          
				}
				
			} catch (IOException ioe) {

			  // Copied into final locals so the UI-thread Runnable can use them; the exception's
			  // hash code serves as the status code.
			  final int ioInt = ioe.hashCode();
			  final String ioMsg = ioe.getMessage();
			  
			  // All dialog fields are built inside syncExec here, because dialogs and shell access
			  // must run on the UI thread.
			  display.syncExec(new Runnable() {
				  public void run(){
					  situation = Messages.getInstance().getSituation(code_PIOERROR,new String[]{qmName});
					  reason = Messages.getInstance().getReason(code_PIOERROR,null);
					  
					  child = new Status(IStatus.ERROR,PagerPlugin.pluginid,ioInt, ioMsg, ioe);						
					  parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
	  
					  ErrorDialog.openError(shell,title, situation,parent);		  
				  }
			  });

			} catch (MQException mqe) {
			  
				rc = mqe.reasonCode;
				errMsg = mqe.getMessage();

				final int rc2 = rc;
				final String errMsg2 = errMsg;
				final MQException mqe2 = mqe;
        
        // For example, MQRC_CONNECTION_BROKEN and MQRC_Q_MGR_NOT_AVAILABLE both map to the
        // code_PMQ2009 texts, and any other reason maps to code_PMQDEFAULT.
        switch (rc) {
          case MQException.MQRC_CONNECTION_BROKEN:
          case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
    		  	situation = Messages.getInstance().getSituation(code_PMQ2009,new String[]{qmName});
    		  	reason = Messages.getInstance().getReason(code_PMQ2009,new String[]{qmName});
            break;
          case MQException.MQRC_UNKNOWN_OBJECT_NAME:
    		  	situation = Messages.getInstance().getSituation(code_PMQ2085,new String[]{qmName});
    		  	reason = Messages.getInstance().getReason(code_PMQ2085,new String[]{qmName});
            
            break;
          default:
    		  	situation = Messages.getInstance().getSituation(code_PMQDEFAULT,new String[]{qmName});
    		  	reason = Messages.getInstance().getReason(code_PMQDEFAULT,null);
            break;
        }
			  
			  
        display.syncExec(new Runnable() {
          public void run(){
          	// rc2, errMsg2 and mqe2 are final copies taken for use inside this Runnable.
          	child = new Status(IStatus.ERROR,PagerPlugin.pluginid,rc2, errMsg2, mqe2);						
          	parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
          	
          	ErrorDialog.openError(shell,title, situation,parent);		  
          }
        } );
			  
      } finally {
		  // Cleared on every exit of the latest thread, so Start can launch a new thread after an error.
		  if (publishingThread == Thread.currentThread())
			  running = false;
		  
      // The finally block also runs for unchecked exceptions, so both connections are released
      // however the loop ends.
      if (publisher != null) {
        publisher.disconnect();
        publisher = null;
      }
      if (queueManager != null) {
        try {
        	queueManager.disconnect();
        	queueManager = null;
        } catch (MQException mqe) {
          // Does not matter - session is over.
        }
      }
    }
  }

  /**
   * @return the instance of SurfPublisher
   */

	public static SurfPublisher getInstance(Display d) {
		// A disposed window cannot be reopened, so a new one is built, which also re-reads
		// resource strings into a fresh shell.
		if((surfPublisher == null) || (surfPublisher.isDisposed())){
			surfPublisher = new SurfPublisher(d);
		}
		return surfPublisher;
	}

  public boolean isDisposed(){
			return shell.isDisposed();
  }

  public void open(){
		
			// Only shows and focuses the shell; the caller's event loop has to keep running for
			// the window to respond.
			shell.setVisible(true);
			shell.setActive();
	}


}
