/*
 * The transport between the bus and MQSeries. Its URI names the queue manager and the input queue,
 * and its properties give the format, character set and reply-to queue of all it sends. It holds
 * two connections to that queue manager: MQSDestination puts and commits on the output one,
 * MessageReader gets and commits on the input one, so that their commits stay apart. getRequest
 * takes the next request from the input queue for the reader; a message that is not a request,
 * one without the RFH header that writeRFH puts ahead of every text, goes to the dead-letter
 * queue, answered with an exception report when its report options ask for one.
 */
package com.garrarix.tech.b3.mqs;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.eibus.connection.BusListener;
import com.eibus.exception.BusException;
import com.eibus.services.directory.URI;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MQSTransport
    implements IMQSConstants
{
    private static final ILogger s_logger;
    final MQSProperties props;
    private MQQueueManager outputQueueManager;
    private MQQueueManager inputQueueManager;
    private MQQueue inputQueue;
    private final MessageReader messageReader;

    public MQSTransport(URI uri)
        throws BusException, MQException
    {
        s_logger.flowEntry("MQSTransport(URI)");
        props = MQSProperties.getProperties(uri);
        s_logger.message("*> Connecting to " + props.tentativeTargetQMName + " for output and input...");
        outputQueueManager = new MQQueueManager(props.tentativeTargetQMName);
        inputQueueManager = new MQQueueManager(props.tentativeTargetQMName);
        s_logger.message("<* Connected.\n-> mQQueueManager.accessQueue()...");
        inputQueue = inputQueueManager.accessQueue(props.targetQueueName, MQOO_INPUT_AS_Q_DEF | MQOO_FAIL_IF_QUIESCING, "", "", "");
        s_logger.message("<- mQQueueManager.accessQueue().");
        messageReader = new MessageReader(this);
        s_logger.flowExit("MQSTransport(URI)");
    }

    /**
     * Null once the transport is closed.
     */
    MQQueueManager getOutputQueueManager()
    {
        return outputQueueManager;
    }

    MQQueueManager getInputQueueManager()
    {
        return inputQueueManager;
    }

    String getQueueManagerName()
    {
        return props.tentativeTargetQMName;
    }

    /**
     * Replies come back to the transport's own queue manager.
     */
    String getReplyToQueueManagerName()
    {
        return getQueueManagerName();
    }

    public void setBusListener(BusListener busListener)
    {
        messageReader.setBusListener(busListener);
    }

    public void start()
        throws BusException
    {
        messageReader.start();
    }

    public void stop()
        throws BusException
    {
        messageReader.stop();
    }

    /**
     * Writes an MQ rules-and-formatting header, version 1, that describes the text to follow.
     */
    void writeRFH(MQMessage mQMessage)
        throws IOException
    {
        mQMessage.writeBytes(MQRFH_STRUC_ID);
        mQMessage.writeInt4(MQRFH_VERSION_1);
        mQMessage.writeInt4(MQRFH_STRUC_LENGTH_FIXED);
        mQMessage.writeInt4(mQMessage.encoding);
        mQMessage.writeInt4(mQMessage.characterSet);
        mQMessage.writeBytes(MQFMT_STRING);
        mQMessage.writeInt4(MQRFH_NONE);
    }

    /**
     * Gets the next message from the input queue under syncpoint, waiting a short while for one.
     * A request is left positioned after its RFH header and gives true. Any other message is
     * dead-lettered and committed, and gives false, as does an empty queue.
     */
    boolean getRequest(MQMessage mQMessage)
        throws MQException, IOException, BusException
    {
        s_logger.flowEntry("getRequest(MQMessage)");
        MQGetMessageOptions mQGetMessageOptions = new MQGetMessageOptions();
        mQGetMessageOptions.options = MQGMO_SYNCPOINT | MQGMO_WAIT | MQGMO_FAIL_IF_QUIESCING;
        mQGetMessageOptions.waitInterval = REQUEST_WAIT_INTERVAL;
        try
        {
            inputQueue.get(mQMessage, mQGetMessageOptions);
        }
        catch(MQException mQException)
        {
            if(mQException.reasonCode != MQRC_NO_MSG_AVAILABLE)
            {
                throw mQException;
            }
            s_logger.flowExit("getRequest(MQMessage)1");
            return false;
        }
        if(mQMessage.getDataLength() >= MQRFH_STRUC_LENGTH_FIXED)
        {
            byte strucId[] = new byte[MQRFH_STRUC_ID.length()];
            mQMessage.readFully(strucId);
            if(MQRFH_STRUC_ID.equals(new String(strucId, StandardCharsets.US_ASCII)))
            {
                mQMessage.readInt4();
                // the header's length: the text starts right behind it
                mQMessage.setDataOffset(mQMessage.readInt4());
                s_logger.flowExit("getRequest(MQMessage)2");
                return true;
            }
        }
        mQMessage.setDataOffset(0);
        s_logger.message("Message without RFH header on " + props.targetQueueName + ": dead-lettered.");
        put(inputQueueManager.accessQueue(DEAD_LETTER_QUEUE_NAME, MQOO_OUTPUT | MQOO_FAIL_IF_QUIESCING, "", "", ""),
            new MQSDeadLetter(mQMessage, props.targetQueueName, getQueueManagerName(), MQRC_FORMAT_ERROR));
        if((mQMessage.report & MQRO_EXCEPTION) != 0)
        {
            put(inputQueueManager.accessQueue(mQMessage.replyToQueueName, MQOO_OUTPUT | MQOO_FAIL_IF_QUIESCING, mQMessage.replyToQueueManagerName, "", ""),
                new MQSExceptionReportMessage(mQMessage, MQRC_FORMAT_ERROR));
        }
        inputQueueManager.commit();
        s_logger.flowExit("getRequest(MQMessage)3");
        return false;
    }

    /**
     * Puts under syncpoint and closes the queue.
     */
    private static void put(MQQueue mQQueue, MQMessage mQMessage)
        throws MQException
    {
        MQPutMessageOptions mQPutMessageOptions = new MQPutMessageOptions();
        mQPutMessageOptions.options = MQPMO_SYNCPOINT | MQPMO_DEFAULT_CONTEXT | MQPMO_FAIL_IF_QUIESCING;
        try
        {
            mQQueue.put(mQMessage, mQPutMessageOptions);
        }
        finally
        {
            mQQueue.close();
        }
    }

    /**
     * Stops the reader, closes the input queue and disconnects both connections.
     */
    public void close()
        throws BusException
    {
        s_logger.flowEntry("close()");
        messageReader.stop();
        try
        {
            s_logger.message("-> mQQueue.close()...");
            inputQueue.close();
            inputQueue = null;
            s_logger.message("<- mQQueue.close().\n-> mQQueueManager.disconnect()...");
            outputQueueManager.disconnect();
            outputQueueManager = null;
            inputQueueManager.disconnect();
            inputQueueManager = null;
            s_logger.message("<- mQQueueManager.disconnect().");
        }
        catch(MQException mQException)
        {
            s_logger.message("MQException thrown in mQSTransport.close().");
            s_logger.errorException(mQException);
            throw new BusException(mQException);
        }
        s_logger.flowExit("close()");
    }

    static 
    {
        s_logger = LoggerFactory.createLogger("com.garrarix.tech.b3.mqs", "MQSTransport");
    }
}
