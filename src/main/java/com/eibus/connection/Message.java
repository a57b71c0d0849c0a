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
