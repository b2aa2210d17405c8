package com.ibm.etools.mft.samples.pager;

import com.ibm.etools.mft.util.Messages;
import com.ibm.mq.MQException;

import java.io.CharArrayWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Dialog of the pager application for sending a new text message. It puts the
 * messages onto the relevant message queue of the queue manager.
 */     

public class TextMessenger { 

    public static final String copyright = "Licensed Material - Property of Example Corp. 5724-E11, 5724-E26 "   //$NON-NLS-1$ 
    + "(c)Copyright Example Corp. 2002, 2003 - All Rights Reserved. US Government Users " //$NON-NLS-1$
    + "Restricted Rights - Use,duplication or disclosure restricted by GSA ADP " //$NON-NLS-1$
    + "Schedule Contract with Example Corp."; //$NON-NLS-1$   

  private MQConnection messengerConnection;

  private Display display;
  Shell shell;
  Text text;
  private String fileName;
  private Label bannerLabel;

  private Button sendButton;
  private Button clearButton;
  private Button cancelButton;
  
  // Stores an instance of the TextMessenger classs
  private static TextMessenger textMessenger = null;

  private static final int DEFAULT_XPOS = 50;
  private static final int DEFAULT_YPOS = 100;

  private static Image bannerImage;

  private static String newLine = "\n"; //$NON-NLS-1$

  private static String situation = ""; //$NON-NLS-1$
  private static String reason = ""; //$NON-NLS-1$
  private static IStatus child; 
  private static IStatus parent;
  // Title and Link constants
  private static String bannerImageName = "text-messenger-banner-2.gif"; //$NON-NLS-1$
  private static final String queueName = "TEXTMESSENGER";   //$NON-NLS-1$
  private static final String title = PagerPlugin.getResourceString("textMessenger.title"); //$NON-NLS-1$
  private static final String labelText = PagerPlugin.getResourceString("textMessenger.labelText"); //$NON-NLS-1$
  private static final String sendButtonText = PagerPlugin.getResourceString("textMessenger.sendButtonText"); //$NON-NLS-1$
  private static final String cancelButtonText = PagerPlugin.getResourceString("textMessenger.cancelButtonText"); //$NON-NLS-1$
  private static final String clearButtonText = PagerPlugin.getResourceString("textMessenger.clearButtonText"); //$NON-NLS-1$
  // XML Root tag 
  private static final String rootTag = "Pager";   //$NON-NLS-1$
  // XML Message Data Tag
  private static final String childTag = "Text";  //$NON-NLS-1$
  
  private static final String BIP0923I = PagerPlugin.getResourceString("textMessenger.BIP0923I"); //$NON-NLS-1$
 

  // Message codes looked up through Messages for each error situation.
  private static final int code_IOERROR = 919;
  private static final int code_MQ2009 = 920;
  private	static final int code_MQ2085 = 921;
  private	static final int code_MQDEFAULT = 922;  

  //Banner Image
  static {
    // Created once, when the class is first used, and shared by every TextMessenger.
    bannerImage = PagerPlugin.getDefault().getImageDescriptor(bannerImageName).createImage();
  }

  /**
   * TextMessenger Constructor.
   * 
   * @param display
   */	
  
  public TextMessenger(Display display) {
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
    // Width follows the controls; height is fixed at 270 pixels.
    shell.setSize(point.x, 270);
    // Layout dialog
    shell.layout(true);

    //Starting settings of buttons:
    sendButton.setEnabled(false);
    clearButton.setEnabled(false);
  }
	
  /* Actually draws the components that dictates the look and feel of the TextMessenger dialog.
   * e.g. Buttons Titles Size
   * @return Control
   * @param shell
   */
  
  public Control createControl( Shell shell) {
    // Create banner
    bannerLabel = new Label(this.shell, SWT.NONE);
    bannerLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
    bannerLabel.setImage(bannerImage);
    FormData data = new FormData();
    data.left = new FormAttachment(0, 0);
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    bannerLabel.setLayoutData(data);
    // Create label
    Label label = new Label(this.shell, SWT.NONE);
    label.setText(labelText);  // set the label

    data = new FormData();
    data.top = new FormAttachment(bannerLabel, 5);
    data.left = new FormAttachment(0, 5);
    label.setLayoutData(data);	
	
    // Create composite for buttons
    Composite composite = new Composite(this.shell, SWT.NONE); 
    data = new FormData();
    composite.setLayoutData(data);
    data.right = new FormAttachment(100, -5);
    data.bottom = new FormAttachment(100, -10);
    data.left = new FormAttachment(0, 5);
    GridLayout layout;
    composite.setLayout(layout = new GridLayout());
    // One column per button; the order of creation (Send, Cancel, Clear) gives the column order.
    layout.numColumns = 3;
    layout.marginWidth = 0;
    layout.marginHeight = 0;

    //Send Button
    sendButton = new Button(composite, SWT.PUSH);
    sendButton.setText(sendButtonText);
    GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    gridData2.widthHint = 75;
    gridData2.heightHint = 20;
    sendButton.setLayoutData(gridData2);
    sendButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { 
        // Handle the ok button press
	TextMessenger.this.send(TextMessenger.this.text.getText());

      }
    });

    //Cancel Button
    cancelButton = new Button(composite, SWT.PUSH);
    cancelButton.setText(cancelButtonText);
    GridData gridData3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    gridData3.widthHint = 75;
    gridData3.heightHint = 20;
    cancelButton.setLayoutData(gridData3);
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { 
        // Handle the button press
	TextMessenger.this.shell.dispose();
	// Dropping the shared instance makes the next getInstance build a new dialog. getInstance
	// would also do this because the shell is disposed.
	textMessenger = null;	
      }
    });	
	
    //Clear Button
    clearButton = new Button(composite, SWT.PUSH);
    clearButton.setText(clearButtonText);
    // Clear alone grabs the spare width, so it sits at the right end while Send and Cancel stay at
    // the left.
    GridData gridData4 = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
    gridData4.widthHint = 75;
    gridData4.heightHint = 20;
    clearButton.setLayoutData(gridData4);
    clearButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { 
        // Handle the button press
	TextMessenger.this.text.setText("");	 //$NON-NLS-1$
      }
    });

    // Create text box
    text = new Text(this.shell, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP | SWT.MULTI);
    // setText also fires this listener. Clearing after a send or through Clear therefore disables
    // both buttons again.
    text.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        TextMessenger.this.updateButtons();
      }
    });

    data = new FormData();
    data.top = new FormAttachment(label, 5);
    data.left = new FormAttachment(0, 5);
    data.right = new FormAttachment(100, -5);
    data.bottom = new FormAttachment(composite, -10);
    text.setLayoutData(data);

    return composite;
  }


  /** 
   * Wraps the given text in an XML message and puts it onto the text messenger queue.
   * 
   * @param inputText the message text to send
   */
  
  public void send(String inputText) {   

    XMLMemento memento;
    CharArrayWriter caw = null;
    MQConnection connection = null;

    // Read before the try so error messages can name the queue manager when connecting fails.
    String queueManagerName = PagerPlugin.getProperties().getProperty("pager.queuemanagername"); //$NON-NLS-1$

    try { 

      // If the constructor throws, connection stays null and finally skips disconnect.
      connection = new MQConnection(queueName);

      //     assemble the message data
      memento = XMLMemento.createWriteRoot(rootTag); 
      IMemento child = memento.createChild(childTag);	
      child.putTextData(inputText);	

      caw = new CharArrayWriter();
      memento.save(caw);
      
      // Put the message

      connection.putText(caw.toString());
      // The box is cleared only after putText returns. On failure the text stays so it can be sent
      // again.
      text.setText(""); //$NON-NLS-1$
      
      MessageDialog.openInformation(shell, title, BIP0923I);

    } catch (IOException e) {
      situation = Messages.getInstance().getSituation(code_IOERROR, new String[]{queueManagerName});
      reason = Messages.getInstance().getReason(code_IOERROR, null);
      // IOException carries no reason code, so its hash code fills the status code.
      child = new Status(IStatus.ERROR, PagerPlugin.pluginid, e.hashCode(), e.getMessage(), e);
      parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
      ErrorDialog.openError(shell, title, situation, parent);

    } catch (MQException e) {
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
        situation = Messages.getInstance().getSituation(code_MQ2085 , new String[]{queueManagerName});
        reason = Messages.getInstance().getReason(code_MQ2085, new String[]{queueManagerName});
        break;
      default:
        situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[]{queueManagerName});
        reason = Messages.getInstance().getReason(code_MQDEFAULT, null);         
      }
      child = new Status(IStatus.ERROR, PagerPlugin.pluginid, reasonCode, e.getMessage(), e);
      parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
      ErrorDialog.openError(shell, title, situation, parent);

    } finally {
      // Disconnect failures are dropped so they cannot replace an exception already thrown from
      // the try block.
      try {
        if (connection != null) { 
          connection.disconnect();
        }
      } catch (MQException ignore) {
 	//Swallow any additional MQExceptions
      }
    }
  }
   /**
    * Used to change the status of the Buttons contained within their
    * Dialog box.
    */
   public void updateButtons() {
	// Any character counts, including spaces or line breaks alone. Both buttons are on only while
	// the box is non-empty.
	if (text.getCharCount() > 0) {
	  sendButton.setEnabled(true);
	  clearButton.setEnabled(true);
	} else {
	  sendButton.setEnabled(false);
	  clearButton.setEnabled(false);
	}
  }
  
  /**
   * Returns the shared TextMessenger, creating a new one if there is none or it has been disposed.
   * 
   * @param display
   * @return the TextMessenger instance
   */
  
  public static TextMessenger getInstance(Display display) {
    // A disposed shell cannot be shown again, so a new dialog is built in its place.
    if (textMessenger == null || textMessenger.isDisposed()) {
      textMessenger = new TextMessenger(display);
    }
    return textMessenger;
  }

  public boolean isDisposed() {
    return shell.isDisposed();
  }

  public void open() {
    shell.setVisible(true);
    shell.setActive();
  }
}
