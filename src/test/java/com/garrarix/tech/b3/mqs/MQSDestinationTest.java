/*
 * Sends through MQSDestination on a transport and reads the target queue back through Queues, as
 * another MQ application would. The checks cover the fields taken from the destination's URI and
 * from the transport, the 32-byte RFH header in front of each text, that a failed put throws and
 * leaves the queue empty, and that the destination can be closed before the transport disconnects.
 */
package com.garrarix.tech.b3.mqs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.eibus.connection.Message;
import com.eibus.exception.BusException;
import com.eibus.services.directory.URI;
import com.ibm.mq.MQMessage;

class MQSDestinationTest
{
    private static Message text(String text)
    {
        return new Message(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sendsEachMessageWithTheRfhHeaderAndCommitsIt() throws Exception
    {
        // The reply-to queue comes from the transport's URI, while priority, expiry and
        // persistence come from the destination's, so each message shows both sources at once.
        MQSTransport transport = new MQSTransport(new URI("mqs://QMSEND/IN?replyToQueueName=REPLY"));
        MQSDestination destination = new MQSDestination(transport, new URI("mqs://QMSEND/OUT?priority=5&expiryTime=600&persistence=1"));
        destination.send(text("hello"));
        destination.send(text("world"));

        for (String sent : new String[] {"hello", "world"})
        {
            MQMessage message = Queues.take("QMSEND", "OUT");
            assertEquals(5, message.priority);
            assertEquals(600, message.expiry);
            assertEquals(1, message.persistence);
            assertEquals(transport.props.format, message.format);
            assertEquals("REPLY", message.replyToQueueName);
            // The reply-to queue manager is the transport's own, because
            // getReplyToQueueManagerName returns the queue manager name.
            assertEquals("QMSEND", message.replyToQueueManagerName);
            byte[] strucId = new byte[4];
            message.readFully(strucId);
            assertEquals("RFH ", new String(strucId, StandardCharsets.US_ASCII));
            assertEquals(1, message.readInt4());
            assertEquals(32, message.readInt4());
            // The header is 4+4+4+4+4+8+4 = 32 bytes (struc id, version, length, encoding,
            // character set, format, flags), so offset 32 is where the sent text starts.
            message.setDataOffset(32);
            assertEquals(sent, Queues.rest(message));
        }
        // Exactly one message per send: nothing is duplicated and nothing is left behind.
        Queues.assertEmpty("QMSEND", "OUT");
        transport.close();
    }

    @Test
    void aFailedPutThrowsAndAWarningStillCommits() throws Exception
    {
        MQSTransport transport = new MQSTransport(new URI("mqs://QMFAIL/IN"));
        MQSDestination failing = new MQSDestination(transport, new URI("mqs://QMFAIL/OUT?priority=-5"));
        // A priority of -5 must make the put fail. An empty queue afterwards shows that no part of
        // it was committed.
        assertThrows(BusException.class, () -> failing.send(text("lost")));
        Queues.assertEmpty("QMFAIL", "OUT");

        // Priority 12 must not be treated as a failure: the send completes and its message arrives
        // committed on the same transport.
        new MQSDestination(transport, new URI("mqs://QMFAIL/OUT?priority=12")).send(text("kept"));
        MQMessage kept = Queues.take("QMFAIL", "OUT");
        kept.setDataOffset(32);
        assertEquals("kept", Queues.rest(kept));
        transport.close();
    }

    @Test
    void closesTheDestinationWhileConnectedThenTheTransport() throws Exception
    {
        MQSTransport transport = new MQSTransport(new URI("mqs://QMCLOSE/IN"));
        MQSDestination destination = new MQSDestination(transport, new URI("mqs://QMCLOSE/OUT"));
        // Calls finalize directly so the destination closes while the transport is still
        // connected. The transport's close then nulls both of its connections.
        destination.finalize();
        transport.close();
        assertNull(transport.getOutputQueueManager());
        assertNull(transport.getInputQueueManager());
    }
}
