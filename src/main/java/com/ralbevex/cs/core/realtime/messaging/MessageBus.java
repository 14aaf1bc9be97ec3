package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

/**
 * Interface for message handling.
 * 
 */
public interface MessageBus
{
	/**
	 * Get the messages on the queue
	 * @param pFilter
	 * @return List of messages
	 */
	public List<Message> receive( Filter pFilter );
	
	/**
	 * Place the list of messages on the queue
	 * @param pMessages
	 * @return boolean
	 */
	public boolean send( List<Message> pMessages );
	
	/**
	 * Reset the queue
	 * @param pQueueID
	 */
	public void reset( String pQueueID );
	
	/**
	 * Get the implementation-specific routing capabilities of the implementation
	 * 
	 * @return String
	 */
	public String getRoutingCapabilities();

	/**
	 * Check whether a message can be routed.
	 * 
	 * @param pMessage
	 * @return boolean
	 */
	public boolean canRoute( final Message pMessage );
}
