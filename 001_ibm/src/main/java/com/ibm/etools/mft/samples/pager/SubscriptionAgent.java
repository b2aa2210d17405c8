package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;

/**
 * SubscriptionAgent provides a basic implementation of the publish/subscribe
 * protocol, sending psc commands to the broker control queue.
 */
public class SubscriptionAgent {
    public static final String copyright = "Licensed Material - Property of IBM 5724-E11, 5724-E26 "
                                           + "(c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. "
                                           + "US Government Users Restricted Rights - "
                                           + "Use,duplication or disclosure restricted by GSA ADP "
                                           + "Schedule Contract with IBM Corp.";

    /**
     * Every agent sends its psc commands to this fixed control queue, opened for output in
     * connect.
     */
    private static String controlQueueName = "SYSTEM.BROKER.CONTROL.QUEUE";

    /**
     * connect opens this for exclusive input, and send names it as replyToQueue on every request.
     */
    private static String replyQueueName = "SYSTEM.DEFAULT.MODEL.QUEUE";

    /**
     * Passed as the alternate user id on both queue opens in connect.
     */
    private static String alternateUserId = "mqm";

    // constants describing the basic delivery options of

    // subscribe() and unsubscribe()

    //

    public static final int Pers = 3;

    public static final int NonPers = 2;

    public static final int PersAsQueue = 1;

    public static final int PersAsPub = 0;

    // if no delivery option is set the assumption is PersAsPub

    public static final int Local = 0x08;

    /**
     * Flags from Local upward sit above the two delivery bits and combine with any delivery value.
     * For example, NonPers | Local | NewPubsOnly = 0x1A reads back as 0x1A & 0x03 = 2 (NonPers),
     * plus the Local and NewPubsOnly tests.
     */
    public static final int NewPubsOnly = 0x10;

    public static final int PubOnReqOnly = 0x20;

    public static final int InformIfRet = 0x40;

    /**
     * subscribe and unsubscribe never test this bit. They send CorrelAsId whenever a non-null
     * correlationId is passed.
     */
    public static final int CorrelAsId = 0x80;

    // this is only for the Unsubscribe() call

    public static final int DeregAll = 0x100;

    // no options set

    public static final int None = 0;

    /**
     * Both option objects are shared by every send, and send overwrites gmo.options and
     * gmo.waitInterval on each call.
     */
    final MQPutMessageOptions pmo = new MQPutMessageOptions();

    final MQGetMessageOptions gmo = new MQGetMessageOptions();

    MQQueueManager qmgr;

    MQQueue controlQueue;

    MQQueue replyQueue;

    String subscriptionPoint;

    int waitInterval;

    public SubscriptionAgent() {
        // Stored in milliseconds, so 30 seconds becomes 30000.
        setWaitInterval(30); // default of 30 seconds
    }

    public SubscriptionAgent(MQQueueManager manager) throws MQException {
        // Connects during construction. The no-argument constructor leaves both queues null until
        // connect is called, and send needs both.
        this();
        connect(manager);
    }

    public SubscriptionAgent(MQQueueManager manager, String subscriptionPoint)
            throws MQException {
        this(manager);
        setSubscriptionPoint(subscriptionPoint);
    }

    // this should be called before any other method invocations

    public void connect(MQQueueManager qmgr) throws MQException {
        // The queue manager stays with the caller: disconnect closes the queues but does not
        // disconnect it.
        this.qmgr = qmgr;
        int openOptions = MQC.MQOO_OUTPUT;
        String queueManagerName = "";
        String dynamicQueueName = "";
        // the control queue is opened for output, the reply queue for exclusive input
        controlQueue = qmgr.accessQueue(controlQueueName, openOptions,
                queueManagerName, dynamicQueueName, alternateUserId);
        // Exclusive input means no other handle can get from this queue while the agent holds it
        // open.
        try {
            replyQueue = qmgr.accessQueue(replyQueueName, MQC.MQOO_INPUT_EXCLUSIVE,
                    queueManagerName, dynamicQueueName, alternateUserId);
        } catch (MQException exception) {
            disconnect();
            throw exception;
        }
    }

    public void setSubscriptionPoint(String subscriptionPoint) {
        this.subscriptionPoint = subscriptionPoint;
    }

    // Subscribe(). Notes:

    // - At least one subscription Topic must be supplied.

    // - Wildcard characters may appear in the topic.

    // - For a description of the options available, see the predefined static

    // constants in this class.

    //

    public void subscribe(String topic, String queueName,
            String queueManagerName, int options) throws MQException,
            IOException {
        subscribe(topic, queueName, queueManagerName, null, null, options);
    }

    public void subscribe(String[] topics, String queueName,
            String queueManagerName, int options) throws MQException,
            IOException {
        subscribe(topics, queueName, queueManagerName, null, null, options);
    }

    public void subscribe(String topic, String queueName,
            String queueManagerName, byte[] correlationId, String filter,
            int options) throws MQException, IOException {
        subscribe(new String[] { topic }, queueName, queueManagerName,
                correlationId, filter, options);
    }

    public void subscribe(String[] topics, String queueName,
            String queueManagerName, byte[] correlationId, String filter,
            int options) throws MQException, IOException {
        StringBuffer buffer = new StringBuffer(makeProperty("Command", "RegSub"));

        // A null array throws NullPointerException here. An empty array sends RegSub with no Topic
        // element.
        for (int index = 0; index < topics.length; index++)
            buffer.append(makeProperty("Topic", topics[index]));

        // SubPoint is sent only after setSubscriptionPoint has been given a non-null value.
        if (subscriptionPoint != null)
            buffer.append(makeProperty("SubPoint", subscriptionPoint));

        // sort out delivery methods

        switch (options & 0x03) {
        case (Pers):
            buffer.append(makeProperty("RegOpt", "Pers"));
            break;
        case (NonPers):
            buffer.append(makeProperty("RegOpt", "NonPers"));
            break;
        case (PersAsQueue):
            buffer.append(makeProperty("RegOpt", "PersAsQueue"));
            break;
        // Only 0 reaches here, since options & 0x03 is 0 to 3 and 1 to 3 are matched above.
        // Leaving out a delivery value therefore means PersAsPub.
        default:
            buffer.append(makeProperty("RegOpt", "PersAsPub"));
            break;
        }

        if ((options & Local) == Local)
            buffer.append(makeProperty("RegOpt", "Local"));

        if ((options & NewPubsOnly) == NewPubsOnly)
            buffer.append(makeProperty("RegOpt", "NewPubsOnly"));

        if ((options & PubOnReqOnly) == PubOnReqOnly)
            buffer.append(makeProperty("RegOpt", "PubOnReqOnly"));

        if ((options & InformIfRet) == InformIfRet)
            buffer.append(makeProperty("RegOpt", "InformIfRet"));

        // Driven by the correlationId argument, not by the CorrelAsId option bit.
        if (correlationId != null)
            buffer.append(makeProperty("RegOpt", "CorrelAsId"));

        if (filter != null)
            buffer.append(makeProperty("Filter", filter));

        if (queueName != null)
            buffer.append(makeProperty("QName", queueName));

        if (queueManagerName != null)
            buffer.append(makeProperty("QMgrName", queueManagerName));

        // With no subscription point, subscribe("a", "Q", null, Local) sends
        // <psc><Command>RegSub</Command><Topic>a</Topic><RegOpt>PersAsPub</RegOpt><RegOpt>Local</RegOpt><QName>Q</QName></psc>.
        send(makeProperty("psc", new String(buffer)), correlationId);
    }

    public void unsubscribe(String topic, String queueName,
            String queueManagerName, int options) throws MQException,
            IOException {
        unsubscribe(topic, queueName, queueManagerName, null, null, options);
    }

    public void unsubscribe(String[] topics, String queueName,
            String queueManagerName, int options) throws MQException,
            IOException {
        unsubscribe(topics, queueName, queueManagerName, null, null, options);
    }

    public void unsubscribe(String topic, String queueName,
            String queueManagerName, byte[] correlationId, String filter,
            int options) throws MQException, IOException {
        unsubscribe(new String[] { topic }, queueName, queueManagerName,
                correlationId, filter, options);
    }

    // Unsubscribe(). Notes:

    // - The arguments closely match the arguments to the subscribe method.

    // - The filter is ignored.

    // - at least one Topic must be supplied.

    // - wild cards may appear in the topic

    // - For a description of the options available, see the predefined static

    // constants in this class.

    public void unsubscribe(String[] topics, String queueName,
            String queueManagerName, byte[] correlationId, String filter,
            int options) throws MQException, IOException {
        // Of the option bits only DeregAll is read here, and the filter is never sent.
        StringBuffer buffer = new StringBuffer(makeProperty("Command",
                "DeregSub"));

        if (correlationId != null)
            buffer.append(makeProperty("RegOpt", "CorrelAsId"));

        if ((options & DeregAll) == DeregAll)
            buffer.append(makeProperty("RegOpt", "DeregAll"));

        for (int index = 0; index < topics.length; index++)
            buffer.append(makeProperty("Topic", topics[index]));

        if (queueName != null)
            buffer.append(makeProperty("QName", queueName));

        if (queueManagerName != null)
            buffer.append(makeProperty("QMgrName", queueManagerName));

        send(makeProperty("psc", new String(buffer)), correlationId);
    }

    // RequestUpdate() notes:

    // - we only handle one topic at a time

    // - the filter is ignored if provided

    public void requestUpdate(String topic, String queueName,
            String queueManagerName) throws MQException, IOException {
        requestUpdate(topic, queueName, queueManagerName, null, null);
    }

    public void requestUpdate(String topic, String queueName,
            String queueManagerName, byte[] correlationId, String filter)
            throws MQException, IOException {
        StringBuffer buffer = new StringBuffer(makeProperty("Command",
                "ReqUpdate"));

        // ReqUpdate carries CorrelAsId as a PubOpt, not a RegOpt as in subscribe and unsubscribe.
        if (correlationId != null)
            buffer.append(makeProperty("PubOpt", "CorrelAsId"));

        // Always appended. A null topic is written as the text null.
        buffer.append(makeProperty("Topic", topic));

        if (queueName != null)
            buffer.append(makeProperty("QName", queueName));

        if (queueManagerName != null)
            buffer.append(makeProperty("QMgrName", queueManagerName));

        send(makeProperty("psc", new String(buffer)), correlationId);
    }

    // send():

    // - wraps the supplied psc folder in an RFH2 header and performs the

    // put to the control queue. Then waits for an answer before making

    // sense of the resulting pscr folder for success or failure.

    public void send(String content, byte[] correlationId) throws MQException,
            IOException {
        MQMessage message = new MQMessage();
        MQRFH2 mqrfh = new MQRFH2(content);

        // A request type, so the reply comes back on replyToQueueName.
        message.messageType = MQC.MQMT_REQUEST;
        message.persistence = MQC.MQPER_NOT_PERSISTENT;
        message.format = MQC.MQFMT_RF_HEADER_2;
        message.replyToQueueName = replyQueue.name;

        // Set only when supplied; otherwise the request keeps the new message's default
        // correlation id.
        if (correlationId != null)
            message.correlationId = correlationId;

        mqrfh.codedCharSetId = -2;
        mqrfh.format = MQC.MQFMT_NONE;
        mqrfh.write(message);
        controlQueue.put(message, pmo);
        // Read back after the put, which gives the request its message id; the broker's reply
        // carries that id as its correlation id.
        byte[] replyCorrelationId = message.messageId;

        // wait for reply & check response for success or failure

        gmo.options = MQC.MQGMO_CONVERT | MQC.MQGMO_WAIT;
        // gmo.waitInterval is in milliseconds, which is why setWaitInterval multiplies by 1000.
        gmo.waitInterval = waitInterval;

        MQMessage replyMessage = new MQMessage();

        replyMessage.correlationId = replyCorrelationId;
        // If no matching reply arrives within waitInterval, get throws MQException and
        // checkResponse is never reached.
        replyQueue.get(replyMessage, gmo);
        // Any Completion other than ok in the pscr folder becomes an MQException.
        checkResponse(new MQRFH2(replyMessage));
    }

    /**
     * Each close failure is ignored so the other queue is still closed. Because the fields are
     * nulled, a second call does nothing.
     */
    public void disconnect() {
        if (controlQueue != null)
            try {
                controlQueue.close();
            } catch (MQException exception) {
            }

        if (replyQueue != null)
            try {
                replyQueue.close();
            } catch (MQException exception) {
            }

        controlQueue = null;
        replyQueue = null;
        qmgr = null;
    }

    public void setWaitInterval(int seconds) {
        // A negative value keeps the previous interval. Zero is accepted.
        if (seconds >= 0)
            waitInterval = seconds * 1000;
    }

    // utility methods

    String makeProperty(String name, String value) {
        // makeProperty("Topic", "a/b") gives <Topic>a/b</Topic>. Values go in verbatim, and the
        // same call wraps a whole command in psc.
        return new StringBuffer().append('<').append(name).append('>').append(
                value).append("</").append(name).append('>').toString();
    }

    void checkResponse(MQRFH2 mqrfh) throws MQException {
        // Stays -1 when Completion is neither warning nor error.
        int completionCode = -1;
        // Fallback reason, used when Reason is missing or not a number.
        int failureReason = MQC.MQRC_UNEXPECTED_ERROR;

        try {
            String folder = mqrfh.getFolder("pscr");
            String value = mqrfh.getValue(folder, "Completion");

            if (value.equals("ok"))
                return;

            if (value.equals("warning"))
                completionCode = MQC.MQCC_WARNING;
            else if (value.equals("error"))
                completionCode = MQC.MQCC_FAILED;

            // This MQException is not caught below, since only NumberFormatException and
            // NullPointerException are caught. Integer.parseInt(null) throws
            // NumberFormatException.
            throw new MQException(completionCode, Integer.parseInt(mqrfh
                    .getValue(folder, "Reason")), this);
        } catch (NumberFormatException exception) {
            throw new MQException(completionCode, failureReason, this);
        } catch (NullPointerException exception) {
            // Reached when a lookup yields null before it is used, for example a null Completion
            // reaching value.equals.
            throw new MQException(completionCode, failureReason, this);
        }
    }
}
