/*
 * Builds a report message that answers a received MQ message. The default constructor sets fixed
 * report, type and expiry values. The second constructor adds a feedback code, copies the
 * original's encoding, character set, format, priority and persistence, chooses ids according to
 * the original's report options, and may append the original's data, rewinding the original
 * afterwards.
 */
package com.garrarix.tech.b3.mqs;

import com.eibus.exception.BusException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

class MQSExceptionReportMessage extends MQMessage
{
    private static final String COPYRIGHT = "Copyright (c) 1999 Example Vendor Ltd., Example Partner Inc.";

    public MQSExceptionReportMessage()
    {
        report = 0;
        messageType = 4;
        expiry = -1;
    }

    public MQSExceptionReportMessage(MQMessage original, int feedbackCode)
        throws BusException
    {
        this();
        feedback = feedbackCode;
        encoding = original.encoding;
        characterSet = original.characterSet;
        format = original.format;
        priority = original.priority;
        persistence = original.persistence;
        // The original's message id is reused only when this report bit is set; otherwise
        // messageId keeps the value it already had.
        if((original.report & 0x80) == 0x80)
        {
            messageId = original.messageId;
        }
        // The correlation id becomes the original's correlation id when this bit is set, and
        // otherwise the original's message id.
        if((original.report & 0x40) == 0x40)
        {
            correlationId = original.correlationId;
        } else
        {
            correlationId = original.messageId;
        }
        try
        {
            int copyLength = 0;
            // Report options decide how much of the original data is kept: up to 100 bytes or all of it
            if((original.report & 0x3000000) == 0x3000000)
            {
                copyLength = original.getDataLength() > 100 ? 100 : original.getDataLength();
            }
            // Same rule as the data copy in the dead-letter message: the wider mask wins. For
            // example, 250 bytes of data give 100 under the first mask and 250 under this one.
            if((original.report & 0x7000000) == 0x7000000)
            {
                copyLength = original.getDataLength();
            }
            if(copyLength > 0)
            {
                byte data[] = new byte[copyLength];
                original.readFully(data, 0, copyLength);
                original.setDataOffset(0);
                write(data);
            }
        }
        catch(IOException ioException)
        {
            // An IOException from reading the original or writing this report is rethrown as
            // BusException without being logged.
            throw new BusException(ioException);
        }
    }
}
