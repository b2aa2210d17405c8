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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * Dialog of the Surf Watch application for viewing and changing the subscriptions
 * held at the queue manager for the message queue.
 */

public class SurfSubscriber {

  public static final String copyright = "Licensed Material - Property of Example Corp. 5724-E11, 5724-E26 "   //$NON-NLS-1$ 
    + "(c)Copyright Example Corp. 2002, 2003 - All Rights Reserved. US Government Users " //$NON-NLS-1$
    + "Restricted Rights - Use,duplication or disclosure restricted by GSA ADP " //$NON-NLS-1$
    + "Schedule Contract with Example Corp."; //$NON-NLS-1$	


  /**
   * The one shared dialog; getInstance replaces it once its shell has been disposed.
   */
  public static SurfSubscriber surfSubscriber = null;
  public static final String queueName = "PAGER"; //$NON-NLS-1$

  private static final String bannerImageName = "surfwatch-banner-2-narrow.gif"; //$NON-NLS-1$
  // Title and Link constants
  private static final String title = PagerPlugin.getResourceString("surfSubscriber.title"); //$NON-NLS-1$
  
  private static final String okButtonText = PagerPlugin.getResourceString("surfSubscriber.okButtonText"); //$NON-NLS-1$
  private static final String cancelButtonText = PagerPlugin.getResourceString("surfSubscriber.cancelButtonText"); //$NON-NLS-1$
 
  // Message codes looked up through Messages for each error situation.
  private static final int code_IOERROR = 923;
  private static final int code_MQ2009 = 924;
  private	static final int code_MQ2085 = 925;
  private	static final int code_MQDEFAULT = 926;

  /**
   * These are static, so they keep whatever text the last failure set. Apply sets both before each
   * error dialog is opened.
   */
  private static String situation = ""; //$NON-NLS-1$
  private static String reason = ""; //$NON-NLS-1$
  
  private static IStatus child; 
  private static IStatus parent;

  //A TwinBox widget to be used to display 
  //the list of Text Watches available.
  public static TwinBox twinBox;

  private static final int DEFAULT_XPOS = 80;
  private static final int DEFAULT_YPOS = 120;
	
  private static String newLine = "\n"; //$NON-NLS-1$

  //Banner Image
  private static Image bannerImage = PagerPlugin.getDefault().getImageDescriptor(bannerImageName).createImage();

  private Properties properties;

  private Display display;
  private Shell shell;
  private Button sendButton;
  private Button clearButton;
  private Button cancelButton;
  private Label bannerLabel;

  /**
   * Surf Watch Constructor.
   * 
   * @param display
   */	
  
  public SurfSubscriber(Display display) {
    properties = PagerPlugin.getProperties();
    this.display = display;
    shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN);
    shell.setText(title);
    // Set layout
    FormLayout layout = new FormLayout();
    shell.setLayout(layout);
    // Create dialog's controls
    createControl(shell); 
    // Use default position 
    shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);
    // Set reasonable default size
    Point point = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Width comes from the controls' preferred size, but height is fixed at 300 pixels whatever
    // the content asks for.
    shell.setSize(point.x, 300);
    // Layout dialog
    shell.layout(true);
  }
 
  // Replaces the current subscriptions with those selected in the twin box.
  
  public void apply() {
    MQQueueManager queueManager = null;
    SubscriptionAgent agent = null;
    Properties properties = PagerPlugin.getProperties();
    // Read before the try so the error messages can name the queue manager even when the
    // connection itself fails.
    String queueManagerName = properties.getProperty("pager.queuemanagername"); //$NON-NLS-1$
	
    try { 
      // A missing or non-numeric pager.port makes parseInt throw NumberFormatException. No catch
      // below handles it, so it leaves this method after the finally block has run.
      int port = Integer.parseInt(properties.getProperty("pager.port")); //$NON-NLS-1$
		
      // MQEnvironment fields are static. These values apply to every later connection in this JVM,
      // and they must be set before the MQQueueManager constructor uses them.
      MQEnvironment.hostname = properties.getProperty("pager.hostname"); //$NON-NLS-1$
      MQEnvironment.channel = properties.getProperty("pager.channel"); //$NON-NLS-1$
      MQEnvironment.port = port;
      MQEnvironment.CCSID = 1208; // UTF8 cp1208
      queueManager = new MQQueueManager(queueManagerName);

      agent = new SubscriptionAgent(queueManager);
      // Unsubscribe
      if (SurfPublisher.right.length > 0) { 
	String[] subscriptionUnsubscribe =  new String[SurfPublisher.right.length];
	System.arraycopy(SurfPublisher.right, 0, subscriptionUnsubscribe, 0, subscriptionUnsubscribe.length);
	agent.unsubscribe(subscriptionUnsubscribe, queueName, null, 0); 
      }
      // Subscribe
      if (twinBox.getRightContents().length > 0 ) { 
	String[] subscriptionSubscribe =  new String[twinBox.getRightContents().length];
	System.arraycopy(twinBox.getRightContents(), 0, subscriptionSubscribe, 0, subscriptionSubscribe.length);
	agent.subscribe(subscriptionSubscribe, queueName, null, 0);	// Subscribe to each word in the array.
      }
      // The stored lists change only after both calls return. An exception skips this, so the
      // next dialog shows the previous selection again.
      SurfPublisher.right = twinBox.getRightContents();
      SurfPublisher.left = twinBox.getLeftContents();
     
    } catch (IOException e) { 
      //Unexpected IO Error
      situation = Messages.getInstance().getSituation(code_IOERROR, new String[]{queueManagerName});
      reason = Messages.getInstance().getReason(code_IOERROR, null);
      // IOException carries no reason code, so its hash code fills the status code.
      child = new Status(IStatus.ERROR, PagerPlugin.pluginid, e.hashCode(), e.getMessage(), e);
      parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
      ErrorDialog.openError(shell, title, situation, parent);
    } catch (MQException e) { 
      //MQ Error
      int reasonCode = e.reasonCode;
      
      // Both connection failures share one message code. Any other reason code falls back to the
      // default message.
      switch (reasonCode) { 
      	
      	 case MQException.MQRC_CONNECTION_BROKEN:
      	 case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
       	 situation = Messages.getInstance().getSituation(code_MQ2009, new String[]{queueManagerName});
       	 reason = Messages.getInstance().getReason(code_MQ2009, new String[]{queueManagerName});
       	 break;
      	 case MQException.MQRC_UNKNOWN_OBJECT_NAME: 
      	 situation = Messages.getInstance().getSituation(code_MQ2085, new String[]{queueManagerName});
      	 reason = Messages.getInstance().getReason(code_MQ2085 , new String[]{queueManagerName});
      	 break;
		 default:
		situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[]{queueManagerName});
		// The default reason takes no inserts; every other message is given the queue manager
		// name.
		reason = Messages.getInstance().getReason(code_MQDEFAULT, null);		
      }
      // The MQ reason code becomes the status code, so it appears in the error dialog's details.
      child = new Status(IStatus.ERROR, PagerPlugin.pluginid, reasonCode, e.getMessage(), e);
      parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
      ErrorDialog.openError(shell, title, situation, parent);
      
    } finally { 
      // Disconnect message receiver
      if (agent != null) {
	agent.disconnect();
      }
      // Disconnect from queue manager
      try {
        if (queueManager != null) { 
	  queueManager.disconnect();
        }
      } catch (MQException e) {
 	// If a new MQException occurs then swallow it.
      }
    }
  }
	
  public void close() {
    shell.dispose(); 
  }
	
  /* Actually draws the components that dictates the look and feel of the SurfWatch dialog.
   * e.g. Buttons Titles Size
   * @return Control
   * @param shell
   */
  
  public Control createControl(Shell shell) {
    // Create banner
    bannerLabel = new Label(this.shell, SWT.NONE);
    bannerLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
    bannerLabel.setImage(bannerImage);
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    bannerLabel.setLayoutData(data);
    // Create composite for buttons
    Composite composite = new Composite(this.shell, SWT.NONE); 
    // FormLayout reads this object at layout time, so filling it in after setLayoutData still
    // takes effect.
    data = new FormData();
    composite.setLayoutData(data);
    data.right = new FormAttachment(100, -5);
    data.bottom = new FormAttachment(100, -10);
    data.left = new FormAttachment(0, 5);
    GridLayout layout;
    composite.setLayout(layout = new GridLayout());
    layout.numColumns = 3;  // two buttons 
    layout.marginWidth = 0;
    layout.marginHeight = 0;

    //OK Button
    Button okButton = new Button(composite, SWT.PUSH);
    okButton.setText(okButtonText);
    // OK always closes the dialog after apply, even after an error. openError blocks, so the close
    // happens only once the user has dismissed the error dialog.
    okButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { 
        // Handle the button press
        SurfSubscriber.this.apply();
      	SurfSubscriber.this.close();

      }
    });
    // Only the OK button grabs spare width, which pushes both buttons to the right-hand end.
    GridData gridData2 = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
    gridData2.widthHint = 75;
    gridData2.heightHint = 20;
    okButton.setLayoutData(gridData2);
	
    //Cancel Button
    Button cancelButton = new Button(composite, SWT.PUSH);
    cancelButton.setText(cancelButtonText);
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { 
        // Handle the button press
	SurfSubscriber.this.close();
      }
    });
    GridData gridData3 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
    gridData3.widthHint = 75;
    gridData3.heightHint = 20;
    cancelButton.setLayoutData(gridData3);
	
    // Create text box
    twinBox = new TwinBox(this.shell, SWT.NONE);
    data = new FormData();
    // The twin box fills the space between the banner and the button row and stretches with the
    // shell.
    data.top = new FormAttachment(bannerLabel, 5);
    data.left = new FormAttachment(0, 5);
    data.right = new FormAttachment(100, -5);
    data.bottom = new FormAttachment(composite, -10);
    twinBox.setLayoutData(data);
	
    // Each new dialog starts from the lists SurfPublisher holds, which apply updates.
    twinBox.setLeftContents(SurfPublisher.left);
    twinBox.setRightContents(SurfPublisher.right);

    return composite;
  }
  
  public static SurfSubscriber getInstance(Display display) {
    // A disposed shell cannot be shown again, so a new dialog is built in its place.
    if (surfSubscriber == null || surfSubscriber.isDisposed()) {
      surfSubscriber = new SurfSubscriber(display);
    }
    return surfSubscriber;
  }

  public boolean isDisposed() {
    return shell.isDisposed();
  }

  public void open() {
    // Reopening an existing dialog also brings it to the front.
    shell.setVisible(true);
    shell.setActive();
  }
}
