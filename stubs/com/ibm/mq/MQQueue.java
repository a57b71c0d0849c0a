/*
 * Stand-in for the IBM MQ client's MQQueue, part of the small in-memory MQ stand-in in stubs/
 * (see README): one opened queue, held in memory by MQQueueManager, reached through the
 * connection that opened it.
 */
package com.ibm.mq;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Random;

public class MQQueue
{
    private static final Random s_random = new Random();

    private final MQQueueManager connection;
    private final LinkedList<MQMessage> messages;

    MQQueue(MQQueueManager connection, LinkedList<MQMessage> messages)
    {
        this.connection = connection;
        this.messages = messages;
    }

    /**
     * Stores a copy of the message, filling in the put date and time, the put application name
     * and, when none is given, a new message id. A priority below -1 fails (reason 2050); one
     * above 9 is stored as 9 with a warning (reason 2049).
     */
    public void put(MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException
    {
        if (message.priority < -1)
        {
            throw new MQException(2, 2050, this);
        }
        message.putDateTime = new GregorianCalendar();
        message.putApplicationName = "java";
        if (Arrays.equals(message.messageId, new byte[24]))
        {
            s_random.nextBytes(message.messageId = new byte[24]);
        }
        MQMessage stored = new MQMessage();
        message.copyTo(stored);
        stored.priority = Math.min(message.priority, 9);
        connection.put(messages, stored, (putMessageOptions.options & 0x2) != 0);
        if (message.priority > 9)
        {
            throw new MQException(1, 2049, this);
        }
    }

    /**
     * Takes the oldest message into the given one. With the wait option it waits up to
     * waitInterval milliseconds for one; when none comes it fails with reason 2033. Under syncpoint
     * the connection keeps the message until its commit or backout.
     */
    public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException
    {
        long waitMillis = (getMessageOptions.options & 0x1) != 0 ? getMessageOptions.waitInterval : 0;
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (MQQueueManager.class)
        {
            while (messages.isEmpty())
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new MQException(2, 2033, this);
                }
                try
                {
                    MQQueueManager.class.wait(left);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    deadline = 0;
                }
            }
            MQMessage got = messages.removeFirst();
            got.copyTo(message);
            if ((getMessageOptions.options & 0x2) != 0)
            {
                connection.got(messages, got);
            }
        }
    }

    /**
     * An in-memory queue holds nothing to release.
     */
    public void close() throws MQException
    {
    }
}
