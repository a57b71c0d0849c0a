/*
 * Builds a dead-letter message around a message that could not be delivered. The constructor
 * writes a fixed-layout header into this message's own body, then optionally a copy of the
 * original's data. The header holds the "DLH " tag, the constant 1, the reason, the intended queue
 * and queue manager names, and the original's encoding, character set, format, put application and
 * put time, with text fields space-padded to fixed widths. The original's read position is rewound
 * after its data is copied. Every write is bracketed by log messages, and any failure is logged
 * and rethrown as BusException.
 */
package com.garrarix.tech.b3.mqs;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.eibus.exception.BusException;
import com.ibm.mq.MQMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

class MQSDeadLetter extends MQMessage
{
    private static final ILogger s_logger;

    /**
     * reason is written unchanged into the header, and the two names record where the original was
     * headed. A null name, or a null format or put application name in the original, fails at
     * length() and surfaces as BusException.
     */
    public MQSDeadLetter(MQMessage original, String destinationQueueName, String destinationQueueManagerName, int reason)
        throws BusException
    {
        s_logger.flowEntry("MQSDeadLetter(MQMessage,String,String,int)");
        // Marks this message's body as starting with the header; the original's own format is
        // stored inside the header further down.
        format = "MQDEAD  ";
        try
        {
            s_logger.message("-> mQMessage.writeBytes(String)...");
            writeBytes("DLH ");
            s_logger.message("<- mQMessage.writeBytes(String).\n-> mQMessage.writeInt4()...");
            writeInt4(1);
            s_logger.message("<- mQMessage.writeInt4().\n-> mQMessage.writeInt4()...");
            writeInt4(reason);
            s_logger.message("<- mQMessage.writeInt4().\n-> mQMessage.writeBytes(String)...");
            writeBytes(destinationQueueName);
            s_logger.message("<- mQMessage.writeBytes(String).");
            // Pads the queue name to 48 characters, so a 10-character name is followed by 38
            // spaces. A name of 48 or more characters gets no padding.
            for(int pad = 48 - destinationQueueName.length(); pad > 0; pad--)
            {
                s_logger.message("-> mQMessage.write(char)...");
                this.write(' ');
                s_logger.message("<- mQMessage.write(char).");
            }

            s_logger.message("-> mQMessage.writeBytes(String)...");
            writeBytes(destinationQueueManagerName);
            s_logger.message("<- mQMessage.writeBytes(String).");
            for(int pad = 48 - destinationQueueManagerName.length(); pad > 0; pad--)
            {
                s_logger.message("-> mQMessage.write(char)...");
                this.write(' ');
                s_logger.message("<- mQMessage.write(char).");
            }

            s_logger.message("-> mQMessage.writeInt4()...");
            // Encoding, character set and format describe the copied data that may follow the
            // header, so they come from the original, not from this message.
            writeInt4(original.encoding);
            s_logger.message("<- mQMessage.writeInt4().\n-> mQMessage.writeInt4()...");
            writeInt4(original.characterSet);
            s_logger.message("<- mQMessage.writeInt4().\n-> mQMessage.writeBytes(String)...");
            writeBytes(original.format);
            s_logger.message("<- mQMessage.writeBytes(String).");
            // The format field is 8 characters wide, the same width as the "MQDEAD  " value set
            // above.
            for(int pad = 8 - original.format.length(); pad > 0; pad--)
            {
                s_logger.message("-> mQMessage.write(char)...");
                this.write(' ');
                s_logger.message("<- mQMessage.write(char).");
            }

            s_logger.message("-> mQMessage.writeInt4()...");
            writeInt4(original.putApplicationType);
            s_logger.message("<- mQMessage.writeInt4().\n-> mQMessage.writeBytes(String)...");
            writeBytes(original.putApplicationName);
            s_logger.message("<- mQMessage.writeBytes(String).");
            // The put application name field is 28 characters wide and is padded the same way.
            for(int pad = 28 - original.putApplicationName.length(); pad > 0; pad--)
            {
                s_logger.message("-> mQMessage.write(char)...");
                this.write(' ');
                s_logger.message("<- mQMessage.write(char).");
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String putDateTime;
            try
            {
                // If the original's put time can't be formatted, for example because it is unset,
                // the current time is written instead, so the field is still filled.
                putDateTime = dateFormat.format(original.putDateTime.getTime());
            }
            catch(Exception exception)
            {
                putDateTime = dateFormat.format(new Date());
            }
            s_logger.message("-> mQMessage.writeBytes(String)...");
            writeBytes(putDateTime.substring(0, 16)); // to hundredths of a second
            s_logger.message("<- mQMessage.writeBytes(String).");
            // Pads the timestamp toward 16 characters when the formatted text is shorter.
            for(int pad = 16 - putDateTime.length(); pad > 0; pad--)
            {
                s_logger.message("-> mQMessage.write(char)...");
                this.write(' ');
                s_logger.message("<- mQMessage.write(char).");
            }

            int copyLength = 0;
            s_logger.message("-> mQMessage.getDataLength()...");
            int dataLength = original.getDataLength();
            s_logger.message("<- mQMessage.getDataLength().");
            // Report options decide how much of the original data is kept: up to 100 bytes or all of it
            if((original.report & 0x3000000) == 0x3000000)
                copyLength = dataLength <= 100 ? dataLength : 100;
            // The wider mask contains every bit of the narrower one, so a report with it passes
            // both tests and this later assignment wins. With 250 bytes of data, the first test
            // gives 100 and this one gives 250. With neither set, copyLength stays 0 and nothing
            // is copied.
            if((original.report & 0x7000000) == 0x7000000)
                copyLength = dataLength;
            if(copyLength > 0)
            {
                byte data[] = new byte[copyLength];
                s_logger.message("-> mQMessage.readFully()...");
                // readFully moves the original's read position, so setDataOffset(0) rewinds it for
                // later readers of the original.
                original.readFully(data, 0, copyLength);
                s_logger.message("<- mQMessage.readFully().\n-> mQMessage.setDataOffset()...");
                original.setDataOffset(0);
                s_logger.message("<- mQMessage.setDataOffset().\n-> mQMessage.write(byte[])...");
                write(data);
                s_logger.message("<- mQMessage.write(byte[]).");
            }
        }
        catch(Exception exception)
        {
            // I/O errors from the writes and the read, and any other exception, are logged and
            // then wrapped, so callers only ever see BusException.
            s_logger.errorException(exception);
            throw new BusException(exception);
        }
        s_logger.flowExit("MQSDeadLetter(MQMessage,String,String,int)");
    }

    static 
    {
        // One logger is created at class load and shared by all instances.
        s_logger = LoggerFactory.createLogger("com.garrarix.tech.b3.mqs", "MQSDeadLetter");
    }
}
