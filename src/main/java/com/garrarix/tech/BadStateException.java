package com.garrarix.tech;

/**
 * An operation was called in a state that does not allow it.
 */
public class BadStateException extends StateException
{
	public BadStateException(String message)
	{
		super(message);
	}
}
