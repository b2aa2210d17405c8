/*
 * Edits the pager's connection settings (host, port and queue manager name) in a titled dialog.
 * The field initializers read the current values from the plugin properties. createDialogArea lays
 * them out in a label and text grid and attaches one shared listener that checks all three fields
 * on each edit and turns OK on or off. okPressed passes the field values to
 * PagerPlugin.setProperties and closes the shell.
 */
package com.ibm.etools.mft.samples.pager;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ConfigDialog extends TitleAreaDialog {

	public final static String copyright =
		"Licensed Material - Property of Example Vendor 5724-E11, 5724-E26 "
			+ "(c)Copyright Example Vendor 2002, 2003 - All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use,duplication "
			+ "or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Example Vendor.";

	private Text hostText, portText, qmNameText;
	/**
	 * Character limits checked by the modify listener; going past either one shows an error and
	 * disables OK. The port has no constant here: its limit is the one-to-five-digit pattern in
	 * the listener.
	 */
	static final int hostMaxLen = 64, qmNameMaxLen = 48;
	private String qmLabelText = PagerPlugin.getResourceString("configDialog.qmLabelText");
	private String portLabelText = PagerPlugin.getResourceString("configDialog.portLabelText");
	private String hostNameText = PagerPlugin.getResourceString("configDialog.hostNameText");
	private String configDialogTitle = PagerPlugin.getResourceString("configDialog.configDialogTitle");
	private String dialogAreaTitle = PagerPlugin.getResourceString("configDialog.dialogAreaTitle");
	private String dialogAreaText = PagerPlugin.getResourceString("configDialog.dialogAreaText");
	private String hostNameTooLargeErrorMsg = PagerPlugin.getResourceString("configDialog.hostNameTooLargeErrorMsg");
	private String qmNameTooLargeErrorMsg = PagerPlugin.getResourceString("configDialog.qmNameTooLargeErrorMsg");
	/**
	 * Must stay above the three current* fields, because their initializers read from it and field
	 * initializers run in textual order.
	 */
	private Properties gProperties = PagerPlugin.getProperties();
	
	/**
	 * Snapshots taken when the dialog is constructed; createDialogArea copies them into the text
	 * fields, and edits never write back to these fields.
	 */
	private String currentHost = gProperties.getProperty("pager.hostname");
	private String currentPort = gProperties.getProperty("pager.port");
	private String currentqmName = gProperties.getProperty("pager.queuemanagername");
	
	public ConfigDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(configDialogTitle);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Reached only while OK is enabled, and the listener enables it only when the port matches one
	 * to five digits, so parseInt sees at most 99999. The shell is closed directly once the values
	 * are stored.
	 */
	protected void okPressed() {
		PagerPlugin.setProperties(hostText.getText(), Integer.parseInt(portText.getText()), qmNameText.getText());
		getShell().close();
	}	
	
	/**
	 * Keeps the computed width and sets the height equal to it, making the dialog square; a
	 * computed 400x250 becomes 400x400.
	 */
	public Point getInitialSize() {
		Point p = super.getInitialSize();
		p.y = p.x;
		return p;
	}
	
	protected Control createDialogArea(Composite parent) {
		setTitle(dialogAreaTitle);
		setMessage(dialogAreaText);
		
		// Runs on every change to any of the three fields. The host length test comes first, so an
		// overlong host shows its error even when another field is empty. OK is enabled again only
		// when all fields are non-empty and within their limits, and the port is a number.
		ModifyListener l = new ModifyListener () {
			public void modifyText(ModifyEvent e) {
				if (hostText.getText().length() > hostMaxLen) {
					setErrorMessage(hostNameTooLargeErrorMsg); 
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else if (hostText.getText().length() == 0 | !portText.getText().matches("[0-9]{1,5}") | qmNameText.getText().length() == 0) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else if (qmNameText.getText().length() > qmNameMaxLen) {
					setErrorMessage(qmNameTooLargeErrorMsg); 					
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					setErrorMessage(null);
				}
			}
		};
		// Two columns, so each label and its text field share one row, in the order host, port,
		// queue manager.
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		Label hostLabel = new Label(composite, SWT.NONE);
		hostLabel.setText(hostNameText);

		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		hostLabel.setLayoutData(data);
		hostText = new Text(composite, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		// The stored value is set before the listener is attached, so filling the field does not
		// run validation; checks begin with the first edit.
		hostText.setText(currentHost);
		hostText.addModifyListener(l);

		data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		hostText.setLayoutData(data);
		Label portLabel = new Label(composite, SWT.NONE);
		portLabel.setText(portLabelText);

		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		portLabel.setLayoutData(data);
		portText = new Text(composite, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		portText.setText(currentPort);				
		portText.addModifyListener(l);
		
		// The port and queue manager fields fill their cells horizontally without grabbing extra
		// space, unlike the host field, whose FILL_HORIZONTAL also grabs spare width.
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		portText.setLayoutData(data);

		Label qmLabel = new Label(composite, SWT.NONE);
		qmLabel.setText(qmLabelText);

		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		qmLabel.setLayoutData(data);
		qmNameText = new Text(composite, SWT.SINGLE | SWT.WRAP | SWT.BORDER);
		qmNameText.setText(currentqmName);				
		qmNameText.addModifyListener(l);
		
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		qmNameText.setLayoutData(data);
		
		return composite;
	}

}
