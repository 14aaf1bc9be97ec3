package com.ralbevex.cs.core.buffering;

/**
 * Interface for a text message.
 */
public interface ITextMessage extends IMessage
{
    /**
     * Retrieves text message content.
     * @return message content
     * @throws BufferingException exception is thrown in case of a processing error
     */
    String getTextContent() throws BufferingException;
    
    /**
     * Sets text message content.
     * @param text message content
     * @throws BufferingException exception is thrown in case of a processing error
     */
    void setTextContent(String text) throws BufferingException;
}
