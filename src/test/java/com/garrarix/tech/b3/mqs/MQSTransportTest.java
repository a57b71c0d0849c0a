/*
 * Starts a transport whose listener records each received text in a blocking queue and refuses
 * texts that begin with "refused" the first time only. The tests check delivery in send order, the
 * dead-lettering and exception report of a message without an RFH header, redelivery after a
 * refusal, and that nothing is read between stop and start.
 */
package com.garrarix.tech.b3.mqs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.eibus.connection.Message;
import com.eibus.connection.NotHandledException;
import com.eibus.services.directory.URI;
import com.ibm.mq.MQMessage;

class MQSTransportTest
{
    /**
     * Filled on the reader's thread and drained on the test thread, so it must be a thread-safe
     * queue.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    private MQSTransport receiving(String uri) throws Exception
    {
        MQSTransport transport = new MQSTransport(new URI(uri));
        transport.setBusListener(message -> {
            String text = new String(message.getText(), StandardCharsets.UTF_8);
            received.add(text);
            // add returns true only the first time a text is seen, so each refused text throws
            // once and is accepted when delivered again.
            if (text.startsWith("refused") && refused.add(text))
            {
                throw new NotHandledException(text);
            }
        });
        transport.start();
        return transport;
    }

    private static void send(MQSTransport transport, String uri, String text) throws Exception
    {
        new MQSDestination(transport, new URI(uri)).send(new Message(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String next() throws InterruptedException
    {
        // Gives null after five seconds, so a lost message fails the assertEquals instead of
        // hanging the test.
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void handsEachRequestsTextToTheListener() throws Exception
    {
        MQSTransport transport = receiving("mqs://QMRECV/IN");
        send(transport, "mqs://QMRECV/IN", "hello");
        send(transport, "mqs://QMRECV/IN", "world");
        assertEquals("hello", next());
        assertEquals("world", next());
        transport.close();
    }

    @Test
    void deadLettersAMessageWithoutRfhHeaderAndReportsIt() throws Exception
    {
        MQSTransport transport = receiving("mqs://QMDLQ/IN");
        MQMessage plain = new MQMessage();
        // This report value has the MQRO_EXCEPTION bit 0x01000000 set, so getRequest also sends a
        // report, and the extra bits make that report carry 100 bytes of the data.
        plain.report = 0x03000000;
        plain.replyToQueueName = "REPLY";
        plain.format = "MQSTR   ";
        // 150 bytes is at least the 32 that getRequest needs to read a struc id. Its first four
        // bytes, "xxxx", are not "RFH ", so the message is dead-lettered.
        byte[] data = "x".repeat(150).getBytes(StandardCharsets.US_ASCII);
        plain.write(data);
        Queues.put("QMDLQ", "IN", plain);
        // Waiting for "after" gives the reader time to handle the plain message put ahead of it
        // before the queues are inspected.
        send(transport, "mqs://QMDLQ/IN", "after");
        assertEquals("after", next());

        MQMessage deadLetter = Queues.take("QMDLQ", IMQSConstants.DEAD_LETTER_QUEUE_NAME);
        assertEquals("MQDEAD  ", deadLetter.format);
        String header = Queues.rest(deadLetter);
        assertEquals("DLH ", header.substring(0, 4));
        // Skips the 4-byte tag; the version and then the reason code follow.
        deadLetter.setDataOffset(4);
        assertEquals(1, deadLetter.readInt4());
        assertEquals(IMQSConstants.MQRC_FORMAT_ERROR, deadLetter.readInt4());
        // Bytes 12 to 108 hold two names blank-padded to 48 characters: the input queue and the
        // queue manager the message was read from.
        assertEquals(String.format("%-48s%-48s", "IN", "QMDLQ"), header.substring(12, 108));

        MQMessage report = Queues.take("QMDLQ", "REPLY");
        assertEquals(4, report.messageType);
        assertEquals(IMQSConstants.MQRC_FORMAT_ERROR, report.feedback);
        // The report is tied to the plain message by its message id, placed in the correlation id.
        assertArrayEquals(plain.messageId, report.correlationId);
        assertEquals("x".repeat(100), Queues.rest(report));
        // The plain message never reached the listener: only "after" was received, and next() has
        // already taken it.
        assertEquals(0, received.size());
        transport.close();
    }

    @Test
    void keepsReadingAfterARefusalAndAcrossStopAndStart() throws Exception
    {
        MQSTransport transport = receiving("mqs://QMRULES/IN");
        send(transport, "mqs://QMRULES/IN", "refused once");
        assertEquals("refused once", next());
        // The refusal must undo the get, so the same message is delivered a second time.
        assertEquals("refused once", next(), "backed out and read again");
        send(transport, "mqs://QMRULES/IN", "handled");
        assertEquals("handled", next());

        transport.stop();
        send(transport, "mqs://QMRULES/IN", "while stopped");
        // 700 ms is longer than the reader's 500 ms wait, so a reader that kept polling would have
        // had a pass to take the message; null shows stop held. The message stays queued for the
        // next start.
        assertNull(received.poll(700, TimeUnit.MILLISECONDS));
        transport.start();
        assertEquals("while stopped", next());
        transport.close();
    }
}
