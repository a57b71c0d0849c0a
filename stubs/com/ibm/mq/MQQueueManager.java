/*
 * Stand-in for the IBM MQ client's MQQueueManager, part of the small in-memory MQ stand-in in
 * stubs/ (see README). The queue managers and their queues live in this JVM, held by name, so
 * that two connections to one name see the same queues; a queue is made on first access. Each
 * instance is one connection: what it puts under syncpoint becomes visible at its commit(), and
 * what it gets under syncpoint is gone for good only then; its backout() drops the puts and
 * returns the gets to the front of their queues.
 * Every queue shares one monitor, the class, on which gets wait for messages.
 */
package com.ibm.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MQQueueManager
{
    private static final Map<String, Map<String, LinkedList<MQMessage>>> s_queueManagers = new HashMap<>();

    private final String name;
    private final List<Runnable> uncommittedPuts = new ArrayList<>();
    private final List<Runnable> uncommittedGets = new ArrayList<>();

    public MQQueueManager(String queueManagerName) throws MQException
    {
        name = queueManagerName;
    }

    /**
     * Opens a queue of this queue manager, or of the one named when queueManagerName is not empty.
     */
    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                               String dynamicQueueName, String alternateUserId) throws MQException
    {
        String owner = queueManagerName == null || queueManagerName.isEmpty() ? name : queueManagerName;
        synchronized (MQQueueManager.class)
        {
            return new MQQueue(this, s_queueManagers.computeIfAbsent(owner, n -> new HashMap<>())
                                                    .computeIfAbsent(queueName, n -> new LinkedList<>()));
        }
    }

    public void commit() throws MQException
    {
        synchronized (MQQueueManager.class)
        {
            uncommittedPuts.forEach(Runnable::run);
            uncommittedPuts.clear();
            uncommittedGets.clear();
            MQQueueManager.class.notifyAll();
        }
    }

    public void backout() throws MQException
    {
        synchronized (MQQueueManager.class)
        {
            uncommittedGets.forEach(Runnable::run);
            uncommittedGets.clear();
            uncommittedPuts.clear();
            MQQueueManager.class.notifyAll();
        }
    }

    /**
     * An in-memory connection holds nothing to release.
     */
    public void disconnect() throws MQException
    {
    }

    /**
     * Called holding the class monitor; the newest get is undone first.
     */
    void got(LinkedList<MQMessage> messages, MQMessage message)
    {
        uncommittedGets.add(0, () -> messages.addFirst(message));
    }

    void put(LinkedList<MQMessage> messages, MQMessage message, boolean underSyncpoint)
    {
        synchronized (MQQueueManager.class)
        {
            if (underSyncpoint)
            {
                uncommittedPuts.add(() -> messages.add(message));
            }
            else
            {
                messages.add(message);
                MQQueueManager.class.notifyAll();
            }
        }
    }
}
