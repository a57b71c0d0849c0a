/*
 * Stand-in for the IBM MQ client's MQPutMessageOptions, part of the small in-memory MQ stand-in
 * in stubs/ (see README). Of the options, the stand-in acts on syncpoint (0x2).
 */
package com.ibm.mq;

public class MQPutMessageOptions
{
    public int options = 0;
}
