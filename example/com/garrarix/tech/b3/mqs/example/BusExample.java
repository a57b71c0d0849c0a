/*
 * Plays the part of the message bus that loads the MQ transport, which is not part of this
 * project: a transport on queue manager QM1 reading queue EXAMPLE.QUEUE, a listener that prints
 * the text of each message it receives, and a destination on that same queue that sends each
 * command-line argument. When all have arrived it stops and closes the transport and exits.
 */
package com.garrarix.tech.b3.mqs.example;

import com.eibus.connection.Message;
import com.eibus.services.directory.URI;
import com.garrarix.tech.b3.mqs.MQSDestination;
import com.garrarix.tech.b3.mqs.MQSTransport;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public class BusExample
{
    public static void main(String[] args) throws Exception
    {
        URI uri = new URI("mqs://QM1/EXAMPLE.QUEUE");
        CountDownLatch arrived = new CountDownLatch(args.length);
        MQSTransport transport = new MQSTransport(uri);
        transport.setBusListener(message -> {
            System.out.println("received: " + new String(message.getText(), StandardCharsets.UTF_8));
            arrived.countDown();
        });
        transport.start();
        MQSDestination destination = new MQSDestination(transport, uri);
        for (String text : args)
        {
            destination.send(new Message(text.getBytes(StandardCharsets.UTF_8)));
            System.out.println("sent: " + text);
        }
        arrived.await();
        transport.stop();
        transport.close();
        // The reader's HandlerLoop thread is not a daemon and outlives close().
        System.exit(0);
    }
}
