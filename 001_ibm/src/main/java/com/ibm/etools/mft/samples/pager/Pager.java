/*
 * Simulates a desktop pager in an SWT window that receives messages from the MQ queue "PAGER" on a
 * background thread and shows them on an LCD-style screen. The four inner state classes decide
 * what the ok and back buttons do: setState stores the new state in current and calls its init,
 * which redraws the screen. MessageListState.init opens the connection and starts run() on a new
 * thread when running is false. run() adds each received message to the message store and pushes
 * screen updates and alerts through display.syncExec. MQ errors stop the loop and open an
 * ErrorDialog; standby and closing the shell also clear running.
 */
package com.ibm.etools.mft.samples.pager;

import com.ibm.etools.mft.util.Messages;
import com.ibm.mq.MQException;
import com.ibm.swt.ImageButton;
import com.ibm.swt.ImageComposite;
import com.ibm.swt.ImageLabel;
import com.ibm.swt.RoundRectComposite;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * One instance is both the window controller on the display thread and the Runnable of the
 * receiving thread; the two sides share running, pagerConn, current and messageStore.
 */
public class Pager implements Runnable {

	public static final String copyright = "Licensed Material - Property of IBM " + //$NON-NLS-1$
										   "5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
										   "Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Held by getInstance and replaced with a new Pager once the previous one's shell is disposed.
	 */
	private static Pager pager;
	Properties p = PagerPlugin.getProperties();
	/**
	 * The queue manager name is read when each instance is built and is passed as the argument to
	 * the Messages situation and reason lookups.
	 */
	String qmName = p.getProperty("pager.queuemanagername");
	
	// Constants for alternate screen text strings - These are taken
	// from the properties file
	private static String alert1 = PagerPlugin.getResourceString("pager.alert1");
	private static String alert2 = PagerPlugin.getResourceString("pager.alert2");
	private static String alert3 = PagerPlugin.getResourceString("pager.alert3");
	private static String alert4 = PagerPlugin.getResourceString("pager.alert4");
	private static String alertLabel = PagerPlugin.getResourceString("pager.alertLabel");
	private static String deleteAllOption = PagerPlugin.getResourceString("pager.deleteAllOption");
	private static String standbyOption = PagerPlugin.getResourceString("pager.standbyOption");
	private static String optionsTitle = PagerPlugin.getResourceString("pager.optionsTitle");
	private static String title = PagerPlugin.getResourceString("pager.title");
	private static String messageTitle = PagerPlugin.getResourceString("pager.messageTitle");
	private static String messagesTitle = PagerPlugin.getResourceString("pager.messagesTitle");
	private static String noService = PagerPlugin.getResourceString("pager.noService");
	private static String initLabel = PagerPlugin.getResourceString("pager.initLabel");
	private static String newLabel = PagerPlugin.getResourceString("pager.newLabel");
	
	// Constants for error reason codes for use
	// in the ErrorDialogs for Pager
	private static final int code_MQ2009  = 931;
	/**
	 * Keys for the Messages lookups: code_MQ2009 serves both the connection-broken and the
	 * queue-manager-not-available reason codes, code_MQ2085 unknown object name, code_MQDEFAULT
	 * any other MQ reason code, and code_IOERROR an IOException from the get.
	 */
	private static final int code_MQ2085  = 932;
	private static final int code_MQDEFAULT = 933;
	private static final int code_IOERROR = 934;
	
	// Used to format the ErrorDialog messages
	private static String situation = "";
	/**
	 * Written just before an ErrorDialog opens; the worker thread writes them only inside syncExec
	 * blocks, so they change on the display thread.
	 */
	private static String reason = "";

	/**
	 * child wraps the caught exception, and parent is the MultiStatus the ErrorDialog shows,
	 * holding child with reason as its message.
	 */
	private static IStatus child;
	private static IStatus parent;
	
	// Queue manager connection
	private MQConnection pagerConn = null;
	
	// Queue name
	final static String queueName = "PAGER";

	// Current display for whole app
	private Display display;

	// Handle to main app frame.
	private static Shell shell;
	
	// Composite stackLayout instance and corresponding layout.
	// Used to display different panels.
	private Composite stackPanel;
	/**
	 * topControl of this layout picks which of the two panels is visible; showList and showText
	 * switch it.
	 */
	private StackLayout stackLayout;
	
	// The two panels that are switched in and out of the
	// stackLayout manager.
    private ListPanel listPanel;
	private TextPanel textPanel;
	
	// Number of lines (cells) in the LCD list control, and text.
	public static int LINE_COUNT = 4;
	
	// Current panel showing in stack layout at the moment
	public ScrollPanel panel;
	
	// Reference to the two menus, main and message specific.
	private PagerMenuItem[] mainMenuItems;
	private PagerMenuItem[] messageMenuItems;
	
	// Reference to the information screen.
	private StatusBar status;
	
	// MessageStore used to hook up to queue
	private PagerMessageStore messageStore;
	
	// State used to initialize shell. Contains reference
	// to current state of application.
	public static PagerState current;
	
	// Sound file loaded to play when a new message is issued.
    static final String pagerSoundFile = "pager.wav";
	
	// Contains names of the alertOptions
	private String[] alertOptions = { alert1, alert2, alert3, alert4 };
	
	// Used to hold the current selection of alertOption
	private String alertOption = alertLabel + alertOptions[0];
	private String newLine ="\n";
	
	// Images used in the shell.
	public static Image upButtonImage;
	public static Image downButtonImage;
	public static Image okButtonImage;
	public static Image backButtonImage;
	public static Image textureImage;
	public static Image labelImage;
	public static Image logoImage;
	
	// Colors used for the LCD screen.
	private RGB LCD_OFF_COLOR = new RGB (0xc0, 0xc0, 0xc0);
	/**
	 * LCD_ON_COLOR is used while connected and is restored when standby ends; LCD_OFF_COLOR is set
	 * on entering standby.
	 */
	public static RGB LCD_ON_COLOR = new RGB (0xc0, 0xdc, 0xc0);
	
	// Flag indicating if message retrieval thread is running.
	// Used to stop thread.
	private volatile boolean running = false;	
	/**
	 * soundOn and vibrateOn are written by the alert menu item and read inside the worker's
	 * syncExec block, so both reads and writes happen on the display thread.
	 */
	private boolean soundOn = true;
	private boolean vibrateOn = true;
	
	// Load all images in from resources.
	static {
		// Runs once when the class loads, so every Pager instance shares these seven images.
		PagerPlugin plugin = PagerPlugin.getDefault();
		logoImage = plugin.getImageDescriptor("pager-logo.gif").createImage();
		labelImage = plugin.getImageDescriptor("banner-8.gif").createImage();
		textureImage = plugin.getImageDescriptor("blue-satin-no-tile.bmp").createImage();
		upButtonImage = plugin.getImageDescriptor("up-button.gif").createImage();
		downButtonImage = plugin.getImageDescriptor("down-button.gif").createImage();
		okButtonImage = plugin.getImageDescriptor("select-button.gif").createImage();
		backButtonImage = plugin.getImageDescriptor("cancel-button.gif").createImage();	
	}
	
	/**
	 * Handle the creation of the shell panel. Assume display passed is 
	 * valid.
	 * @param display is the Display instance used by the app.
	 */
	public Pager(Display display) {
		
		this.display = display;
		
		// Construct the items for the main menu.
		mainMenuItems = new PagerMenuItem[] {
			new PagerMenuItem(alertOption) {
				// Counter kept in this menu item across selections, because the item array is
				// built once per Pager.
				int index = 0;
				public PagerState run() {
					// Incremented before the switch, so successive selections give 1 (sound off,
					// vibrate on), 2 (sound on, vibrate off), 3 (both off), then 4, which falls to
					// default, resets index to 0 and turns both on.
					index++;

					switch (index) {
					case 0:
						listPanel.refresh();
						soundOn = true;
						break;
						
					case 1:
						soundOn = false;
						vibrateOn = true;
						break;
					case 2:
						soundOn = true;
						vibrateOn = false;
						listPanel.refresh();
						break;
					case 3:
						soundOn = false;
						vibrateOn = false;
						break;

					default:
						index = 0;
						soundOn = true;
						vibrateOn = true;
						break;
					}
					listPanel.setInput(mainMenuItems);
					// The label is changed after setInput, but the returned MessageMenuState calls
					// setInput again in its init, so the list shows the new label.
					text = alertLabel + alertOptions[index];
					return new MessageMenuState();
				}
			},
			
			new PagerMenuItem(deleteAllOption) {
				public PagerState run() {
					// Entering MessageListState afterwards reloads the emptied store into the
					// list.
					deleteAll();
					// Returning to the list state reloads the list panel.
					return new MessageListState();
				}
			},
			new PagerMenuItem(standbyOption) {
				public PagerState run() {
					return new StandbyState();					
				}
			}
		};

		// Built before createControl because createControl binds the list panel to this store.
		messageStore = new PagerMessageStore();
			
		// Construct the shell. This shell serves only as a container.
		shell = new Shell(display, SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		// Controls must exist before the first state is set, since MessageListState.init uses
		// status and listPanel and starts the connection and worker thread.
		createControl(shell);
		setState(new MessageListState());
		shell.getShell().addShellListener(new ShellListener() {
			public void shellClosed(ShellEvent event) {
				// Clearing running makes the worker leave its loop after its current get returns;
				// the disconnect here may fail silently because the MQException is swallowed.
				running = false;
				PagerStatusBar.running = false;
				try {
					if(pagerConn != null){
						pagerConn.disconnect();
					}
					
				} catch (MQException e1) {}
				PagerStatusBar.running = false;
			}
			public void shellActivated(ShellEvent event) {}
			public void shellDeactivated(ShellEvent event) {}
			public void shellDeiconified(ShellEvent event) {}
			public void shellIconified(ShellEvent event) {}
		});
        // Pack the parent shell from the widgets created.
		shell.pack();
		shell.open();
	}

	/**
	 * Creates the controls for the shell with an stackLayout layout
	 * manager.
	 * @param composite is the parent composite control for the app.
	 */
	public Control createControl(Composite composite) {
					
		Display display = composite.getDisplay();

		// Textured outer area that holds the title, the buttons, the rounded LCD area and the
		// logo, all placed with FormLayout attachments.
		ImageComposite imageComposite = 
			new ImageComposite(composite, ImageComposite.FILL, textureImage);
		imageComposite.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		imageComposite.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		imageComposite.setLayout(new FormLayout());
		
		// Display image label.
		ImageLabel titleLabel = new ImageLabel(imageComposite, SWT.NO_BACKGROUND);
		titleLabel.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		FormData titleData;
		titleLabel.setLayoutData(titleData = new FormData());
		titleData.left = new FormAttachment(0, 16);
		titleData.top = new FormAttachment(0, 8);
		
		// Display back button
		ImageButton backButton = new ImageButton(imageComposite, SWT.FLAT | SWT.PUSH);
		FormData backData;
		backButton.setLayoutData(backData = new FormData());
		backData.left = new FormAttachment(0, 16);
		backData.bottom = new FormAttachment(100,-12);
		
		backButton.setImage(backButtonImage);
		backButton.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		
		backButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// Both hardware-style buttons only delegate to the current state, so their meaning
				// changes with each setState.
				current.backPressed();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// not used
			}
		});
		
		// Display ok button
		ImageButton okButton = new ImageButton(imageComposite, SWT.FLAT | SWT.PUSH);
		FormData okData;
		okButton.setLayoutData(okData = new FormData());
		okData.right = new FormAttachment(100, -16);
		okData.bottom = new FormAttachment(100, -12);
		
		okButton.setImage(okButtonImage);
		okButton.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				current.okPressed();
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// not used
			}
		});

		RoundRectComposite roundComposite = new RoundRectComposite(imageComposite, SWT.NONE, 7);
		FormData roundData;
		roundComposite.setLayoutData(roundData = new FormData());
		roundData.left = new FormAttachment(0, 16);
		roundData.right = new FormAttachment(100, -16);
		roundData.top = new FormAttachment(titleLabel, 2);
		// The rounded LCD area fills the space between the title label and the back button, 16
		// pixels in from each side.
		roundData.bottom = new FormAttachment(backButton, -4);
		roundComposite.setLayout(new FormLayout());
		
		// Display up button
		ImageButton upButton = new ImageButton(roundComposite, SWT.FLAT | SWT.PUSH);
		FormData upData;
		upButton.setLayoutData(upData = new FormData());
		upData.right = new FormAttachment(100, -4);
		upData.bottom = new FormAttachment(50, -2);
		
		upButton.setImage(upButtonImage);
		upButton.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		
		upButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// panel stays null until the first showList or showText, so scrolling before then
				// does nothing.
				if (panel != null) {
					panel.scrollUp();
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) {
				// not used
			}
		});		

		// Display down button
		ImageButton downButton = new ImageButton(roundComposite, SWT.FLAT | SWT.PUSH);
		FormData downData;
		downButton.setLayoutData(downData = new FormData());
		downData.right = new FormAttachment(100, -4);
		downData.top = new FormAttachment(50, 2);
		
		downButton.setImage(downButtonImage);
		downButton.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		downButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				if (panel != null) {
					panel.scrollDown();
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) {
				// not used
			}
		});		

		// Display status bar
		status = new PagerStatusBar(roundComposite);
		FormData statusData;
		status.getControl().setLayoutData(statusData = new FormData());
		statusData.top = new FormAttachment(0, 8);
		statusData.left = new FormAttachment(0, 8);
		statusData.right = new FormAttachment(upButton, -4);	
		status.getControl().setBackground(new Color(display, LCD_ON_COLOR));
		
		// Display stack layout. It will be filled with the panels used
		// to display list of items or display text of a message.
		// Its size is fixed by the setSize call below.
		stackPanel = new Composite(roundComposite, SWT.NONE) {
			// Returning the current size keeps FormLayout from resizing the panel to its
			// children's preferred size, which would undo the size set below.
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return getSize();
			}
		};
		FormData stackData;
		stackPanel.setLayoutData(stackData = new FormData());
		stackData.top = new FormAttachment(status.getControl(), 1);
		stackData.left = new FormAttachment(0, 8);
		stackData.right = new FormAttachment(upButton, -4);
		stackData.bottom = new FormAttachment(100, -8);
		stackPanel.setLayout(stackLayout = new StackLayout());

		// Both panels are children of stackPanel; StackLayout shows only the one set as
		// topControl.
		listPanel = new ListPanel(stackPanel, status);

		// Prepare to list messages later.
		textPanel = new TextPanel(stackPanel, status);
		
		// Do something gruesome to get screen bits to look LCD a bit.
		int itemHeight = ((List) listPanel.getControl()).getItemHeight();
		// Width is 3.5 times the height of four list lines; with an item height of 15 pixels the
		// panel is 210 by 60 pixels.
		stackPanel.setSize(new Point ((int) ((itemHeight * LINE_COUNT) * 3.5f), 
									  itemHeight  * LINE_COUNT));
		
		// Display bottom logo label.
		ImageLabel logoLabel = new ImageLabel(imageComposite, SWT.NONE);
		FormData logoData;
		logoLabel.setLayoutData(logoData = new FormData());
		logoData.left = new FormAttachment(backButton, 0);
		logoData.right = new FormAttachment(okButton, 0);
		logoData.bottom = new FormAttachment(100, -12);
		logoData.top = new FormAttachment(roundComposite,4);
		logoLabel.setImage(logoImage);
		// Starts the list on the message store; the menu state later swaps in the menu items with
		// setInput.
		listPanel.setInput(messageStore);
		
		return imageComposite;
	}
	
	public void deleteAll() {
		// Callers return to MessageListState afterwards to reload the list.
		messageStore.clear();
	}
	
	private void buzzing() {
		// Shakes the shell 60 times around its start point: for i = 0 it moves to (x+5, y-5) then
		// (x-5, y-5), for i = 1 to (x-5, y+5) then (x+5, y+5), and so on; the last call puts it
		// back exactly where it was.
		final Point location = shell.getLocation();
		for (int i = 0; i < 30; ++i) {
			shell.setLocation (5 * (i % 2 == 0 ? 1 : -1) + location.x, 5 * (i % 2 == 0 ? -1 : 1) + location.y);
			shell.setLocation (-5 * (i % 2 == 0 ? 1 : -1) + location.x, 5 * (i % 2 == 0 ? -1 : 1) + location.y);
		}
		shell.setLocation(location);
	}
	
	public static String getInstallLoc() { 	
		String openLoc = "";
		
		// Resolve the install directory of the pager plugin.
		Plugin plugin = Platform.getPlugin(PagerPlugin.pluginid);
	    // Resolves the plugin's install URL to a local path; an IOException is swallowed and the
	    // initial value is returned.
	    try { openLoc = Platform.resolve(
	    		plugin.getDescriptor().getInstallURL ()).getPath (); 
	    } catch (IOException e) {}

	    return openLoc;
	}	

	public void playSound() {
		try {
			// The sound file is looked for directly under the resolved install path; an
			// IOException while building its URL is swallowed and no sound plays.
			String soundFileLoc = getInstallLoc() + pagerSoundFile;
			AudioClip soundClip  = Applet.newAudioClip(new File(soundFileLoc).toURL());
	        soundClip.play(); 
		} catch (IOException e) {}
	}
	
	ScrollPanel getPanel() {
		return panel;
	}
	
	/**
	 * Switches the pager to the given state and initializes it.
	 */
	void setState(PagerState state) {
		// current is assigned before init because init may itself call setState, as
		// MessageListState does when falling back to standby; with the order reversed, the outer
		// assignment would overwrite the nested state.
		current = state;
		state.init();
	}
	
	PagerState getState() {
		return current;
	}
	
	void showMessage(PagerMessage message) {
		// Sets the text before switching, so the text panel shows the message as soon as it comes
		// to the top.
		textPanel.setText(message.getText());
		showText();
	}
	
	void showList() {
		panel = listPanel;
		// topControl only takes effect once layout runs; panel is updated so the up and down
		// buttons scroll the visible panel.
		stackLayout.topControl = listPanel.getControl();
		stackPanel.layout(false);
		listPanel.refresh();
	}
	
	void showText() {
		panel = textPanel;
		stackLayout.topControl = textPanel.getControl();
		stackPanel.layout(false);
	}
	
	public static Pager getInstance(Display display) {
		// Creates a Pager on first use and again after the previous shell is disposed; otherwise
		// it returns the existing one.
		if (pager == null || pager.isDisposed())
			pager = new Pager(display);
		return pager;
	}
	
	public boolean isDisposed() {
		return shell.isDisposed();
	}
	
	/**
	 * Brings up the application.
	 */
	public void open() {
		// Brings the existing shell forward without rebuilding it.
		shell.setVisible(true);
		shell.setActive();
	}
	
	public void run() {

		try {
			// The worker thread keeps going while a connection object exists and running is true.
			// Once running is cleared it ends, and the finally block disconnects and clears
			// pagerConn on the way out.
			while (pagerConn != null && running) {
				// The inner loop handles messages; once running is false both loops end, since the
				// outer loop checks running too.
				while (running) {
					try {
						// Each received message is stored first; a get that finds nothing throws
						// MQRC_NO_MSG_AVAILABLE, which is ignored below, so the loop just tries
						// again.
						messageStore.add(new PagerMessage(pagerConn.getMessage()));
						// In standby, messages are still stored but no alert is given.
						if (!(current instanceof StandbyState)) {
							// syncExec blocks this thread until the display thread has run the
							// block, so the next get waits for the alerts to finish.
							display.syncExec(new Runnable() {
								public void run() {
									status.showUnreadMessages(true);
									if (soundOn){
									    playSound();
								    	// The pause runs on the display thread, so the shake
								    	// starts about 1.25 seconds after the sound begins.
								    	try {Thread.sleep(1250);} catch (InterruptedException e) {}
									}

									if (vibrateOn) {
								    	buzzing();
									}
								}
							});
						}
						// Only the list screen is refreshed live; other states pick up new
						// messages the next time the list state is entered.
						if (current instanceof MessageListState) {
							display.syncExec(new Runnable() {
								public void run() {
									listPanel.setInput(messageStore);
									// The label is singular only for exactly one message: 1 gives
									// messageTitle, while 0 or 3 give messagesTitle.
									if (messageStore.getMessageCount() == 1) {
										status.showText(messageStore.getMessageCount() + " " + messageTitle + " ( " + 
												messageStore.getUnreadMessageCount() + " " + newLabel + " )");
									} else {
										status.showText(messageStore.getMessageCount() + " " + messagesTitle + " ( " + 
												messageStore.getUnreadMessageCount() + " " + newLabel + " )");
									}
										
								}
							});
						}
					} catch (IOException e) {
							// Copied into final locals so the anonymous Runnable can use them;
							// running is not cleared on this path, so the loop tries the get again
							// afterwards.
							final IOException ioe = e;
							// The exception's hash code becomes the code field of the Status shown
							// in the dialog.
							final int ioInt = e.hashCode();
							final String ioMsg = e.getMessage();
						display.syncExec(new Runnable() {
							public void run() {
								listPanel.setInput(messageStore);
								status.showConnected(false);
								status.showText(noService + "(" + ioe + ")");	
								situation = Messages.getInstance().getSituation(code_IOERROR, new String[] {qmName});
								reason = Messages.getInstance().getReason(code_IOERROR, null);

								child = new Status(IStatus.ERROR, PagerPlugin.pluginid, ioInt, ioMsg, ioe);
								parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
								ErrorDialog.openError(shell, title, situation, parent);
							}
						});
					} catch (final MQException e) {
						// Copied into final locals for use inside the syncExec blocks below.
						final int rc = e.reasonCode;
						final String eMsg = e.getMessage();
						final MQException ex = e;
						switch (rc) {
						// An empty queue is not an error; the loop simply gets again.
						case MQException.MQRC_NO_MSG_AVAILABLE:
							break;
						case MQException.MQRC_CONNECTION_BROKEN:
						case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
							// Cleared before the dialog opens, so the loop ends once syncExec
							// returns and the finally block disconnects.
							running = false;
							display.syncExec(new Runnable() {
								public void run() {
									listPanel.setInput(messageStore);
									status.showConnected(false);
									status.showText(noService + "(" + rc + ")");
									situation = Messages.getInstance().getSituation(code_MQ2009, new String[] {qmName});
									reason = Messages.getInstance().getReason(code_MQ2009, new String[] {qmName});
									child = new Status(IStatus.ERROR, PagerPlugin.pluginid, rc, eMsg, ex);
									parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
									ErrorDialog.openError(shell, title, situation, parent);

								}
							}); 
							break;
						case MQException.MQRC_UNKNOWN_OBJECT_NAME:
							running = false;
							display.syncExec(new Runnable() {
								public void run() {
									listPanel.setInput(messageStore);
									status.showConnected(false);
									status.showText(noService + "(" + rc + ")");
									
									situation = Messages.getInstance().getSituation(code_MQ2085, new String[] {qmName});
									reason = Messages.getInstance().getReason(code_MQ2085, new String[] {qmName});

									child = new Status(IStatus.ERROR, PagerPlugin.pluginid, rc, eMsg, ex);
									parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
									ErrorDialog.openError(shell, title, situation, parent);
								}
							});
							break;
						
						default:
							running = false;
							display.syncExec(new Runnable() {
								public void run() {
									listPanel.setInput(messageStore);
									status.showConnected(false);
									status.showText(noService + "(" + rc + ")");
									situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[] {qmName});
									reason = Messages.getInstance().getReason(code_MQDEFAULT, null);
									child = new Status(IStatus.ERROR, PagerPlugin.pluginid, rc, eMsg, ex);
									parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
									ErrorDialog.openError(shell, title, situation, parent);
								}
							});
							break;
						}
					}
				}
			}
		}

		// Clean up after disconnection to MQ queue manager.
		finally {
			// Runs however the loop ends, including on unchecked exceptions, so a later
			// MessageListState.init sees running false and reconnects; a failing disconnect is
			// ignored and pagerConn is still cleared.
			running = false;
			try {
				if (pagerConn != null){
					pagerConn.disconnect();
					pagerConn = null;
				}
			} catch (MQException e) {}
			pagerConn = null;
		}
	}
	
	/**
	 * Options screen listing the main menu items; ok runs the chosen item and enters the state it
	 * returns.
	 */
	public class MessageMenuState implements PagerState {
		public static final String copyright = "Licensed Material - Property of IBM " + //$NON-NLS-1$
											   "5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
											   "Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
		public void init() {
			listPanel.setInput(mainMenuItems);
		    status.showText(optionsTitle);  
			showList();
		    // The unread indicator is recomputed from the store each time the screen is entered.
		    if (messageStore.getUnreadMessageCount() > 0) {
				status.showUnreadMessages(true);
			}
			else {
				status.showUnreadMessages(false);
			}
		}
		
		public void okPressed() {
			// The list shows mainMenuItems in this state, so the selection is cast to
			// PagerMenuItem.
			PagerMenuItem selection = (PagerMenuItem) listPanel.getSelection();
			setState(selection.run());
		}
		
		public void backPressed() {
			setState(new MessageListState());
		}
	}
	
	public class MessageTextState implements PagerState {
		public static final String copyright = "Licensed Material - Property of IBM " + //$NON-NLS-1$
		   "5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		   "Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

		/**
		 * Shows the selected message with its timestamp in the status bar and marks it read; with
		 * no message selected it only brings the text panel forward.
		 */
		public void init() {
			Object selection = listPanel.getSelection();
			if (selection instanceof PagerMessage) {
				PagerMessage message = (PagerMessage) selection;
				final Date timeStamp = message.getTimeStamp();
				SimpleDateFormat formatter = new SimpleDateFormat ("dd.MM.yy");
				String s = formatter.format (timeStamp);
				
				// kk gives hours 1 to 24, so the hour after midnight shows as 24, not 00.
				SimpleDateFormat formatter2 = new SimpleDateFormat ("kk:mm:ss");
				String s2 = formatter2.format (timeStamp);

				status.showText(s + " " + s2);

				showMessage(message);
				// Marked read before the unread count below is taken, so opening the last unread
				// message turns the indicator off.
				message.markRead();
			} else {
				showText();
			}
			if (messageStore.getUnreadMessageCount() > 0) {
				status.showUnreadMessages(true);
			}
			else {
				status.showUnreadMessages(false);
			}
		}

		/**
		 * Ok only brings the text panel back to the top; it does not move to another message.
		 */
		public void okPressed() {
			showText();
		}
		
		public void backPressed() {
			setState(new MessageListState());
		}
	}
	
	public class MessageListState implements PagerState {
		
		public static final String copyright = "Licensed Material - Property of IBM " + //$NON-NLS-1$
		   "5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		   "Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

		/**
		 * Connects and starts the worker only when none is running, then shows message counts if
		 * connected or falls back to standby otherwise.
		 */
		public void init() {
			if (!running) {
				try {
					status.showText(initLabel);
					// running is set and the thread started only after the connection object is
					// created; if the constructor throws, neither happens.
					pagerConn = new MQConnection(queueName);
					MQException.log = null;
					running = true;
					// The new thread runs this Pager's run method on the shared pagerConn.
					new Thread(Pager.this).start();

				} catch (MQException e) {
					// Cleared so the connected check below fails and the pager goes to standby
					// after the dialog.
					pagerConn = null;
					switch (e.reasonCode) {
					case MQException.MQRC_CONNECTION_BROKEN:
					case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
						situation = Messages.getInstance().getSituation(code_MQ2009, new String[] {qmName});
						reason = Messages.getInstance().getReason(code_MQ2009, new String[] {qmName});
						break;
					case MQException.MQRC_UNKNOWN_OBJECT_NAME:
						situation = Messages.getInstance().getSituation(code_MQ2085, new String[] {qmName});
						reason = Messages.getInstance().getReason(code_MQ2085, new String[] {qmName});
						break;
						
					default:
						situation = Messages.getInstance().getSituation(code_MQDEFAULT, new String[] {qmName});
						reason = Messages.getInstance().getReason(code_MQDEFAULT, null);
						break;
					}
					child = new Status(IStatus.ERROR, PagerPlugin.pluginid, e.reasonCode, e.getMessage(), e);
					parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
					ErrorDialog.openError(shell, title, situation, parent);
					
				}
			}
			
			// If the queue is successfully connected, display messages.
			if (pagerConn != null && pagerConn.isConnected() == true) {
				status.showConnected(true);
				status.showUnreadMessages(true);
				status.getControl().setBackground(new Color(display, LCD_ON_COLOR));
				// With one stored message of which one is unread this shows the singular title and
				// a count of 1; any other total uses the plural title.
				if (messageStore.getMessageCount() == 1) {
					status.showText(messageStore.getMessageCount() + " " + messageTitle + " ( " + " " +
							messageStore.getUnreadMessageCount() + " " + newLabel + " )");
				} else {
					status.showText(messageStore.getMessageCount() + " " + messagesTitle + " ( " + 
							messageStore.getUnreadMessageCount() + " "+ newLabel + " )");
				}
				if (messageStore.getUnreadMessageCount() > 0) {
					status.showUnreadMessages(true);
				}
				else {
					status.showUnreadMessages(false);
				}
				showList();
				listPanel.setInput(messageStore);
			} else {
				// Send to standby state, cannot connect
				setState(new StandbyState());
			}
		}
		
		public void okPressed() {
			// MessageTextState.init reads the list selection, so the chosen message is shown.
			setState(new MessageTextState());
		}
		
		public void backPressed() {
			// Back from the list opens the options menu.
			setState(new MessageMenuState());
		}
	}
	
	/**
	 * Set the state in standby mode. Turn off LCD window.
	 *
	 */
	public class StandbyState implements PagerState {
		public static final String copyright = "Licensed Material - Property of IBM " + //$NON-NLS-1$
		   "5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		   "Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

		/**
		 * Switches the screen off: stops the worker, shows time and date, blanks the text and sets
		 * the off color.
		 */
		public void init() {
			// The worker leaves its loop after its current get returns, and its finally block
			// disconnects.
			running = false;
			status.showTimeDate();
			showText();
			textPanel.setText("");
			status.showConnected(false);
			status.showUnreadMessages(false);
			status.getControl().setBackground(new Color(display, LCD_OFF_COLOR));
			textPanel.setBackgroundText(display, LCD_OFF_COLOR);
		}
		
		public void okPressed() {
			// Restores the on color before MessageListState.init, which reconnects because running
			// is now false.
			textPanel.setBackgroundText(display, LCD_ON_COLOR);
			setState(new MessageListState());
		}
		
		public void backPressed() {
			textPanel.setBackgroundText(display, LCD_ON_COLOR);
			// Unlike ok, back also clears the status bar's static running flag before
			// reconnecting.
			PagerStatusBar.running = false;
			setState(new MessageListState());
		}		
	}
}
