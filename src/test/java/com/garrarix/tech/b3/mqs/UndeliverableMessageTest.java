/*
 * Builds the exception report and the dead letter straight from a 250-byte original. The tests
 * check the ids each takes from the report options, how much of the data each copies, and that
 * building them leaves the original's readable length at 250.
 */
package com.garrarix.tech.b3.mqs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.ibm.mq.MQMessage;

class UndeliverableMessageTest
{
    /** The dead-letter header: tag, version, reason, two names, three fields, application, time. */
    private static final int DLH_LENGTH = 4 + 4 + 4 + 48 + 48 + 4 + 4 + 8 + 4 + 28 + 16;

    private static MQMessage original(int report) throws Exception
    {
        MQMessage message = new MQMessage();
        message.report = report;
        message.messageId = "message id".getBytes();
        message.correlationId = "correlation id".getBytes();
        message.putDateTime = new GregorianCalendar(2010, 0, 5, 11, 49, 16);
        message.putDateTime.set(Calendar.MILLISECOND, 519);
        message.write(new byte[250]);
        // Rewinds after the write so the constructors read the data from its start.
        message.setDataOffset(0);
        return message;
    }

    private static int length(MQMessage message) throws Exception
    {
        // Rewinds first, so getDataLength gives the whole length rather than what is left after
        // reading.
        message.setDataOffset(0);
        return message.getDataLength();
    }

    @Test
    void theReportsIdsFollowTheOriginalsReportOptions() throws Exception
    {
        // With report 0 the report gets a new message id, equal to a fresh MQMessage's default,
        // and takes the original's message id as its correlation id.
        MQSExceptionReportMessage plain = new MQSExceptionReportMessage(original(0), 2110);
        assertArrayEquals(new MQMessage().messageId, plain.messageId);
        assertArrayEquals("message id".getBytes(), plain.correlationId);

        // With bits 0x80 and 0x40 set, both ids are passed through unchanged.
        MQSExceptionReportMessage passed = new MQSExceptionReportMessage(original(0x80 | 0x40), 2110);
        assertArrayEquals("message id".getBytes(), passed.messageId);
        assertArrayEquals("correlation id".getBytes(), passed.correlationId);
    }

    @Test
    void bothCopyNoneAHundredBytesOrAllOfTheOriginalsData() throws Exception
    {
        // Pairs of report value and bytes copied: exception only copies none, 0x03000000 copies
        // 100, 0x07000000 copies all 250. The dead letter is the 172-byte header plus the same
        // number of bytes, for example 172 + 100 = 272.
        int[][] reportAndCopied = {{0x01000000, 0}, {0x03000000, 100}, {0x07000000, 250}};
        for (int[] each : reportAndCopied)
        {
            MQMessage original = original(each[0]);
            assertEquals(each[1], length(new MQSExceptionReportMessage(original, 2110)));
            // The original must still show 250 bytes, so the constructors have to leave its
            // position at 0.
            assertEquals(250, original.getDataLength());
            assertEquals(DLH_LENGTH + each[1], length(new MQSDeadLetter(original, "IN", "QM", 2110)));
            assertEquals(250, original.getDataLength());
        }
    }
}
