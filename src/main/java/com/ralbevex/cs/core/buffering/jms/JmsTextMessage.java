package com.ralbevex.cs.core.buffering.jms;

import com.ralbevex.cs.core.buffering.BufferingException;
import com.ralbevex.cs.core.buffering.ITextMessage;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * JMS text message wrapper. The class acts as a facade to hide details of a JMS API usage.
 */
public class JmsTextMessage extends JmsMessage implements ITextMessage
{
    /**
     * Constructor.
     * @param group message group name
     * @param session session object to which this message is attached
     * @throws JMSException exception is thrown in case of a messaging error
     */
    JmsTextMessage(String group, Session session) throws JMSException
    {
        // The base constructor always creates a TextMessage, so the cast in getJmsMessage holds.
        super(group, session);
    }
    
    /**
     * Constructor.
     * @param message underlying JMS message object
     * @throws JMSException exception is thrown in case of a messaging error
     */
    JmsTextMessage(TextMessage message) throws JMSException
    {
        // Accepts only TextMessage, keeping that cast valid for received messages too.
        super(message);
    }

    /**
     * Retrieves text message content.
     * @return message content
     * @throws BufferingException exception is thrown in case of a processing error
     */
    public String getTextContent() throws BufferingException
    {
        try
        {
            return getJmsMessage().getText();
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Sets text message content.
     * @param text message content
     * @throws BufferingException exception is thrown in case of a processing error
     */
    public void setTextContent(String text) throws BufferingException
    {
        try
        {
            // On a received message JMS keeps the body read-only, so this throws until the body is
            // cleared.
            getJmsMessage().setText(text);
        }
        catch(JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Retrieves underlying JMS message object.
     * @return JMS message object
     */
    TextMessage getJmsMessage()
    {
        // Narrows the base accessor's return type; both constructors guarantee a TextMessage.
        return (TextMessage)super.getJmsMessage();
    }
}
