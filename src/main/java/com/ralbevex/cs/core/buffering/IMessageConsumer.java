package com.ralbevex.cs.core.buffering;

/**
 * Interface for receiving a buffered message.
 */
public interface IMessageConsumer
{
    /**
     * Retrieves message group name.
     * @return message group name
     */
    String getGroupName();
    
    /**
     * Processes message.
     * @param msg message object
     * @throws BufferingException exception is thrown in case of processing error
     */
    void processMessage(IMessage msg) throws BufferingException;
}
