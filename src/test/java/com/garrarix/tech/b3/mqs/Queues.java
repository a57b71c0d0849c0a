/*
 * Acts as another MQ application would against the same queue managers, opening a new connection
 * and queue on every call.
 */
package com.garrarix.tech.b3.mqs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

/**
 * Puts and gets on the in-memory queue managers, as another MQ application would.
 */
final class Queues
{
    static MQMessage take(String queueManagerName, String queueName) throws MQException
    {
        MQGetMessageOptions options = new MQGetMessageOptions();
        // Waits without syncpoint, so the get removes the message at once. It allows up to five
        // seconds for a message that the transport has not yet committed, and throws MQException
        // when none arrives.
        options.options = IMQSConstants.MQGMO_WAIT;
        options.waitInterval = 5000;
        MQMessage message = new MQMessage();
        new MQQueueManager(queueManagerName).accessQueue(queueName, IMQSConstants.MQOO_INPUT_AS_Q_DEF, "", "", "").get(message, options);
        return message;
    }

    static void assertEmpty(String queueManagerName, String queueName)
    {
        // Default get options do not wait, so an empty queue fails at once with reason 2033.
        MQException none = assertThrows(MQException.class, () -> {
            new MQQueueManager(queueManagerName).accessQueue(queueName, IMQSConstants.MQOO_INPUT_AS_Q_DEF, "", "", "").get(new MQMessage(), new MQGetMessageOptions());
        });
        assertEquals(IMQSConstants.MQRC_NO_MSG_AVAILABLE, none.reasonCode);
    }

    static void put(String queueManagerName, String queueName, MQMessage message) throws MQException
    {
        new MQQueueManager(queueManagerName).accessQueue(queueName, IMQSConstants.MQOO_OUTPUT, "", "", "").put(message, new MQPutMessageOptions());
    }

    static String rest(MQMessage message) throws Exception
    {
        // getDataLength counts only the bytes after the current position, so rest returns the data
        // from wherever the caller left it. ISO-8859-1 maps each byte to one character, so string
        // offsets equal byte offsets.
        byte[] data = new byte[message.getDataLength()];
        message.readFully(data);
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
