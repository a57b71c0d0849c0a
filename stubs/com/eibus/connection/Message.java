/*
 * Stand-in for the message bus's Message, part of the stand-in for the bus in stubs/ (see README).
 */
package com.eibus.connection;

/**
 * A bus message: the bytes of its text.
 */
public class Message
{
    private final byte[] text;

    public Message(byte[] text)
    {
        this.text = text;
    }

    public byte[] getText()
    {
        return text;
    }
}
