package com.garrarix.owimpl.fw.log;

/**
 * Logs the flow through one class, its messages and its errors.
 */
public interface ILogger
{
	void flowEntry(String method);

	void flowExit(String method);

	void flowMessage(String message);

	void message(String message);

	void errorException(Throwable throwable);
}
