/*
 * Stand-in for the IBM MQ client's MQException, part of the small in-memory MQ stand-in in
 * stubs/ (see README): a failed (2) or warning (1) completion code with MQ's reason code.
 */
package com.ibm.mq;

public class MQException extends Exception
{
    public int completionCode;
    public int reasonCode;

    public MQException(int completionCode, int reasonCode, Object source)
    {
        super("MQ call by " + source + " ended with completion code " + completionCode + ", reason " + reasonCode);
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }
}
