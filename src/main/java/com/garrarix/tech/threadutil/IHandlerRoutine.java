package com.garrarix.tech.threadutil;

/**
 * The task a <code>HandlerLoop</code> runs. Its worker thread calls handleNextItem on every pass
 * while the loop is running; each call must return before the loop can suspend or stop.
 */
public interface IHandlerRoutine
{
	void handleNextItem(HandlerLoop handlerLoop);
}
