package com.garrarix.tech.b3.mqs;

/**
 * The MQ constants that the transport uses by name.
 */
interface IMQSConstants
{
    int MQOO_INPUT_AS_Q_DEF = 0x1;
    int MQOO_OUTPUT = 0x10;
    int MQOO_FAIL_IF_QUIESCING = 0x2000;

    int MQPMO_SYNCPOINT = 0x2;
    int MQPMO_DEFAULT_CONTEXT = 0x20;
    int MQPMO_FAIL_IF_QUIESCING = 0x2000;

    int MQGMO_WAIT = 0x1;
    int MQGMO_SYNCPOINT = 0x2;
    int MQGMO_FAIL_IF_QUIESCING = 0x2000;

    int MQRC_NO_MSG_AVAILABLE = 2033;
    int MQRC_FORMAT_ERROR = 2110;

    int MQRO_EXCEPTION = 0x01000000;

    String MQFMT_STRING = "MQSTR   ";

    /**
     * The rules-and-formatting header, version 1, with no name/value data.
     */
    String MQRFH_STRUC_ID = "RFH ";
    int MQRFH_VERSION_1 = 1;
    int MQRFH_STRUC_LENGTH_FIXED = 32;
    int MQRFH_NONE = 0;

    String DEAD_LETTER_QUEUE_NAME = "SYSTEM.DEAD.LETTER.QUEUE";

    /**
     * How long, in milliseconds, the transport waits for a request on one pass of its reader.
     */
    int REQUEST_WAIT_INTERVAL = 500;
}
