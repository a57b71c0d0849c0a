package com.garrarix.tech.b3.mqs;

import com.eibus.exception.BusException;
import com.eibus.services.directory.URI;
import com.ibm.mq.MQMessage;

import java.util.HexFormat;

/**
 * The MQ properties of one destination or transport, read from its URI, such as
 * <code>mqs://QM1/REQUEST.QUEUE?priority=5&amp;persistence=1</code>: the host names the queue
 * manager, the path the queue, and each other field is the query parameter of its own name, ids
 * in hex. A field left out takes MQ's default, the value that a new MQMessage holds.
 */
class MQSProperties
{
    String tentativeTargetQMName;
    String targetQueueName;
    byte[] messageIdentifier;
    byte[] correlationIdentifier;
    int expiryTime;
    int reportOptions;
    int messageType;
    int persistence;
    int priority;
    String format;
    int characterSet;
    String replyToQueueName;

    static MQSProperties getProperties(URI uri)
        throws BusException
    {
        MQMessage defaults = new MQMessage();
        MQSProperties props = new MQSProperties();
        try
        {
            props.tentativeTargetQMName = uri.getHost() == null ? "" : uri.getHost();
            props.targetQueueName = uri.getPath();
            props.messageIdentifier = ids(uri, "messageIdentifier", defaults.messageId);
            props.correlationIdentifier = ids(uri, "correlationIdentifier", defaults.correlationId);
            props.expiryTime = number(uri, "expiryTime", defaults.expiry);
            props.reportOptions = number(uri, "reportOptions", defaults.report);
            props.messageType = number(uri, "messageType", defaults.messageType);
            props.persistence = number(uri, "persistence", defaults.persistence);
            props.priority = number(uri, "priority", defaults.priority);
            props.format = text(uri, "format", defaults.format);
            props.characterSet = number(uri, "characterSet", defaults.characterSet);
            props.replyToQueueName = text(uri, "replyToQueueName", defaults.replyToQueueName);
        }
        catch(IllegalArgumentException illegalArgumentException)
        {
            throw new BusException(illegalArgumentException);
        }
        return props;
    }

    private static String text(URI uri, String name, String byDefault)
    {
        String value = uri.getParameter(name);
        return value == null ? byDefault : value;
    }

    private static int number(URI uri, String name, int byDefault)
    {
        String value = uri.getParameter(name);
        return value == null ? byDefault : Integer.parseInt(value);
    }

    private static byte[] ids(URI uri, String name, byte[] byDefault)
    {
        String value = uri.getParameter(name);
        return value == null ? byDefault : HexFormat.of().parseHex(value);
    }
}
