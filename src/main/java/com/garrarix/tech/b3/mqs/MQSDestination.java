/*
 * Sends bus messages to one MQSeries queue chosen by a URI. The constructor derives
 * per-destination properties from the URI and opens the target queue through the transport's
 * output queue manager. send builds an MQMessage from those properties plus transport-wide
 * settings, writes the transport's RFH header and then the message text, puts it under syncpoint
 * and commits on that same queue manager. close releases the queue and clears the reference, and
 * finalize calls close as a fallback. The commit acts on the output queue manager as a whole, not
 * only on this queue.
 */
package com.garrarix.tech.b3.mqs;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.eibus.connection.Message;
import com.eibus.exception.BusException;
import com.eibus.services.directory.URI;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import java.io.IOException;

public class MQSDestination
    implements IMQSConstants
{
    private static final ILogger s_logger;
    private final MQSTransport transport;
    private final MQSProperties props;
    /**
     * Passed as the queue manager name argument of accessQueue when the target queue is opened.
     */
    private final String targetQueueManagerName;
    /**
     * Null after close; close checks it, so a second call does nothing.
     */
    private MQQueue targetQueue;

    public MQSDestination(MQSTransport transport, URI uri)
        throws BusException, MQException
    {
        s_logger.flowEntry("MQSDestination(MQSTransport,URI)");
        this.transport = transport;
        // Properties are read from the URI only here, and send reuses them for every message. All
        // messages to this destination therefore share the same ids, expiry, priority and
        // persistence.
        props = MQSProperties.getProperties(uri);
        targetQueueManagerName = props.tentativeTargetQMName;
        s_logger.message("-> mQQueueManager.accessQueue()...");
        // open for output, fail if the queue manager is quiescing
        targetQueue = transport.getOutputQueueManager().accessQueue(props.targetQueueName, MQOO_OUTPUT | MQOO_FAIL_IF_QUIESCING, targetQueueManagerName, "", "");
        s_logger.message("<- mQQueueManager.accessQueue().");
        s_logger.flowExit("MQSDestination(MQSTransport,URI)");
    }

    void close()
        throws MQException
    {
        s_logger.flowEntry("close()");
        // The queue is closed only when the transport still has an output queue manager and the
        // queue is still open.
        if(transport.getOutputQueueManager() != null && targetQueue != null)
        {
            s_logger.message("-> mQQueue.close()...");
            targetQueue.close();
            s_logger.message("<- mQQueue.close().");
            targetQueue = null;
        }
        s_logger.flowExit("close()");
    }

    /**
     * super.finalize runs only if close returns normally. Errors are logged and never propagate
     * out of finalization.
     */
    public void finalize()
    {
        s_logger.flowEntry("finalize()");
        try
        {
            close();
            super.finalize();
        }
        catch(MQException mQException)
        {
            s_logger.message(transport.getQueueManagerName() + "  threw an exception closing " + props.targetQueueName + " with reason code " + mQException.reasonCode);
            s_logger.errorException(mQException);
        }
        catch(Throwable throwable)
        {
            s_logger.message(transport.getQueueManagerName() + "  threw an exception " + throwable + " in the super class closing " + props.targetQueueName);
            s_logger.errorException(throwable);
        }
        s_logger.flowExit("finalize()");
    }

    public void send(Message message)
        throws BusException
    {
        s_logger.flowEntry("send(Message)");
        s_logger.message("*> Creating new com.ibm.mq.MQMessage...");
        MQMessage mQMessage = new MQMessage();
        s_logger.message("<* Created new com.ibm.mq.MQMessage.");
        // Ids, expiry, report, type, persistence and priority come from this destination's
        // properties. Format, character set and reply-to queue come from the transport's
        // properties, so they are the same for every destination of one transport.
        mQMessage.correlationId = props.correlationIdentifier;
        mQMessage.messageId = props.messageIdentifier;
        mQMessage.expiry = props.expiryTime;
        mQMessage.format = transport.props.format;
        mQMessage.report = props.reportOptions;
        mQMessage.messageType = props.messageType;
        mQMessage.persistence = props.persistence;
        mQMessage.priority = props.priority;
        mQMessage.characterSet = transport.props.characterSet;
        mQMessage.replyToQueueManagerName = transport.getReplyToQueueManagerName();
        mQMessage.replyToQueueName = transport.props.replyToQueueName;
        try
        {
            // The RFH header is written first so that it precedes the message text in the body.
            transport.writeRFH(mQMessage);
            s_logger.message("-> mQMessage.write(byte[])...");
            mQMessage.write(message.getText());
            s_logger.message("<- mQMessage.write(byte[]).");
        }
        catch(IOException ioException)
        {
            s_logger.message("IOException thrown in mQSDestination.send().");
            s_logger.errorException(ioException);
            throw new BusException(ioException);
        }
        s_logger.message("*> Creating new com.ibm.mq.MQPutMessageOptions...");
        MQPutMessageOptions mQPutMessageOptions = new MQPutMessageOptions();
        s_logger.message("<* Created new com.ibm.mq.MQPutMessageOptions.");
        // put under syncpoint with default context, fail if the queue manager is quiescing
        mQPutMessageOptions.options = MQPMO_SYNCPOINT | MQPMO_DEFAULT_CONTEXT | MQPMO_FAIL_IF_QUIESCING;
        try
        {
            s_logger.message("-> mQQueue.put()...");
            targetQueue.put(mQMessage, mQPutMessageOptions);
            s_logger.message("<- mQQueue.put().");
        }
        catch(MQException mQException)
        {
            s_logger.message("MQException thrown in mQSDestination.send(): put");
            s_logger.errorException(mQException);
            // A put failure whose completion code is 1 is only logged, and execution continues to
            // the commit. Any other code throws before the commit.
            if(mQException.completionCode != 1)
            {
                throw new BusException(mQException);
            }
        }
        try
        {
            s_logger.message("-> mQQueueManager.commit()...");
            // Commit completes the syncpoint put. If it fails, the failure is wrapped as
            // BusException.
            transport.getOutputQueueManager().commit();
            s_logger.message("<- mQQueueManager.commit().");
        }
        catch(MQException mQException)
        {
            s_logger.message("MQException thrown in mQSDestination.send(): commit");
            s_logger.errorException(mQException);
            throw new BusException(mQException);
        }
        s_logger.flowExit("send(Message)");
    }

    static 
    {
        s_logger = LoggerFactory.createLogger("com.garrarix.tech.b3.mqs", "MQSDestination");
    }
}
