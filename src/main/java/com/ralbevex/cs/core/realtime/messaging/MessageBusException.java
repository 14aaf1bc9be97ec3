/*
 * Checked exception for message bus failures, built with no detail, a message or a wrapped cause.
 */
package com.ralbevex.cs.core.realtime.messaging;

/**
 * Simple exception for message bus class.
 * 
 *
 */
public class MessageBusException extends Exception
{
	public MessageBusException()
	{
	}

	public MessageBusException(String message)
	{
		super(message);
	}

	public MessageBusException(Throwable cause)
	{
		super(cause);
	}
}
