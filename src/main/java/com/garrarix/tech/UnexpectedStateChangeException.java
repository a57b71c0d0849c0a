package com.garrarix.tech;

/**
 * The state changed to an unexpected one while an operation waited for another.
 */
public class UnexpectedStateChangeException extends StateException
{
	public UnexpectedStateChangeException(String message)
	{
		super(message);
	}
}
