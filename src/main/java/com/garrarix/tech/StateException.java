package com.garrarix.tech;

/**
 * An object was not in, or did not stay in, the state an operation needs.
 */
public class StateException extends Exception
{
	public StateException(String message)
	{
		super(message);
	}
}
