/*
 * Runs an IHandlerRoutine over and over on one dedicated thread, and lets other threads start,
 * suspend, stop or kill that thread through a small state machine. All shared state sits in the
 * int field state, guarded by the HandlerLoop monitor. Every transition goes through changeState,
 * which checks that the move is allowed and then calls notifyAll. The worker thread
 * (Implementation.run) reads state under the same monitor before each call to handleNextItem: it
 * completes a pending SUSPENDING by moving to SUSPENDED, waits while SUSPENDED, and leaves its
 * loop on STOPPING or STOPPED. suspend(int) and stop(int) set the intermediate state and then wait
 * on the monitor until the worker confirms it or the timeout passes.
 */
package com.garrarix.tech.threadutil;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.garrarix.tech.BadStateException;
import com.garrarix.tech.UnexpectedStateChangeException;

/**
 * This class helps building and managing (short) task driven threads.<br>
 * <br>
 * Tasks can be added to the HandlerLoop instance via an <code>IHandlerRoutine</code>.
 * Every time the HandlerRoutine gets called by the HandlerLoop instance it must
 * return and be ready to handle another item. If this is not the case, the
 * HandlerLoop instance will not be able to handle the next item and the thread
 * will block until the HandlerRoutine returns. This blocking will result in one of the
 * side-effects described in HandlerRoutine.handleNextItem.<br>
 * <br>
 * <code>HandlerLoop</code> cannot function without an <code>IHandlerRoutine</code>.<br>
 * <br>
 * Apart from the fact that the HandlerRoutine allows for the implementation of tasks the 
 * easy state handling in the HandlerLoop instances makes them easy to use.
 * You can easily start/stop the HandlerLoop instance, stop it definitively
 * or just suspend it.<br>
 * Suspending will cause the thread to "freeze" until a call to start() is
 * made.<br>
 * 
 * @see IHandlerRoutine
 * @see BadStateException
 * @see UnexpectedStateChangeException  
 */
public class HandlerLoop
{

	// /////////////////////////////////////////////////////////////////////////
	/// Loggers
	// /////////////////////////////////////////////////////////////////////////
	private static final ILogger s_logger = LoggerFactory.createLogger(
			"com.garrarix.tech.threadutil", "HandlerLoop");
	/**
	 * Used only by the worker thread's run method, while s_logger serves the public methods called
	 * by other threads.
	 */
	private static final ILogger s_innerLogger = LoggerFactory.createLogger(
			"com.garrarix.tech.threadutil.HandlerLoop", "Implementation");

	// /////////////////////////////////////////////////////////////////////////
	/// States 
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * State identifier saying this instance is suspended.
	 * The run method waits on the lock until the state changes.
	 */
	public static final int HL_SUSPENDED = 0;

	/**
	 * State identifier saying this instance is in the process of suspending.
	 * Gives the run method the chance to finish off any handling before it gets
	 * to wait on the lock
	 */
	public static final int HL_SUSPENDING = 1;

	/**
	 * State identifier saying this instance is running
	 */
	public static final int HL_RUNNING = 2;

	/**
	 * State identifier saying this instance is in the process of stopping.
	 * Gives the run method the chance to finish off any handling before it
	 * exits its loop
	 */
	public static final int HL_STOPPING = 3;

	/**
	 * State identifier saying this instance is stopped definitively.
	 * 
	 * This state cannot be backtracked to HL_RUNNING state!<br>
	 * If you want to start it again, you will need to create a new instance
	 */
	public static final int HL_STOPPED = 4;

	/**
	 * Array to make writing the state string easier.<br>
	 * Just define the state names in the correct order and your done!
	 */
	private static final String[] STATENAMES =
	{
			"SUSPENDED", "SUSPENDING", "RUNNING", "STOPPING", "STOPPED"
	};

	// /////////////////////////////////////////////////////////////////////////
	/// Fields 
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * In what state is the thread.
	 * 
	 * It is a field instead of a method because of side effects.<br>
	 * It can be that this HandlerLoop instance needs to be in a certain state
	 * for something else to work only if this monitorLoop remains in that state
	 * through the time of use of the thing which uses it. <br>
	 * <br>
	 * If it wasn't a field we could not assure ourselves that this HandlerLoop
	 * instance doesn't change state in the meantime.
	 * 
	 * @see HandlerLoop#HL_STOPPED
	 * @see HandlerLoop#HL_STOPPING
	 * @see HandlerLoop#HL_RUNNING
	 * @see HandlerLoop#HL_SUSPENDED
	 */
	private int state = HL_SUSPENDED;

	/**
	 * The actual handler to be called when the thread of this HandlerLoop
	 * instance is not 'wating'.
	 */
	private IHandlerRoutine routine;

	/**
	 * The runnable wrapped by an actual thread
	 */
	private Thread runner = new Thread(new Implementation(), this.toString());

	// /////////////////////////////////////////////////////////////////////////
	/// Methods 
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Getter for the current state
	 * 
	 * @return int The current state of this HandlerLoop instance. <br>
	 *         Can be one of the states defined by the HL_* identifiers.
	 */
	public synchronized int getState()
	{
		// Synchronized so that a thread other than the worker sees the latest value written under
		// the monitor.
		return state;
	}

	/**
	 * Get a String description of the state.
	 * 
	 * @return String The state of this HandlerLoop instance in a message form.<br>
	 *         You cannot rely on the fact that this message will be of a constant<br>
	 *         length!
	 * @see HandlerLoop#getState()
	 */
	public synchronized String getStateString()
	{
		// The HL_* constants run from 0 to 4 and index STATENAMES directly, so a new state needs
		// its name at the matching position; e.g. HL_STOPPING (3) gives "STOPPING".
		return STATENAMES[state];
	}

	/**
	 * Constructor
	 * 
	 * @param routine Any implementation of the <code>IHandlerRoutine</code>
	 *                interface.
	 */
	public HandlerLoop(IHandlerRoutine routine)
	{
		// The runner was already created by its field initializer, which runs before this
		// constructor body, so its thread name came from toString() while routine was still null.
		this.routine = routine;
		// The worker starts in HL_SUSPENDED and so blocks in wait() until start() moves the state
		// to HL_RUNNING.
		runner.start();
	}

	/**
	 * Start this instance of <code>HandlerLoop</code>.
	 * 
	 * Note that this method will fail if we are not in a HL_SUSPENDED state!
	 * 
	 * @return boolean <code>true</code> if successful.<br>
	 *         <code>false</code> if we were not in the correct state.
	 *         
	 * @see HandlerLoop#HL_SUSPENDED
	 */
	public boolean start()
	{
		// Change state to running
		s_logger.flowEntry("start()");
		// changeState allows only SUSPENDED to RUNNING; a loop already RUNNING also returns true,
		// while SUSPENDING, STOPPING or STOPPED give false. The notifyAll inside changeState wakes
		// the suspended worker.
		boolean started = changeState(HL_RUNNING);
		s_logger.flowExit("start()");
		return started;
	}

	/**
	 * Suspend this instance of <code>HandlerLoop</code>.
	 * 
	 * @throws BadStateException if state was not HL_RUNNING when method was called
	 * @throws UnexpectedStateChangeException if the state changed while this thread was waiting.<br> 
	 * 	       Changing to the HL_STOPPED state is possible by a call to stop()
	 * @throws InterruptedException if the calling thread was interrupted while waiting.<br>
	 * 	       The interrupt status of the thread is cleared when this
	 *         exception is thrown.
	 */
	public void suspend() throws BadStateException,
			UnexpectedStateChangeException, InterruptedException
	{
		s_logger.flowEntry("suspend()");
		// -1 selects the untimed wait in suspend(int), so this blocks until the worker reaches
		// HL_SUSPENDED or another state change wakes it.
		suspend(-1);
		s_logger.flowExit("suspend()");
	}

	/**
	 * Suspend this instance of <code>HandlerLoop</code>.
	 * 
	 * Calls the method <code>wait(millis)</code> on this.
	 * 
	 * @return <code>false</code> if the timeout elapsed while still suspending,
	 *         <code>true</code> otherwise
	 * @throws InterruptedException 
	 * @throws UnexpectedStateChangeException if the state changed while this thread was waiting.<br> 
	 * 	       Changing to the HL_STOPPED state is possible by a call to stop()
	 * @throws BadStateException if state was not HL_RUNNING when method was called
	 * @see Object#wait(long)
	 */
	public synchronized boolean suspend(int millis) throws BadStateException,
			UnexpectedStateChangeException, InterruptedException
	{
		s_logger.flowEntry("suspend(int)");

		// If we already are in suspended state, there is no point in doing this call
		if (state == HL_SUSPENDED)
		{
			s_logger.flowExit("suspend(int)1");
			return true;
		}

		// Change the state to suspending
		if (!changeState(HL_SUSPENDING))
			throw new BadStateException(
					this
							+ ": state was != 'running' (== "
							+ STATENAMES[state]
							+ " instead).");

		// A second caller arriving while the loop is already SUSPENDING passes changeState (same
		// state) and waits here too. wait releases the monitor so the worker can enter its
		// synchronized block. When its current handleNextItem returns, the worker moves SUSPENDING
		// to SUSPENDED, and its notifyAll wakes this caller. Zero or a negative millis means no
		// time limit.
		if (millis > 0)
			wait(millis);
		else
			wait();

		// Worked case: suspend(500) while handleNextItem runs for two seconds; after 500 ms the
		// state is still SUSPENDING, so false is returned, and the worker still suspends later on
		// its own. Any other state besides HL_SUSPENDED, such as HL_STOPPING set by a concurrent
		// stop(), throws below.
		if (state == HL_SUSPENDING && millis > 0)
		{
			s_logger.flowExit("suspend(int)2");
			return false;
		}
		else if (state != HL_SUSPENDED)
			throw new UnexpectedStateChangeException(this
					+ ": changed state (to "
					+ STATENAMES[state]
					+ ") while 'suspending'.");

		// Reached only once the worker has confirmed HL_SUSPENDED.
		s_logger.flowExit("suspend(int)3");
		return true;
	}

	/**
	 * Stop the <code>HandlerLoop</code> instance.
	 * 
	 * @throws InterruptedException if the calling thread was interrupted while waiting.<br>
	 *         The calling thread's interrupt status will be reset when the exception is 
	 *         thrown.	 
	 */
	public void stop() throws InterruptedException
	{
		s_logger.flowEntry("stop()");
		// -1 gives an untimed wait, so this returns only after something wakes the caller,
		// normally the worker setting HL_STOPPED.
		stop(-1);
		s_logger.flowExit("stop()");
	}

	/**
	 * Stop the <code>HandlerLoop</code> instance.
	 * 
	 * @return <code>false</code> if the timeout elapsed while still stopping,
	 *         <code>true</code> otherwise
	 * @throws InterruptedException if the calling thread was interrupted while waiting.<br>
     *         The calling thread's interrupt status will be reset when the exception is 
     *         thrown.     
	 */
	public synchronized boolean stop(int millis) throws InterruptedException
	{
		s_logger.flowEntry("stop(int)");

		// If we already are in stopped state, there is no point in doing this call
		if (state == HL_STOPPED)
		{
			s_logger.flowExit("stop(int)1");
			return true;
		}

		// Change the state to stopping
		changeState(HL_STOPPING);

		// The result of changeState(HL_STOPPING) above needs no check, because the only refused
		// source state, HL_STOPPED, already returned. While this caller waits, the worker is woken
		// by notifyAll if it was suspended. It then sees STOPPING, leaves its loop and sets
		// HL_STOPPED, and that notifyAll ends this wait.
		if (millis > 0)
			wait(millis);
		else
			wait();

		// E.g. stop(200) while a handleNextItem call takes longer: the state is still STOPPING, so
		// false is returned, and the worker still stops once that call returns. Without a timeout,
		// any wake-up returns true.
		if (state == HL_STOPPING && millis > 0)
		{
			s_logger.flowExit("stop(int)2");
			return false;
		}
		s_logger.flowExit("stop(int)3");
		return true;
	}

	/**
	 * Destroy the <code>HandlerLoop</code> instance for good
	 * by stopping its thread and deleting all references it holds.
	 */
	@SuppressWarnings("deprecation")
    public synchronized void destroy()
	{
		// Calls made after the state has reached HL_STOPPED do nothing.
		if (state == HL_STOPPED)
		{
			s_logger.flowExit("destroy()1");
			return;
		}

		// KILL IT!!
		runner.stop();
		// Thread.stop makes the worker throw ThreadDeath asynchronously, and the catch of
		// Throwable in run logs it. HL_STOPPED is the one target changeState never refuses. Its
		// notifyAll releases threads waiting in suspend or stop.
		changeState(HL_STOPPED);

		// clean up
		cleanup();
		s_logger.flowExit("destroy()2");
	}

	/**
	 * String representation
	 * 
	 * @return String All info
	 */

	public String toString()
	{
		// routine is null while the field initializers run and after cleanup, and string
		// concatenation then yields a text ending in "null".
		return "com.garrarix.tech.threadutil.HandlerLoop using HandlerRoutine "
				+ routine;
	}

	/**
	 * Method used to change states
	 * 
	 * @param newState the identifier of the new state.
	 * @return boolean <code>true</code> if already in newState or the transition
	 *         is allowed, <code>false</code> otherwise
	 * 		
	 * @throws RuntimeException if you specify a newState different from
	 *             HL_SUSPENDED, HL_SUSPENDING, HL_RUNNING, HL_STOPPING or HL_STOPPED.
	 * @see HandlerLoop#HL_RUNNING
	 * @see HandlerLoop#HL_SUSPENDED
	 * @see HandlerLoop#HL_SUSPENDING
	 * @see HandlerLoop#HL_STOPPING
	 */
	private synchronized boolean changeState(int newState)
	{
		s_logger.flowEntry("changeState(int)");

		// If we are already in the wanted state do nothing!
		if (state == newState)
		{
			// A same-state request succeeds without notifyAll, which lets start() on a running
			// loop, or a second suspend or stop, proceed.
			s_logger.flowExit("changeState(int)1");
			return true;
		}

		// Change the state when allowed
		switch (newState)
		{

		// Wanting to stop
			case HL_STOPPED :
				// No real check can/has to be done here, have to be able to stop no matter what!
				break;

			// Wanting to stop nicely
			case HL_STOPPING :
				// Cannot go back from the stopped state
				if (state == HL_STOPPED)
				{
					// STOPPING is reachable from every state except HL_STOPPED, so a suspended,
					// suspending or running loop can all be asked to stop.
					s_logger.flowExit("changeState(int)5");
					return false;
				}
				break;

			// Wanting to start again
			case HL_RUNNING :
				// To restart we need to be suspended
				if (state != HL_SUSPENDED)
				{
					// A loop still SUSPENDING must first be moved to SUSPENDED by the worker
					// before start() can succeed.
					s_logger.flowExit("changeState(int)4");
					return false;
				}
				break;

			// Wanting to suspend again
			case HL_SUSPENDING :
				// Only when running can you be suspended...
				if (state != HL_RUNNING)
				{
					s_logger.flowExit("changeState(int)3");
					return false;
				}
				break;

			// Wanting to suspend
			case HL_SUSPENDED :
				// Only when suspending can this be reached
				if (state != HL_SUSPENDING)
				{
					// Only the worker thread requests this step, after its handleNextItem call has
					// returned.
					s_logger.flowExit("changeState(int)2");
					return false;
				}
				break;

			// None defined state
			default :
				// Unchecked, so callers need no throws clause; the calls in this class pass only
				// HL_* constants.
				throw new RuntimeException(
						this
								+ ": Attempt to change to illegal state ("
								+ newState
								+ ").");
		}

		// Change the state
		state = newState;
		// Every accepted change wakes all waiters: the worker blocked while SUSPENDED and callers
		// blocked in suspend(int) or stop(int). Each of them re-checks state itself.
		notifyAll();

		s_logger.flowExit("changeState(int)6");
		return true;
	}

	/**
	 * Drops the thread and routine references so a stopped instance holds neither. Both the
	 * worker's normal exit and destroy call it, so both fields may already be null.
	 */
	private void cleanup()
	{
		s_logger.flowEntry("cleanup()");
		runner = null;
		routine = null;
		s_logger.flowExit("cleanup()");
	}

	// ///////////////////////////////////////////////////////////////////////////
	/// Inner classes
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * The actuall behaviour the thread which gets assigned to a specific
	 * HandlerLoop should handle
	 */
	private class Implementation implements Runnable
	{

		/**
		 * On each pass it checks state under the monitor, then calls handleNextItem outside it
		 * while RUNNING.
		 */
		public void run()
		{
			try
			{

				s_innerLogger.flowEntry("run()");

				// Set only once STOPPING or STOPPED is seen; the following continue re-tests this
				// flag and leaves the loop.
				boolean cleanup = false;
				while (!cleanup)
				{
					/* Tightly surround accesses to variables shared with other threads by a
					 * synchronized statement to avoid serialization problems (also known as 
					 * the visibility problem). Synchronize your code just as tightly to avoid
					 * the multi-thread flaw also known as race conditions
					 */
					synchronized (HandlerLoop.this)
					{
						// Have to be suspended as soon as the handler routine ends
						if (state == HL_SUSPENDING)
							changeState(HL_SUSPENDED);

						// When suspended, wait for a state change and check the state again
						if (state == HL_SUSPENDED)
						{
							try
							{
								s_innerLogger
										.message("Entering suspended state...");
								// Releases the monitor until a notifyAll from changeState, such as
								// the one made by start(), stop() or destroy().
								HandlerLoop.this.wait();
								s_innerLogger
										.message("Left suspended state.");
							}
							catch (InterruptedException e)
							{
								// Log this thing
								s_innerLogger
										.message("InterruptedException in handlerLoop.Implementation.run().");
								s_innerLogger.errorException(e);

								// Restore the interrupt status of the thread
								Thread.currentThread().interrupt();
							}
							// Goes back to the top of the loop so the new state, whether RUNNING,
							// STOPPING or still SUSPENDED, is evaluated again under the monitor.
							continue;
						}
						else if (state == HL_RUNNING)
						{
							// okay here we go...
						}
						else
						{
							// means we've reached the HL_STOPPING or HL_STOPPED state here...
							cleanup = true;
							continue;
						}

					}

					/* Doing the actual work - has to be done outside the synchronized block
					 * to avoid problems with very time-consuming handling routines. If this work
					 * was to be done inside the synchronized block:
					 * 1) all callers would be stalled when calling a synch {HandlerLoop.this} method
					 * 2) long lasting tasks would implie that the method: suspending(int) is useless 
					 *    because it will spend a lot of time wating while it could return after some
					 *    correct amount of time...
					 *    The drawback to having these routines coming after the synchronized block is 
					 *    that additional thread safety should be provided in those routines when needed
					 */
					routine.handleNextItem(HandlerLoop.this);
				}

				/* Internal cleaning up
				 * java.lang.Object#finalize() should not be used for this purpose
				 * So we'll have to make sure we have no more references anymore!
				 */
				changeState(HL_STOPPED);
				// Reached after a normal loop exit. The state goes from STOPPING to HL_STOPPED,
				// which notifies a waiter in stop(), and then the references are dropped.
				cleanup();
				s_innerLogger.flowExit("run()");
			}
			catch (Throwable t)
			{
				// Any Throwable, whether from handleNextItem or a ThreadDeath caused by destroy,
				// ends the thread here after logging. The state still goes to HL_STOPPED, so that
				// callers waiting in suspend or stop are released; the cleanup above is skipped.
				s_innerLogger
						.message("Exception thrown in IHandlerRoutine " + routine);
				s_innerLogger.errorException(t);
				changeState(HL_STOPPED);
			}
		}

	} // end internal class Implementation
} // end class HandlerLoop
