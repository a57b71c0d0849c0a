/*
 * Receives requests from MQSeries and passes them to a bus listener on a background loop. A
 * HandlerLoop repeatedly calls the inner Handler, which asks the transport for one request, copies
 * its whole body into a bus Message, hands it to the listener and then commits on the transport's
 * input queue manager. start and stop control the loop, and setBusListener supplies the receiver
 * that the handler reads on every pass. Failures inside one pass are logged and not rethrown.
 */
package com.garrarix.tech.b3.mqs;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.garrarix.tech.StateException;
import com.garrarix.tech.threadutil.HandlerLoop;
import com.garrarix.tech.threadutil.IHandlerRoutine;
import com.eibus.connection.BusListener;
import com.eibus.connection.Message;
import com.eibus.connection.NotHandledException;
import com.eibus.exception.BusException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

class MessageReader
{
    private class Handler
        implements IHandlerRoutine
    {

        /**
         * Handles one pass. When getRequest returns false, nothing is read or committed.
         */
        public void handleNextItem(HandlerLoop handlerloop)
        {
            s_innerLogger.flowEntry("handleNextItem(HandlerLoop");
            s_innerLogger.message("handleNextItem() on " + handlerloop + " ...");
            try
            {
                s_innerLogger.message("*> Creating new com.ibm.mq.MQMessage ...");
                MQMessage mQMessage = new MQMessage();
                s_innerLogger.message("<* Created new com.ibm.mq.MQMessage.");
                if(transport.getRequest(mQMessage))
                {
                    s_innerLogger.message("-> mQMessage.getDataLength()...");
                    // The buffer is sized from the data length so readFully fills it with the
                    // complete body. clearMessage then discards the MQ copy before the listener
                    // runs.
                    byte data[] = new byte[mQMessage.getDataLength()];
                    s_innerLogger.message("<- mQMessage.getDatalength().\n-> mQMessage.readFully()...");
                    mQMessage.readFully(data);
                    s_innerLogger.message("<- mQMessage.readFully().\n-> mQMessage.clearMessage()...");
                    mQMessage.clearMessage();
                    s_innerLogger.message("<- mQMessage.clearMessage().");
                    Message message = new Message(data);
                    s_innerLogger.flowMessage("Passing message to " + busListener + " in " + handlerloop + "...");
                    busListener.onReceive(message);
                    s_innerLogger.flowMessage("Message processed successfully in " + busListener + ".");
                    s_innerLogger.message("-> mQQueueManager.commit()...");
                    // The commit comes after onReceive, so if the listener throws
                    // NotHandledException or BusException, the request is backed out instead.
                    transport.getInputQueueManager().commit();
                    s_innerLogger.message("<- mQQueueManager.commit().");
                }
            }
            catch(MQException mQException)
            {
                s_innerLogger.message("MQSeries exception in " + handlerloop + ".");
                s_innerLogger.errorException(mQException);
            }
            catch(NotHandledException notHandledException)
            {
                s_innerLogger.message("Application backout in " + handlerloop + ".");
                s_innerLogger.errorException(notHandledException);
                backout(handlerloop);
            }
            catch(BusException busException)
            {
                s_innerLogger.message("BusException in " + handlerloop + ".");
                s_innerLogger.errorException(busException);
                backout(handlerloop);
            }
            catch(IOException ioException)
            {
                s_innerLogger.message("IOException in " + handlerloop + ".");
                s_innerLogger.errorException(ioException);
            }
            s_innerLogger.flowExit("handleNextItem(HandlerLoop");
        }

        /**
         * Returns the pending request to the input queue, so that the next commit does not take it.
         */
        private void backout(HandlerLoop handlerloop)
        {
            try
            {
                s_innerLogger.message("-> mQQueueManager.backout()...");
                transport.getInputQueueManager().backout();
                s_innerLogger.message("<- mQQueueManager.backout().");
            }
            catch(MQException mQException)
            {
                s_innerLogger.message("MQSeries exception in " + handlerloop + ".");
                s_innerLogger.errorException(mQException);
            }
        }

    }


    private static final ILogger s_logger;
    private static final ILogger s_innerLogger;
    private MQSTransport transport;
    /**
     * Null until setBusListener is called, and handleNextItem uses it without a check, so the
     * listener must be set before start.
     */
    private BusListener busListener = null;
    /**
     * Built with the inner Handler, which reads this reader's transport and busListener fields on
     * each pass.
     */
    private final HandlerLoop handlerLoop = new HandlerLoop(new Handler());

    MessageReader(MQSTransport transport)
    {
        s_logger.flowEntry("MessageReader(MQSTransport)");
        s_logger.message("Creating new MessageReader " + this);
        this.transport = transport;
        s_logger.flowExit("MessageReader(MQSTransport)");
    }

    void setBusListener(BusListener busListener)
    {
        s_logger.flowEntry("setBusListener(BusListener)");
        s_logger.message("messageReader.setBusListener() called on " + this);
        this.busListener = busListener;
        s_logger.flowExit("setBusListener(BusListener)");
    }

    void start()
        throws BusException
    {
        s_logger.flowEntry("start()");
        s_logger.message("messageReader.start() called on " + this);
        // A false return means the loop would not start in its current state, and that state is
        // included in the exception text.
        if(!handlerLoop.start())
        {
            throw new BusException(handlerLoop + " in state " + handlerLoop.getStateString() + " will not start.");
        } else
        {
            s_logger.flowExit("start()");
            return;
        }
    }

    void stop()
        throws BusException
    {
        s_logger.flowEntry("stop()");
        s_logger.message("messageReader.stop() called on " + this);
        // Suspend and the state checks run while holding the loop's monitor, so concurrent stop
        // calls are serialized.
        synchronized(handlerLoop)
        {
            try
            {
                handlerLoop.suspend();
            }
            catch(InterruptedException interruptedException)
            {
                s_logger.message("InterruptedException in stop() on " + this + ".");
                s_logger.errorException(interruptedException);
                // An interrupted suspend is tolerated only when the loop is already suspended.
                if(handlerLoop.getState() != HandlerLoop.HL_SUSPENDED)
                {
                    throw new BusException(handlerLoop + " suspend() failed due to InterruptedException.");
                }
            }
            catch(StateException stateException)
            {
                s_logger.message("StateException in stop() on " + this + ".");
                s_logger.errorException(stateException);
                int state = handlerLoop.getState();
                // A StateException is tolerated when the loop is suspended or stopped; in any other
                // state stop fails.
                if(state != HandlerLoop.HL_SUSPENDED && state != HandlerLoop.HL_STOPPED)
                {
                    throw new BusException(stateException);
                }
            }
        }
        s_logger.flowExit("stop()");
    }

    static 
    {
        s_logger = LoggerFactory.createLogger("com.garrarix.tech.b3.mqs", "MessageReader");
        // Messages from handler passes go to a separate logger category from the reader's own.
        s_innerLogger = LoggerFactory.createLogger("com.garrarix.tech.b3.mqs.MessageReader", "IHandlerRoutine");
    }
}
