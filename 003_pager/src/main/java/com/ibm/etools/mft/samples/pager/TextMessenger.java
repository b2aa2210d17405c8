/*
 * Shows a dialog where the user types free text and sends it as a small XML document to the
 * TEXTMESSENGER queue through an MQConnection. The constructor builds the widgets with
 * createControl and then disables Send and Clear. A modify listener on the text field calls
 * updateButtons, which enables them while the field holds text and disables them when it is empty.
 * send wraps the text in a Pager root with one Text child, puts it on the queue, clears the field
 * and shows a confirmation, or maps IOException and MQException to an error dialog. getInstance
 * keeps a single dialog in a static field until its Shell is disposed.
 */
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class TextMessenger {
    
    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2004 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	// Fields
	private MQConnection messengerConnection;
	private Display display;
	Shell shell;
	Text text;
	private String fileName;
	private Label bannerLabel;
	private Button sendButton;
	private Button clearButton;
	private Button cancelButton;

	/**
	 * The single cached dialog, which getInstance replaces once its Shell is disposed.
	 */
	private static TextMessenger textMessenger;
	private static final int DEFAULT_XPOS = 50;
	private static final int DEFAULT_YPOS = 100;
	private static Image bannerImage;
	private static String newLine = "\n";
    /**
     * Scratch values for the last error dialog, shared by every instance and overwritten on each
     * failure.
     */
    private static String situation = "";
    private static String reason = "";
    private static IStatus child = null;
    private static IStatus parent = null;

	// Strings
	private static String bannerImageName = "text-messenger-banner-2.gif";
	/**
	 * send opens a new connection to this queue for each message.
	 */
	private static final String queueName = "TEXTMESSENGER";
	private static final String title = PagerPlugin.getResourceString("textMessenger.title");
	private static final String labelText = PagerPlugin.getResourceString("textMessenger.labelText");
	private static final String bannerText = PagerPlugin.getResourceString("textMessenger.bannerText");
	private static final String sendButtonText = PagerPlugin.getResourceString("textMessenger.sendButtonText");
	private static final String cancelButtonText = PagerPlugin.getResourceString("textMessenger.cancelButtonText");
	private static final String clearButtonText = PagerPlugin.getResourceString("textMessenger.clearButtonText");
	/**
	 * Element names for the XML that is sent: a Pager root holding one Text element with the typed
	 * text.
	 */
	private static final String rootTag = "Pager";
	private static final String childTag = "Text";
	/**
	 * Confirmation text shown after a successful send.
	 */
	private static final String BIP0923I =
		PagerPlugin.getResourceString("textMessenger.BIP0923I");

    /**
     * Message codes handed to Messages to pick the situation and reason texts for each failure in
     * send.
     */
    private static final int code_IOERROR = 919;
    private static final int code_MQ2009 = 920;
    private static final int code_MQ2085 = 921;
    private static final int code_MQDEFAULT = 922;

	// Loaded after bannerImageName has been initialized.
	static {
		bannerImage = PagerPlugin.getDefault().getImageDescriptor(bannerImageName).createImage();
	}

	public TextMessenger(Display display) {
		this.display = display;
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN);
		shell.setText(title);
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		// Creates sendButton and clearButton, which the lines below depend on.
		createControl(shell);
		shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);
		Point defaultSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The height is fixed at 270 pixels, and the width is the preferred width of the laid-out
		// controls.
		shell.setSize(defaultSize.x, 270);
		shell.layout(true);

		// The field starts empty and no modify event has fired yet, so the buttons are disabled
		// here to match.
		sendButton.setEnabled(false);
		clearButton.setEnabled(false);
	}

	public Control createControl(Shell shell) {

		// Create the window banner.

		bannerLabel = new Label(this.shell, SWT.NONE);
        bannerLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		bannerLabel.setImage(bannerImage);
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(0, 0);
        labelData.right = new FormAttachment(100, 0);
		bannerLabel.setLayoutData(labelData);

		Label bannerTextLabel = new Label(this.shell, SWT.NONE);
		bannerTextLabel.setText(bannerText + " ");

        bannerTextLabel.setForeground(display.getSystemColor(SWT.COLOR_BLUE));

        bannerTextLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		// A new 20-point bold italic font in the label's current face.
		bannerTextLabel.setFont(
			new Font(
				this.shell.getDisplay(),
				bannerTextLabel.getFont().getFontData()[0].getName(),
				20,
				SWT.BOLD | SWT.ITALIC));
		// The font was made for this label and goes with it.
		bannerTextLabel.addDisposeListener(new DisposeListener() {
			// e.widget is this label, so the font disposed is the one set above.
			public void widgetDisposed(DisposeEvent e) {
				((Label) e.widget).getFont().dispose();
			}
		});
		bannerTextLabel.moveAbove(bannerLabel);
		FormData bannerTextData = new FormData();
		// The bottom is 35 pixels below the banner's top edge and the left edge defaults to zero,
		// so the text overlays the banner; moveAbove keeps it drawn on top.
		bannerTextData.bottom = new FormAttachment(bannerLabel, 35);
		bannerTextLabel.setLayoutData(bannerTextData);

		// Build a label for the text field.

		Label textLabel = new Label(this.shell, SWT.NONE);
		textLabel.setText(labelText);
		FormData textLabelData = new FormData();
		// The field label sits 5 pixels under the banner, and the text field attaches below it.
		textLabelData.top = new FormAttachment(bannerLabel, 5);
		textLabelData.left = new FormAttachment(0, 5);
		textLabel.setLayoutData(textLabelData);

		// Build the Send, Cancel and Clear buttons.

		Composite buttonComposite = new Composite(this.shell, SWT.NONE);
		FormData buttonCompositeData = new FormData();
		buttonComposite.setLayoutData(buttonCompositeData);
		buttonCompositeData.right = new FormAttachment(100, -5);
		buttonCompositeData.bottom = new FormAttachment(100, -10);
		buttonCompositeData.left = new FormAttachment(0, 5);

		GridLayout layout;
		buttonComposite.setLayout(layout = new GridLayout());
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		// Build the "Send Text" button.

		sendButton = new Button(buttonComposite, SWT.PUSH);
		sendButton.setText(sendButtonText);
		GridData okButtonData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		okButtonData.widthHint = 75;
		okButtonData.heightHint = 20;
		sendButton.setLayoutData(okButtonData);
		sendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sends the field's current text. Only updateButtons enables the button, and only
				// when the field is not empty.
				send(text.getText());
			}
		});

		// Build the "Cancel" button.

		cancelButton = new Button(buttonComposite, SWT.PUSH);
		cancelButton.setText(cancelButtonText);
		GridData cancelButtonData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		cancelButtonData.widthHint = 75;
		cancelButtonData.heightHint = 20;
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disposes the Shell directly; the banner font is freed by its dispose listener,
				// and getInstance will build a new dialog next time.
				TextMessenger.this.shell.dispose();
			}
		});

		// Build the "Clear" button.

		clearButton = new Button(buttonComposite, SWT.PUSH);
		clearButton.setText(clearButtonText);
		// Clear takes the spare row width and aligns to the right end, so it sits apart from Send
		// and Cancel, which fill their own columns.
		GridData clearButtonData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		clearButtonData.widthHint = 75;
		clearButtonData.heightHint = 20;
		clearButton.setLayoutData(clearButtonData);
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// setText fires a modify event, so updateButtons then disables Send and Clear.
				text.setText("");
			}
		});

		// Build a text field to type in text to send to the text messenger queue.

		text = new Text(this.shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		FormData textData = new FormData();
		textData.top = new FormAttachment(textLabel, 5);
		textData.left = new FormAttachment(0, 5);
		textData.right = new FormAttachment(100, -5);
		// Fills the space between the field label and the button row.
		textData.bottom = new FormAttachment(buttonComposite, -10);
		text.setLayoutData(textData);
		return buttonComposite;
	}

	/**
	 * Opens a connection for TEXTMESSENGER, serializes txt with XMLMemento and puts the XML string
	 * as one message. For example, "hi" becomes a Pager document with one Text element whose text
	 * data is "hi". qmgr is used here only to fill in error messages.
	 */
	public void send(String txt) {
		MQConnection connection = null;
		String qmgr = PagerPlugin.getProperties().getProperty("pager.queuemanagername");	
		try{

			connection = new MQConnection(queueName);
			XMLMemento memento = XMLMemento.createWriteRoot(rootTag);
			IMemento child = memento.createChild(childTag);
			child.putTextData(txt);
			// CharArrayWriter collects the saved document in memory so it can be sent as a single
			// string.
			CharArrayWriter writer = new CharArrayWriter();
			memento.save(writer);
			String xml = writer.toString();
			connection.putText(xml);
			// The field is cleared only after putText returns, so the text is kept if the put
			// fails; the resulting modify event disables the buttons.
			text.setText("");

			MessageDialog.openInformation(shell,title, BIP0923I);

		}
		catch (IOException ioe) {
            situation = Messages.getInstance().getSituation(code_IOERROR, new String[] {qmgr});
            reason = Messages.getInstance().getReason(code_IOERROR,null);
			// An IOException has no reason code, so its hash code fills the status code field.
			child = new Status(IStatus.ERROR,PagerPlugin.pluginid,ioe.hashCode(),ioe.getMessage(),ioe);
			parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
			ErrorDialog.openError(shell, TextMessenger.title, situation, parent);
		}
		catch (MQException mqex) {
		    // Connection-loss codes share one message pair, an unknown object name has another,
		    // and everything else takes the default pair, whose reason has no arguments.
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
			// The MQ reason code becomes the status code, so it shows in the dialog's details.
			child = new Status(IStatus.ERROR,PagerPlugin.pluginid,mqex.reasonCode,mqex.getMessage(),mqex);
			parent = new MultiStatus(PagerPlugin.pluginid,IStatus.ERROR, new IStatus[] {child}, reason,null);
			ErrorDialog.openError(shell, TextMessenger.title, situation, parent);				
		}
		finally{
			// Disconnects whether or not the put succeeded; an MQException on disconnect is
			// dropped so the dialog already shown stays the reported result.
			try { if(connection != null) { connection.disconnect(); } }
			catch(MQException mqex){}
		}
	}

	public void updateButtons() {
		// getCharCount counts every character, including whitespace, so a field holding only
		// spaces still enables Send.
		if (text.getCharCount() > 0) {
			sendButton.setEnabled(true);
			clearButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
			clearButton.setEnabled(false);
		}
	}

	public static TextMessenger getInstance(Display display) {
	    // Reuses the open dialog; a null field or a disposed Shell leads to a new one on the given
	    // display.
	    if(textMessenger == null || textMessenger.isDisposed()){
	        textMessenger = new TextMessenger(display);
	    }
	    return textMessenger;
	}
	
	public boolean isDisposed() {
		return shell.isDisposed();
	}

	public void open() {
		// setActive brings an existing dialog to the front when getInstance returns it again.
		shell.setVisible(true);
		shell.setActive();
	}

}
