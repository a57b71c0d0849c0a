package com.eibus.exception;

/**
 * A failure reported to the message bus.
 */
public class BusException extends Exception
{
    public BusException(String message)
    {
        super(message);
    }

    public BusException(Throwable cause)
    {
        super(cause);
    }
}
