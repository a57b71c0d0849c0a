/*
 * Drives HandlerLoop through its states with a routine that counts its calls and sleeps for a set
 * time per call. A new loop stays suspended until start. suspend waits for the current call to
 * end, a timed suspend that runs out returns false and leaves the loop suspending, and stop is
 * final. destroy ends in stopped, and a routine that throws leaves the loop stopped for suspend
 * and stop.
 */
package com.garrarix.tech.threadutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.garrarix.tech.BadStateException;
import com.garrarix.tech.StateException;

class HandlerLoopTest
{
    private final AtomicInteger calls = new AtomicInteger();

    /**
     * The sleep sets how long each pass takes. Restoring the interrupt flag keeps an interrupt
     * visible to the loop.
     */
    private HandlerLoop counting(long millisPerCall)
    {
        return new HandlerLoop(handlerLoop -> {
            calls.incrementAndGet();
            try
            {
                Thread.sleep(millisPerCall);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        });
    }

    private void awaitCalls(int atLeast) throws InterruptedException
    {
        // Polls for up to 500 × 10 ms = 5 s before asserting.
        for (int i = 0; i < 500 && calls.get() < atLeast; i++)
        {
            Thread.sleep(10);
        }
        assertTrue(calls.get() >= atLeast, "calls: " + calls.get());
    }

    @Test
    void runsTheRoutineWhileStartedAndNotWhileSuspended() throws Exception
    {
        HandlerLoop loop = counting(1);
        // Without start, 50 ms go by with no call.
        Thread.sleep(50);
        assertEquals(HandlerLoop.HL_SUSPENDED, loop.getState());
        assertEquals(0, calls.get());

        assertTrue(loop.start());
        assertEquals("RUNNING", loop.getStateString());
        awaitCalls(3);

        loop.suspend();
        assertEquals(HandlerLoop.HL_SUSPENDED, loop.getState());
        // Once suspend returns, no call is running, so the count stays the same over the next 50
        // ms.
        int suspendedAt = calls.get();
        Thread.sleep(50);
        assertEquals(suspendedAt, calls.get());

        assertTrue(loop.start());
        awaitCalls(suspendedAt + 3);
        loop.stop();
    }

    @Test
    void timeoutsStopsAndDestroy() throws Exception
    {
        HandlerLoop slow = counting(400);
        slow.start();
        awaitCalls(1);
        // Each call sleeps 400 ms, so a 50 ms suspend runs out and returns false while the loop
        // stays suspending. It reaches suspended only when that call ends, so the test waits up to
        // 2 s for that.
        assertFalse(slow.suspend(50));
        assertEquals(HandlerLoop.HL_SUSPENDING, slow.getState());
        for (int i = 0; i < 200 && slow.getState() != HandlerLoop.HL_SUSPENDED; i++)
        {
            Thread.sleep(10);
        }
        assertEquals(HandlerLoop.HL_SUSPENDED, slow.getState());

        slow.stop();
        assertEquals(HandlerLoop.HL_STOPPED, slow.getState());
        // Stopped is final: start returns false and suspend throws BadStateException.
        assertFalse(slow.start());
        assertThrows(BadStateException.class, slow::suspend);

        HandlerLoop running = counting(1);
        running.start();
        // destroy on a running loop also ends in stopped.
        running.destroy();
        assertEquals(HandlerLoop.HL_STOPPED, running.getState());
    }

    @Test
    void aRoutineThatThrowsLeavesTheLoopStoppedForSuspendAndStop() throws Exception
    {
        CountDownLatch called = new CountDownLatch(1);
        HandlerLoop failing = new HandlerLoop(handlerLoop -> {
            called.countDown();
            throw new IllegalStateException("routine failed");
        });
        failing.start();
        called.await();
        // The preemptive five-second limit fails the test, rather than hanging it, if suspend or
        // stop waits on the dead worker. suspend must throw some StateException, and stop must
        // still return.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertThrows(StateException.class, failing::suspend);
            failing.stop();
        });
        assertEquals(HandlerLoop.HL_STOPPED, failing.getState());
    }
}
