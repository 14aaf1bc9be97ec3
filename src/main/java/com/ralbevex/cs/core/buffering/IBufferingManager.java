package com.ralbevex.cs.core.buffering;

/**
 * Interface for managing buffered messages.
 */
public interface IBufferingManager
{
    /**
     * Retrieves the message collector object.
     * @return message collector object which is responsible for reading messages
     * @throws BufferingException exception is thrown in case of a processing error
     */
    IMessageCollector getMessageCollector() throws BufferingException;
    
    /**
     * Retrieves the message producer object.
     * @return message producer object which is responsible for writing messages
     * @throws BufferingException exception is thrown in case of a processing error
     */
    IMessageProducer getMessageProducer() throws BufferingException;
    
    /**
     * Shuts down the buffering manager freeing all underlying resources and terminating message collectors.
     */
    void shutdown();
}
