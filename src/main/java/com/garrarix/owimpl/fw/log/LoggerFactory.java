package com.garrarix.owimpl.fw.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the loggers of the classes, backed by java.util.logging: the flow at FINER, messages at
 * FINE and errors at SEVERE, so that by default only errors reach the console.
 */
public final class LoggerFactory
{
	private LoggerFactory()
	{
	}

	public static ILogger createLogger(String packageName, String className)
	{
		final Logger logger = Logger.getLogger(packageName + "." + className);
		return new ILogger()
		{
			public void flowEntry(String method)
			{
				logger.log(Level.FINER, "ENTRY {0}", method);
			}

			public void flowExit(String method)
			{
				logger.log(Level.FINER, "RETURN {0}", method);
			}

			public void flowMessage(String message)
			{
				logger.finer(message);
			}

			public void message(String message)
			{
				logger.fine(message);
			}

			public void errorException(Throwable throwable)
			{
				logger.log(Level.SEVERE, throwable.toString(), throwable);
			}
		};
	}
}
