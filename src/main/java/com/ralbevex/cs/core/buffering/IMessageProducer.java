package com.ralbevex.cs.core.buffering;

/**
 * Interface for a producer of buffered messages.
 */
public interface IMessageProducer
{
    /**
     * Creates a new text message attached to a specific message group.
     * @param group message group name
     * @return message object
     * @throws BufferingException exception is thrown in case of processing error
     */
    ITextMessage newTextMessage(String group) throws BufferingException;
    
    /**
     * Sends message to buffering system.
     * @param msg message object
     * @throws BufferingException exception is thrown in case of processing error
     */
    void sendMessage(IMessage msg) throws BufferingException;
}
