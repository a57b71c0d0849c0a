/*
 * Stand-in for the message bus's NotHandledException, part of the stand-in for the bus in stubs/
 * (see README).
 */
package com.eibus.connection;

import com.eibus.exception.BusException;

/**
 * Thrown by a listener that did not handle the message it was given.
 */
public class NotHandledException extends BusException
{
    public NotHandledException(String message)
    {
        super(message);
    }
}
