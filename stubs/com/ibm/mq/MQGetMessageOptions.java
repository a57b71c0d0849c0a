/*
 * Stand-in for the IBM MQ client's MQGetMessageOptions, part of the small in-memory MQ stand-in
 * in stubs/ (see README). Of the options, the stand-in acts on wait (0x1), for waitInterval
 * milliseconds, and on syncpoint (0x2).
 */
package com.ibm.mq;

public class MQGetMessageOptions
{
    public int options = 0;
    public int waitInterval = 0;
}
