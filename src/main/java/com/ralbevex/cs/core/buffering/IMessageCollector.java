package com.ralbevex.cs.core.buffering;

/**
 * Interface for receiving buffered messages.
 */
public interface IMessageCollector
{
    /**
     * Starts message collection.
     * @throws BufferingException exception is thrown in case of a processing error
     */
    void start() throws BufferingException;
    
    /**
     * Stops message collection.
     */
    void stop();
}
