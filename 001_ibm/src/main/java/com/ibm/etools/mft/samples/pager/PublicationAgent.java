/*
 * Sends publish/subscribe commands to a message broker through the MQ Java classes and waits for
 * each answer. connect opens a request queue and a temporary reply queue. Each publish or
 * deletePublication call turns its arguments into a psc folder of tagged properties, sometimes
 * with an mcd content descriptor, and hands them to send. send wraps the folders in an MQRFH2
 * header, puts the request and blocks on the reply queue for the answer with the matching
 * correlation id; checkResponse turns any non-ok completion into an MQException. Calls need a
 * prior connect, and pmo, gmo and seqnum are shared by all calls on one instance.
 */
package com.ibm.etools.mft.samples.pager;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Date;

public class PublicationAgent
{

    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Option bits for publish calls, combined with |; doPublish tests RetainPub, Local and
     * OtherSubsOnly, and deletePublication tests only Local.
     */
    final public static int RetainPub = 32;
    final public static int IsRetainedPub = 64;
    final public static int Local = 8;
    final public static int OtherSubsOnly = 16;
    final public static int CorrelAsId = 128;

    final public static int None = 0;
    /**
     * Further bits in the same int: SeqNum adds a running sequence number and PubTime the current
     * time, e.g. RetainPub | SeqNum is 33.
     */
    final public static int PubTime = 2;
    final public static int SeqNum = 1;

    /**
     * Reused by every send; gmo's options and wait interval are set again before each get.
     */
    final MQPutMessageOptions pmo = new MQPutMessageOptions();
    final MQGetMessageOptions gmo = new MQGetMessageOptions();

    MQQueueManager qmgr;
    MQQueue inputQueue;
    MQQueue replyQueue;
    String subscriptionPoint;
    String contentDescriptor;
    int waitInterval;

    /**
     * Next number sent when SeqNum is requested; it starts at 1 and rises only on such publishes.
     */
    int seqnum = 1;

    public PublicationAgent()
    {
        // Defaults: the descriptor becomes "<mcd><Msd>none</Msd></mcd>" and replies are awaited
        // for 30 seconds (30000 ms).
        setContentDescriptor("none");
        setWaitInterval(30);
    }

    public PublicationAgent(MQQueueManager aQmgr, String inputQueueName)
        throws MQException
    {
        this();
        connect(aQmgr, inputQueueName);
    }

    public void connect(MQQueueManager aQmgr, String inputQueueName)
        throws MQException
    {
        qmgr = aQmgr;
        inputQueue = qmgr.accessQueue(inputQueueName,
            MQC.MQOO_OUTPUT,   // open for putting requests
            "",                // queue manager name
            "",                // dynamic queue name
            "mqm");            // alternate user

        // temporary dynamic queue, created from the model, for broker replies
        try
        {
            replyQueue = qmgr.accessQueue("SYSTEM.DEFAULT.MODEL.QUEUE",
                MQC.MQOO_INPUT_EXCLUSIVE, // open for reading replies
                "",                       // queue manager name
                "",                       // dynamic queue name
                "mqm");                   // alternate user
        }
        catch (MQException e)
        {
            // Closing the request queue already opened before rethrowing leaves the object
            // unconnected rather than half open.
            disconnect();
            throw e;
        }

    }

    //--------------------------------------------------------------------------

    public void setSubscriptionPoint( String point )
    {
        subscriptionPoint = point;
    }

    //--------------------------------------------------------------------------

    public void setContentDescriptor(String point)
    {
        // A null point clears the descriptor, so later publishes carry only the psc folder.
        if (point == null)
        {
            contentDescriptor = null;
        }
        else
        {
            contentDescriptor = makeProperty("mcd", makeProperty("Msd", point));
        }
    }

    // --------------------------------------------------------------------------

    public void setContentDescriptor(String set, String type, String format)
    {
        // Each non-null part adds a property after Msd mrm, e.g. set S1, a null type and format F
        // give "<mcd><Msd>mrm</Msd><Set>S1</Set><Fmt>F</Fmt></mcd>".
        contentDescriptor = makeProperty(
            "mcd",
            makeProperty("Msd", "mrm")
                + ((set != null)
                    ? makeProperty("Set", set)
                    : "")
                + ((type != null)
                    ? makeProperty("Type", type)
                    : "")
                + ((format != null)
                    ? makeProperty("Fmt", format)
                    : ""));
    }

    // ---------------------------------------------------------------------------

    public void publish(String topic, String message, int options)
        throws MQException, IOException
    {
        // Every overload wraps a single topic in an array and passes null for any queue, queue
        // manager or correlation id not given, so all of them end in doPublish.
        doPublish(new String[] { topic },
            message, null, null, null, options);
    }

    public void publish(String topic, byte[] message, int options)
        throws MQException, IOException
    {
        doPublish(new String[] { topic },
            message, null, null, null, options);
    }

    public void publish(String[] topics, String message, int options)
        throws MQException, IOException
    {
        doPublish(topics, message, null, null, null, options);
    }

    public void publish(String[] topics, byte[] message, int options)
        throws MQException, IOException
    {
        doPublish(topics, message, null, null, null, options);
    }

    public void publish(String topic,
        String message,
        String destinationQueue,
        String destinationQueueManager, byte [] subscriberCorrelId, int options)
        throws MQException, IOException
    {
        doPublish(new String[] { topic },
            message,
            destinationQueue,
            destinationQueueManager,
            subscriberCorrelId,
            options);
    }

    public void publish(String topic,
        byte[] message,
        String destinationQueue,
        String destinationQueueManager,
        byte [] subscriberCorrelId,
        int options)
        throws MQException, IOException
    {
        doPublish(new String[] { topic },
            message,
            destinationQueue,
            destinationQueueManager,
            subscriberCorrelId,
            options);
    }

    public void publish(String[] topics,
        String message,
        String destinationQueue,
        String destinationQueueManager,
        byte [] subscriberCorrelId,
        int options)
        throws MQException, IOException
    {
        doPublish(topics,
            message,
            destinationQueue,
            destinationQueueManager,
            subscriberCorrelId,
            options);
    }

    public void publish(String[] topics,
        byte[] message,
        String destinationQueue,
        String destinationQueueManager,
        byte [] subscriberCorrelId,
        int options)
        throws MQException, IOException
    {
        doPublish(topics,
            message,
            destinationQueue,
            destinationQueueManager,
            subscriberCorrelId,
            options);
    }

    /**
     * Builds the psc folder in a fixed order: Command, CorrelAsId when a correlation id is given,
     * the requested options, one Topic per array entry, then QName and QMgrName when set. Example:
     * topic Waimea with RetainPub | SeqNum on the first such call gives
     * <psc><Command>Publish</Command><PubOpt>RetainPub</PubOpt><SeqNum>1</SeqNum><Topic>Waimea</Topic></psc>.
     */
    void doPublish(
        String[] topics,
        Object message,
        String destinationQueue,
        String destinationQueueManager,
        byte[] subscriberCorrelId,
        int options)
        throws MQException, IOException
    {
        StringBuffer service =
            new StringBuffer(makeProperty("Command", "Publish"));

        // A non-null correlation id adds this option here, and send also sets it as the request's
        // correlation id.
        if ( subscriberCorrelId != null )
        {
            service.append(makeProperty("PubOpt", "CorrelAsId"));
        }

        if ((options & RetainPub) == RetainPub)
            service.append(makeProperty("PubOpt", "RetainPub"));
        if ((options & Local) == Local)
            service.append(makeProperty("PubOpt", "Local"));
        if ((options & OtherSubsOnly) == OtherSubsOnly)
            service.append(makeProperty("PubOpt", "OtherSubsOnly"));
        if ((options & PubTime) == PubTime)
            service.append(makeProperty("PubTime", new Date().toString()));
        if ((options & SeqNum) == SeqNum)
            service.append(makeProperty("SeqNum",
                java.lang.Integer.toString(seqnum++)));

        // An empty topics array adds no Topic property; a null array throws NullPointerException
        // here.
        for (int i = 0; i < topics.length; i++)
        {
            service.append(makeProperty("Topic", topics[i]));
        }

        if (destinationQueue != null)
        {
            service.append(makeProperty("QName", destinationQueue));
        }

        if (destinationQueueManager != null)
        {
            service.append(makeProperty("QMgrName", destinationQueueManager));
        }

        // The content descriptor travels only with a message body; without a body, or with no
        // descriptor set, only psc is sent.
        if ( (message != null) &&
             (contentDescriptor != null) )
        {
            send(new String[]{ makeProperty("psc", new String(service)),
                               contentDescriptor },
                 subscriberCorrelId,
                 message);
        }
        else
        {
            send(new String[]{ makeProperty("psc", new String(service)) },
                 subscriberCorrelId,
                 message);
        }
    }

    // ---------------------------------------------------------------------------

    public void deletePublication(String topic, int options)
        throws MQException, IOException
    {
        deletePublication(new String[] { topic }, options);
    }

    /**
     * Sends a DeletePub command listing each topic; of the options only Local is acted on, and no
     * correlation id or body is sent.
     */
    public void deletePublication(String[] topics, int options)
        throws MQException, IOException
    {
        StringBuffer service =
            new StringBuffer(makeProperty("Command", "DeletePub"));

        for (int i = 0; i < topics.length; i++)
        {
            service.append(makeProperty("Topic", topics[i]));
        }

        if ((options & Local) == Local)
        {
            service.append(makeProperty("DelOpt", "Local"));
        }

        send( new String[] {makeProperty("psc", new String(service))},
              null,
              null );
    }

    // ---------------------------------------------------------------------------

    public void send(String[] folderStrings,
                     byte[] correlationId,
                     Object message)
        throws MQException, IOException
    {
        // The request is non-persistent, in RF header 2 format, with replies directed to the
        // temporary reply queue.
        MQMessage mqm = new MQMessage();
        MQRFH2 mqrfh = new MQRFH2(folderStrings);

        mqm.messageType = MQC.MQMT_REQUEST;
        mqm.persistence = MQC.MQPER_NOT_PERSISTENT;
        mqm.format = MQC.MQFMT_RF_HEADER_2;
        mqm.replyToQueueName = replyQueue.name;
        if (correlationId != null) mqm.correlationId = correlationId;
        mqrfh.codedCharSetId = -2;

        // A String body is written as text after the header, a byte[] is written raw but still
        // labelled as string format, and anything else, including null, sends the header alone
        // with format none.
        if (message instanceof String)
        {
            mqrfh.format = MQC.MQFMT_STRING;
            mqrfh.write(mqm);
            mqm.writeString( (String)message );
        }
        else if (message instanceof byte[])
        {
            mqrfh.format = MQC.MQFMT_STRING;
            mqrfh.write(mqm);
            mqm.write( (byte[])message );
        }
        else
        {
            mqrfh.format = MQC.MQFMT_NONE;
            mqrfh.write(mqm);
        }

        inputQueue.put(mqm, pmo);
        // The broker answers with the request's message id as the reply's correlation id, so only
        // the answer to this request is taken.
        byte[] messageID = mqm.messageId;

        // WAIT blocks up to waitInterval milliseconds, and if no matching reply arrives in that
        // time get throws MQException; CONVERT asks for data conversion of the reply.
        gmo.options = MQC.MQGMO_WAIT | MQC.MQGMO_CONVERT;
        gmo.waitInterval = waitInterval;

        MQMessage mqr = new MQMessage();
        mqr.correlationId = messageID;
        replyQueue.get(mqr, gmo);

        // A reply whose completion is not ok ends in an MQException from checkResponse.
        checkResponse(new MQRFH2(mqr));
    }

    //---------------------------------------------------------------------------

    public void disconnect()
    {
        try
        {
            // Each queue is closed separately with close errors ignored, so a failure on one does
            // not stop the other; the queue manager is not disconnected, only its reference
            // dropped, and a second call has nothing left to close.
            if (inputQueue != null) inputQueue.close();
        }
        catch (MQException e)
        {}
        try
        {
            if (replyQueue != null) replyQueue.close();
        }
        catch (MQException e)
        {}
        inputQueue = replyQueue = null;
        qmgr = null;
    }

    //---------------------------------------------------------------------------

    public void setWaitInterval(int seconds)
    {
        // Negative values are ignored and keep the previous interval; e.g. 30 becomes 30000 ms.
        if (seconds >= 0) waitInterval = seconds * 1000;
    }

    //---------------------------------------------------------------------------

    String makeProperty(String name, String value)
    {
        // Wraps a value in a matching tag pair, e.g. ("Topic", "Waimea") gives
        // <Topic>Waimea</Topic>; the value is inserted unchanged, which lets folders nest.
        return new StringBuffer().append('<').append(name).append('>').
            append(value).append("</").append(name).append('>').toString();
    }

    //---------------------------------------------------------------------------

    void checkResponse(MQRFH2 mqrfh)
        throws MQException
    {
        // Defaults kept when the reply cannot be read: an unknown completion code and
        // MQRC_UNEXPECTED_ERROR.
        int mqcc = -1;
        int mqrc = MQC.MQRC_UNEXPECTED_ERROR;

        try
        {
            String pscr = mqrfh.getFolder("pscr");

            String status = mqrfh.getValue(pscr, "Completion");
            // Only "ok" returns normally; warning maps to MQCC_WARNING, error to MQCC_FAILED, and
            // any other status keeps -1.
            if (status.equals("ok")) return;
            if (status.equals("warning")) mqcc = MQC.MQCC_WARNING;
            else if (status.equals("error")) mqcc = MQC.MQCC_FAILED;

            // Example: Completion error with Reason 2 ends in MQException(MQCC_FAILED, 2).
            mqrc = Integer.parseInt(mqrfh.getValue(pscr, "Reason"));
        }
        catch (NumberFormatException e)
        {}
        catch (NullPointerException e)
        {}

        // A missing folder or value raises NullPointerException and an unparsable Reason raises
        // NumberFormatException; both are swallowed, so the method still throws with the codes set
        // so far.
        throw new MQException( mqcc, mqrc, this );
    }

    //---------------------------------------------------------------------------
}
