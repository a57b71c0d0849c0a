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

    public MQSExceptionReportMessage(MQMessage mQMessage, int feedbackCode)
        throws BusException
    {
        this();
        feedback = feedbackCode;
        encoding = mQMessage.encoding;
        characterSet = mQMessage.characterSet;
        format = mQMessage.format;
        priority = mQMessage.priority;
        persistence = mQMessage.persistence;
        // The original's message id is reused only when this report bit is set; otherwise
        // messageId keeps the value it already had.
        if((mQMessage.report & 0x80) == 0x80)
        {
            messageId = mQMessage.messageId;
        }
        // The correlation id becomes the original's correlation id when this bit is set, and
        // otherwise the original's message id.
        if((mQMessage.report & 0x40) == 0x40)
        {
            correlationId = mQMessage.correlationId;
        } else
        {
            correlationId = mQMessage.messageId;
        }
        try
        {
            int copyLength = 0;
            // Report options decide how much of the original data is kept: up to 100 bytes or all of it
            if((mQMessage.report & 0x3000000) == 0x3000000)
            {
                copyLength = mQMessage.getDataLength() > 100 ? 100 : mQMessage.getDataLength();
            }
            // Same rule as the data copy in the dead-letter message: the wider mask wins. For
            // example, 250 bytes of data give 100 under the first mask and 250 under this one.
            if((mQMessage.report & 0x7000000) == 0x7000000)
            {
                copyLength = mQMessage.getDataLength();
            }
            if(copyLength > 0)
            {
                byte data[] = new byte[copyLength];
                mQMessage.readFully(data, 0, copyLength);
                mQMessage.setDataOffset(0);
                write(data);
            }
        }
        catch(IOException ioexception)
        {
            // An IOException from reading the original or writing this report is rethrown as
            // BusException without being logged.
            throw new BusException(ioexception);
        }
    }
}
