/*
 * Stand-in for the message bus's BusListener, part of the stand-in for the bus in stubs/ (see
 * README).
 */
package com.eibus.connection;

import com.eibus.exception.BusException;

/**
 * Receives the messages that a transport takes in for the bus.
 */
public interface BusListener
{
    void onReceive(Message message) throws BusException;
}
