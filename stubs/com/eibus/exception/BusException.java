/*
 * Stand-in for the message bus's BusException, part of the stand-in for the bus in stubs/ (see
 * README).
 */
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
