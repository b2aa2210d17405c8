/*
 * Shows an SWT window whose Start button launches a background thread that connects to a queue
 * manager and publishes a generated surf report every few seconds, appending each report to the
 * text area. Stop clears the running flag that the loop checks. The Subscribe button opens the
 * subscriber window. Closing this window stops publishing, deregisters every topic listed in the
 * static right array through a SubscriptionAgent, and closes the subscriber window if one exists.
 * Failures on either connection become message-catalogue text in an error dialog, raised from the
 * worker thread through syncExec, and getInstance keeps a single window until its shell is
 * disposed.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * This is a simple UI application that creates surf report messages
 * and publishes them to the SURFWATCH queue.
 */
public class SurfPublisher implements Runnable {

    public static final String copyright =
        "Licensed Material - Property of IBM 5724-E11, 5724-E26 "
        + "(c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. "
        + "US Government Users Restricted Rights - "
        + "Use,duplication or disclosure restricted by GSA ADP "
        + "Schedule Contract with IBM Corp.";

    /**
     * The single window handed out by getInstance; it is replaced only after its shell has been
     * disposed.
     */
    private static SurfPublisher surfPublisher;

    private static String labelText = PagerPlugin.getResourceString("surfPublisher.labelText");

    private static String title = PagerPlugin.getResourceString("surfPublisher.title");

    private static String clearButtonText = PagerPlugin.getResourceString("surfPublisher.clearButtonText");

    private static String stopButtonText = PagerPlugin.getResourceString("surfPublisher.stopButtonText");

    private static String startButtonText = PagerPlugin.getResourceString("surfPublisher.startButtonText");

    private static String subButtonText = PagerPlugin.getResourceString("surfPublisher.subButtonText");

    /**
     * Source of the connection settings pager.queuemanagername, pager.port, pager.hostname and
     * pager.channel, read by both run() and cancelSubscribedTopics.
     */
    private Properties properties = PagerPlugin.getProperties();

    /**
     * Captured once in the constructor and used only as the message insert in run()'s error text;
     * cancelSubscribedTopics reads its own local copy from the properties.
     */
    private String qmName;

    /**
     * Message catalogue ids passed to Messages. The ids named with a P are used for failures on
     * the publishing thread, and the rest for failures while cancelling subscriptions.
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
     * situation, reason, child and parent are static and are overwritten by every error path, so
     * they only ever hold the most recent error. run() sets situation and reason before its
     * syncExec and builds child and parent inside it.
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

    private Label bannerLabel;

    private Text text;

    private static Image bannerImage;

    private final int DEFAULT_XPOS = 50;

    private final int DEFAULT_YPOS = 100;

    /**
     * The latest publishing thread; an older one still sleeping ends at its next check.
     */
    private volatile Thread publishingThread;

    /**
     * Volatile because the UI thread writes it (Start, Stop, window close) while the publishing
     * thread reads it on every loop pass.
     */
    volatile boolean running = false;

    private String newLine = "\n";

    /**
     * Milliseconds slept after each publication, so a report goes out roughly every three seconds
     * plus the publish time.
     */
    private int waitTime = 3000;

    /**
     * Handed unchanged to the publication agent's setWaitInterval before the loop starts.
     */
    static final int waitInterval = 4;

    private static String bannerImageName = "surfwatch-banner-2.gif";

    static {
        // Created once when the class is initialised and shared by every window; its width sets
        // the minimum width of the root composite in createControl.
        bannerImage = PagerPlugin.getDefault().getImageDescriptor(
                bannerImageName).createImage();
    }

    /**
     * Queue the publication agent is built with.
     */
    private static String queueName = "SURFWATCH";

    /**
     * Content descriptor set on the agent before anything is published.
     */
    private static String domain = "mrm";

    // the topics available for subscription (left) and those

    // currently subscribed to (right)

    public static Object[] left = PagerPlugin.topics;

    /**
     * Starts empty. cancelSubscribedTopics copies whatever is here, then resets it to an empty
     * array and resets left to the full PagerPlugin.topics list.
     */
    public static Object[] right = new Object[0]; // none at start yet

    public SurfPublisher(Display display) {
        this.display = display;
        this.qmName = properties.getProperty("pager.queuemanagername");

        // DIALOG_TRIM with MIN gives a title bar, close box, border and minimise button, with no
        // resize border.
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.MIN);
        shell.setText(title);
        shell.setLayout(new FillLayout());
        createControl(shell);

        shell.getShell().addShellListener(new ShellListener() {

            public void shellActivated(ShellEvent event) {
            }

            // Clearing running lets the publishing loop exit at its next check. The deregistration
            // then runs on the UI thread and blocks it for a connect plus a broker round trip,
            // which SubscriptionAgent waits on for up to its 30 second default.
            public void shellClosed(ShellEvent event) {
                running = false;
                cancelSubscribedTopics();
                if (SurfSubscriber.surfSubscriber != null)
                    SurfSubscriber.surfSubscriber.close();
            }

            public void shellDeactivated(ShellEvent event) {
            }

            public void shellDeiconified(ShellEvent event) {
            }

            public void shellIconified(ShellEvent event) {
            }
        });

        // pack runs after createControl, so the shell takes the root composite's preferred size,
        // including the banner-width rule.
        shell.setLocation(DEFAULT_XPOS, DEFAULT_YPOS);
        shell.pack();

        text.setText("");

    }

    /**
     * Builds four stacked rows under one root: banner, label with Subscribe button, text area, and
     * Start/Stop/Clear buttons. Only the text row uses FILL_BOTH, so it takes any extra space.
     */
    public Control createControl(Composite parent) {

        // create a root composite

        Composite root = new Composite(parent, SWT.NULL) {

            // Widens only; the height is kept. For example, with contents 300 pixels wide and a
            // 400 pixel banner, the result is 400 by the contents' height, while contents 500 wide
            // are returned unchanged.
            public Point computeSize(int wHint, int hHint, boolean changed) {
                Point size = super.computeSize(wHint, hHint, changed);
                int bannerWidth = bannerImage.getBounds().width;

                return size.x > bannerWidth ? size : new Point(bannerWidth, size.y);
            }

        };
        GridLayout rootLayout = new GridLayout();
        root.setLayout(rootLayout);
        // One column stacks the rows vertically. Zero margins let the banner label reach the
        // window edges.
        rootLayout.numColumns = 1;
        rootLayout.marginWidth = 0;
        rootLayout.marginHeight = 0;

        // create the bannerCanvas label

        bannerLabel = new Label(root, SWT.NULL);
        bannerLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        bannerLabel.setImage(bannerImage);
        GridData bannerData = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.FILL_HORIZONTAL);

        bannerLabel.setLayoutData(bannerData);

        // create the top panel

        Composite topPanel = new Composite(root, SWT.NULL);
        GridData topPanelData = new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.FILL_HORIZONTAL);

        topPanel.setLayoutData(topPanelData);
        GridLayout topPanelLayout = new GridLayout();
        topPanel.setLayout(topPanelLayout);
        // Two columns: the label on the left fills the row, and the Subscribe button sits beside
        // it.
        topPanelLayout.numColumns = 2;
        topPanelLayout.marginHeight = 0;

        // create the label

        Label label = new Label(topPanel, SWT.NULL);

        label.setText(labelText);
        GridData labelData = new GridData(GridData.VERTICAL_ALIGN_CENTER
                | GridData.FILL_HORIZONTAL);

        label.setLayoutData(labelData);

        // create the subscribe button

        Button subscribeButton = new Button(topPanel, SWT.PUSH);

        subscribeButton.setText(subButtonText);
        GridData subscribeButtonData = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);

        subscribeButton.setLayoutData(subscribeButtonData);
        subscribeButtonData.widthHint = 90;
        subscribeButtonData.heightHint = 20;
        subscribeButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // Shows the subscriber window returned by SurfSubscriber.getInstance for this
                // display.
                SurfSubscriber.getInstance(display).open();
            }
        });

        // create the text panel

        Composite textPanel = new Composite(root, SWT.NULL);
        GridData textPanelData = new GridData(GridData.FILL_BOTH);

        textPanel.setLayoutData(textPanelData);
        GridLayout textPanelLayout = new GridLayout();
        textPanel.setLayout(textPanelLayout);
        textPanelLayout.numColumns = 1;
        textPanelLayout.marginHeight = 0;

        // create the text widget

        text = new Text(textPanel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
                | SWT.WRAP);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));

        // create the button panel

        Composite buttonPanel = new Composite(root, SWT.NULL);
        GridData buttonPanelData = new GridData(
                GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);

        buttonPanel.setLayoutData(buttonPanelData);
        GridLayout buttonPanelLayout = new GridLayout();
        buttonPanel.setLayout(buttonPanelLayout);
        // Three columns for Start, Stop and Clear. GRAB_HORIZONTAL with HORIZONTAL_ALIGN_END on
        // the third button pushes Clear to the right edge.
        buttonPanelLayout.numColumns = 3;

        // start button panel

        Button startButton = new Button(buttonPanel, SWT.PUSH);

        startButton.setText(startButtonText);
        GridData startButtonData = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);

        startButtonData.widthHint = 75;
        startButtonData.heightHint = 20;
        startButton.setLayoutData(startButtonData);
        startButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                startPublishing();
            }
        });

        // stop button panel

        Button stopButton = new Button(buttonPanel, SWT.PUSH);

        stopButton.setText(stopButtonText);
        GridData stopButtonData = new GridData(
                GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);

        stopButtonData.widthHint = 75;
        stopButtonData.heightHint = 20;
        stopButton.setLayoutData(stopButtonData);
        stopButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                stopPublishing();
            }
        });

        // clear the text

        Button clearTextButton = new Button(buttonPanel, SWT.PUSH);

        clearTextButton.setText(clearButtonText);
        GridData clearTextButtonData = new GridData(GridData.GRAB_HORIZONTAL
                | GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);

        clearTextButtonData.widthHint = 75;
        clearTextButtonData.heightHint = 20;
        clearTextButton.setLayoutData(clearTextButtonData);
        clearTextButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                clearText();
            }
        });

        return root;
    }

    /**
     * The running check makes a second Start while publishing do nothing. After Stop, Start
     * creates a fresh thread even if the old one is still sleeping. Replacing publishingThread
     * makes the old loop's identity check fail, so only one thread keeps publishing.
     */
    public synchronized void startPublishing() {
        if (!running) {
            running = true;
            publishingThread = new Thread(this);
            publishingThread.start();
        }
    }

    /**
     * Only clears the flag, without interrupting. The thread finishes its current publish and
     * sleep, up to waitTime milliseconds, before it sees the change.
     */
    public void stopPublishing() {
        running = false;
    }

    public void clearText() {
        text.setText("");
    }

    /**
     * Opens its own queue manager connection, sends one DeregSub command naming every topic in
     * right, and always disconnects in the finally block. It runs on the calling thread, and any
     * error dialog is parented to this shell.
     */
    public void cancelSubscribedTopics() {

        MQQueueManager qmgr = null;
        SubscriptionAgent agent = null;

        String qmName = properties.getProperty("pager.queuemanagername");
        Object[] noTopics = new Object[0];

        try {
            // A missing or non-numeric pager.port makes parseInt throw NumberFormatException,
            // which none of the catches handle. It leaves the method after the finally block, with
            // qmgr still null.
            int portno = Integer.parseInt(properties.getProperty("pager.port"));
            // MQEnvironment fields are static, so these settings are process-wide and shared with
            // the publishing thread's connection, which sets the same values from the same
            // properties.
            MQEnvironment.hostname = properties.getProperty("pager.hostname");
            MQEnvironment.channel = properties.getProperty("pager.channel");
            MQEnvironment.port = portno;
            MQEnvironment.CCSID = 1208;
            qmgr = new MQQueueManager(qmName);
            // The constructor opens the control and reply queues. If it throws, agent stays null
            // and the finally block only disconnects qmgr.
            agent = new SubscriptionAgent(qmgr);

            // With nothing subscribed, the connection is still made and closed, but no command is
            // sent.
            if (right.length > 0) {
                // there might be topics to deregister

                String[] topics = new String[right.length];

                System.arraycopy(right, 0, topics, 0, topics.length);
                // Both lists are reset before the unsubscribe is sent, so if the broker call fails
                // they already show nothing subscribed.
                right = noTopics; // no topics remaining
                left = PagerPlugin.topics;
                // No queue manager name is given and options are 0, so DeregAll is not set. send()
                // waits for the broker's reply and turns a warning or error completion into an
                // MQException, which is handled below.
                agent.unsubscribe(topics, SurfSubscriber.queueName, null, 0);
            }
        } catch (IOException exception) {
            situation = Messages.getInstance().getSituation(code_IOERROR, new String[] { qmName });
            reason = Messages.getInstance().getReason(code_IOERROR, null);
            // The exception's hashCode stands in as the status code because an IOException carries
            // no reason code.
            child = new Status(IStatus.ERROR, PagerPlugin.pluginid, exception.hashCode(), exception.getMessage(), exception);
            parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR, new IStatus[] { child }, reason, null);
            ErrorDialog.openError(this.shell, title, situation, parent);
        } catch (MQException exception) {
            // A broken connection and an unavailable queue manager share one message; an unknown
            // object name, as accessQueue can raise for a missing queue, gets its own message, and
            // every other reason falls to the default text.
            switch (exception.reasonCode) {
            case MQException.MQRC_CONNECTION_BROKEN:
            case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
                situation = Messages.getInstance().getSituation(
                        code_MQ2009, new String[] { qmName });
                reason = Messages.getInstance().getReason(
                        code_MQ2009, new String[] { qmName });

                break;
            case MQException.MQRC_UNKNOWN_OBJECT_NAME:
                situation = Messages.getInstance().getSituation(
                        code_MQ2085, new String[] { qmName });
                reason = Messages.getInstance().getReason(
                        code_MQ2085, new String[] { qmName });
                break;
            default:
                situation = Messages.getInstance().getSituation(code_MQDEFAULT,
                        new String[] { qmName });
                reason = Messages.getInstance().getReason(code_MQDEFAULT, null);
                break;
            } // end switch

            child = new Status(
                    IStatus.ERROR,
                    PagerPlugin.pluginid,
                    exception.reasonCode, // code
                    exception.getMessage(), // status message
                    exception); // nested exception

            parent = new MultiStatus(
                    PagerPlugin.pluginid, // plugin id
                    IStatus.ERROR, // severity
                    new IStatus[] { child }, // children, can be nested
                    reason, null); // status message

            // get an error dialog to display this problem
            ErrorDialog.openError(this.shell, title, situation, parent);
        } // end catch

        finally {
            // disconnect() closes both queues and swallows close errors, so the queue manager
            // disconnect below is still reached.
            if (agent != null)
                agent.disconnect(); // end subscription
            try {
                if (qmgr != null)
                    qmgr.disconnect();
            } catch (MQException exception) {
                // do nowt
            }

        }

    }

    /**
     * Runs on the thread started by startPublishing. It opens one connection and publishes one
     * message every waitTime until running is cleared, another thread has been started, or an
     * exception ends it.
     */
    public void run() {

        MQQueueManager qmgr = null;
        PublicationAgent agent = null;

        // establish the connection to the queue manager

        try {
            // A NumberFormatException from parseInt is not caught here. It leaves run() after the
            // finally block has cleared running, which ends the thread.
            int portno = Integer.parseInt(properties.getProperty("pager.port"));

            MQEnvironment.hostname = properties.getProperty("pager.hostname");
            MQEnvironment.channel = properties.getProperty("pager.channel");
            MQEnvironment.port = portno;
            MQEnvironment.CCSID = 1208;

            qmgr = new MQQueueManager(properties
                    .getProperty("pager.queuemanagername"));

            // Built on the connection just opened and the SURFWATCH queue name; if it throws,
            // agent stays null and the finally block disconnects only qmgr.
            agent = new PublicationAgent(qmgr, queueName);

            agent.setContentDescriptor(domain);
            agent.setWaitInterval(waitInterval);

            while (running && publishingThread == Thread.currentThread()) {

                // A new message is built on each pass. It is final so the syncExec Runnable below
                // can read it.
                final PublishMessage msg = new PublishMessage();

                {
                    // Any MQException or IOException here leaves the loop at once through the
                    // catches below, and the text widget is not updated for that message.
                    agent.publish(msg.getBeach(), msg.getPublishMessage(), 0);

                    // update the text widget - this is off the GUI thread so do
                    // it on the display thread with syncExec

                    display.syncExec(new Runnable() {

                        // syncExec blocks this thread until the append has run, so each message
                        // appears before the sleep starts. The window may have closed meanwhile.
                        public void run() {
                            if (!SurfPublisher.this.text.isDisposed())
                                SurfPublisher.this.text.append(msg.toString()
                                        + SurfPublisher.this.newLine);
                        }
                    });

                    // wait
                }
                try {
                    // An interruption is ignored; only the loop check ends the loop.
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // do nowt
                } // end sleep

            } // end while(running)
        } // end try

        catch (final IOException exception) {
            situation = Messages.getInstance().getSituation(code_PIOERROR, new String[] { qmName });
            reason = Messages.getInstance().getReason(code_PIOERROR, null);
            // Runs on the display thread because dialogs must be created there. This worker thread
            // blocks until the dialog is dismissed.
            display.syncExec(new Runnable() {

                public void run() {
                    SurfPublisher.child = new Status(IStatus.ERROR, PagerPlugin.pluginid,
                            exception.hashCode(), exception.getMessage(), exception);
                    SurfPublisher.parent = new MultiStatus(PagerPlugin.pluginid, IStatus.ERROR,
                            new IStatus[] { child }, reason, null);
                    ErrorDialog.openError(shell, title, situation, parent);
                }
            });
        } // end catch

        catch (MQException exception) {
            // set situation and reason strings, depending on reason
            final int rc = exception.reasonCode;
            // Copied into finals so the anonymous Runnable can capture them after the catch
            // block's variable goes out of scope.
            final String errMsg = exception.getMessage();
            final MQException mqe = exception;

            // Same grouping of reason codes as in cancelSubscribedTopics, but using the
            // publishing-side message ids.
            switch (exception.reasonCode) {
            case MQException.MQRC_CONNECTION_BROKEN:
            case MQException.MQRC_Q_MGR_NOT_AVAILABLE:
                situation = Messages.getInstance().getSituation(
                        code_PMQ2009, new String[] { qmName });
                reason = Messages.getInstance().getReason(
                        code_PMQ2009, new String[] { qmName });

                break;
            case MQException.MQRC_UNKNOWN_OBJECT_NAME:
                situation = Messages.getInstance().getSituation(
                        code_PMQ2085, new String[] { qmName });
                reason = Messages.getInstance().getReason(
                        code_PMQ2085, new String[] { qmName });
                break;
            default:
                situation = Messages.getInstance().getSituation(
                        code_PMQDEFAULT, new String[] { qmName });
                reason = Messages.getInstance().getReason(code_PMQDEFAULT, null);
                break;
            } // end switch

            // we are off the UI thread so must use a syncExec
            // on the display to update the GUI
            display.syncExec(new Runnable() {

                public void run() {
                    SurfPublisher.child = new Status(
                            IStatus.ERROR,
                            PagerPlugin.pluginid,
                            rc, // code
                            errMsg, // status message
                            mqe); // nested exception

                    SurfPublisher.parent = new MultiStatus(
                            PagerPlugin.pluginid, // plugin id
                            IStatus.ERROR, // severity
                            new IStatus[] { child }, // children, can be nested
                            reason, null); // status message

                    // get an error dialog to display this problem
                    ErrorDialog.openError(shell, title, situation, parent);
                } // end run()
            });

        } // end catch

        // once completed - i.e. not running, or after an exception

        finally {
            // Cleared on the latest thread's every exit, including after an error. startPublishing
            // starts a thread only while running is false, so this lets Start be used again.
            if (publishingThread == Thread.currentThread())
                running = false;
            // The agent is closed before the queue manager connection it was opened on.
            if (agent != null) {
                agent.disconnect();
            }
            if (qmgr != null) {
                try {
                    qmgr.disconnect();
                } catch (MQException exception) {
                } // do nowt - we've ended anyway
            }
        } // end finally

    } // end run()

    /**
     * Returns the live window while its shell exists. After the window is closed, a new one is
     * built with fresh widgets, while the static topic arrays and banner image carry over.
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
     * Only shows and activates the shell. Events are handled by whatever loop the caller already
     * runs on the display.
     */
    public void open() {
        shell.setVisible(true);
        shell.setActive();
    }
}
