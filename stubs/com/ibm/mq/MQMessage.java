/*
 * Stand-in for the IBM MQ client's MQMessage, part of the small in-memory MQ stand-in in stubs/
 * (see README): the descriptor fields this project uses, with the client's names, types and
 * defaults, and the message data as a byte buffer with one cursor for reading and writing.
 * Integers are written and read big-endian.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class MQMessage
{
    public int report = 0;
    public int messageType = 8;
    public int feedback = 0;
    public int expiry = -1;
    public int encoding = 273;
    public int characterSet = 0;
    public String format = "        ";
    public int priority = -1;
    public int persistence = 2;
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
    public String replyToQueueName = "";
    public String replyToQueueManagerName = "";
    public int putApplicationType = 0;
    public String putApplicationName = "";
    public GregorianCalendar putDateTime;

    private byte[] data = new byte[0];
    private int messageLength = 0;
    private int dataOffset = 0;

    public void write(int b) throws IOException
    {
        if (dataOffset == data.length)
        {
            data = Arrays.copyOf(data, Math.max(64, data.length * 2));
        }
        data[dataOffset++] = (byte) b;
        messageLength = Math.max(messageLength, dataOffset);
    }

    public void write(byte[] b) throws IOException
    {
        for (byte each : b)
        {
            write(each);
        }
    }

    /**
     * Writes the low byte of each character.
     */
    public void writeBytes(String s) throws IOException
    {
        for (char each : s.toCharArray())
        {
            write(each);
        }
    }

    public void writeInt4(int v) throws IOException
    {
        write(ByteBuffer.allocate(4).putInt(v).array());
    }

    public int readInt4() throws IOException
    {
        byte[] b = new byte[4];
        readFully(b);
        return ByteBuffer.wrap(b).getInt();
    }

    public void readFully(byte[] b) throws IOException
    {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException
    {
        if (len > getDataLength())
        {
            throw new EOFException();
        }
        System.arraycopy(data, dataOffset, b, off, len);
        dataOffset += len;
    }

    /**
     * The number of bytes left to read.
     */
    public int getDataLength() throws IOException
    {
        return messageLength - dataOffset;
    }

    public void setDataOffset(int offset) throws IOException
    {
        dataOffset = offset;
    }

    public void clearMessage() throws IOException
    {
        data = new byte[0];
        messageLength = 0;
        dataOffset = 0;
    }

    /**
     * Copies this message, descriptor and data, into another one, whose cursor goes to the start:
     * how a put stores a message and how a get hands it back.
     */
    void copyTo(MQMessage target)
    {
        target.report = report;
        target.messageType = messageType;
        target.feedback = feedback;
        target.expiry = expiry;
        target.encoding = encoding;
        target.characterSet = characterSet;
        target.format = format;
        target.priority = priority;
        target.persistence = persistence;
        target.messageId = messageId.clone();
        target.correlationId = correlationId.clone();
        target.replyToQueueName = replyToQueueName;
        target.replyToQueueManagerName = replyToQueueManagerName;
        target.putApplicationType = putApplicationType;
        target.putApplicationName = putApplicationName;
        target.putDateTime = putDateTime;
        target.data = Arrays.copyOf(data, messageLength);
        target.messageLength = messageLength;
        target.dataOffset = 0;
    }
}
