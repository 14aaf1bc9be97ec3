package com.ralbevex.cs.core.buffering.jms;

import com.ralbevex.cs.core.buffering.BufferingException;
import com.ralbevex.cs.core.buffering.IMessage;

import java.util.Collection;
import java.util.Collections;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * JMS message wrapper. The class acts as a facade to hide details of a JMS API usage.
 */
public abstract class JmsMessage implements IMessage
{
    /**
     * Property holding the group name; the collector reads it to route received messages to
     * consumers.
     */
    private static final String GROUP_PROPERTY = "fw.group";
    
    private Message message;
    private Session session;
    
    /**
     * Constructor.
     * @param group message group name
     * @param session session object to which this message is attached
     * @throws JMSException exception is thrown in case of a messaging error
     */
    JmsMessage(String group, Session session) throws JMSException
    {
        // Set only for outgoing messages; the wrapping constructor leaves it null.
        this.session = session;
        
        // Always a TextMessage, which JmsTextMessage relies on when it casts getJmsMessage().
        this.message = session.createTextMessage();  // by default we create text messages
        this.message.setStringProperty(GROUP_PROPERTY, group);
    }
    
    /**
     * Constructor.
     * @param message underlying JMS message object
     * @throws JMSException exception is thrown in case of a messaging error
     */
    JmsMessage(Message message) throws JMSException
    {
        // Wraps a received message; its group comes from the property it already carries, and
        // getSession returns null.
        this.message = message;
    }
    
    /**
     * Retrieves session object to which this message is attached.
     * @return session object
     */
    Session getSession()
    {
        return session;
    }

    /**
     * Clears properties attached to the message object.
     * @throws BufferingException exception is thrown in case of an error
     */
    public void clearProperties() throws BufferingException
    {
        try
        {
            // Removes the group property too, so getGroupName then returns null until it is set
            // again.
            message.clearProperties();
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Retrieves the group name that is used for dispatching messages to listeners.
     * @return group name string
     * @throws BufferingException exception is thrown in case of an error
     */
    public String getGroupName() throws BufferingException
    {
        try
        {
            // Null when the message carries no group property.
            return message.getStringProperty(GROUP_PROPERTY);
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Retrieves property names attached to the message object.
     * @return property names collection
     * @throws BufferingException exception is thrown in case of an error
     */
    public Collection<String> getPropertyNames() throws BufferingException
    {
        try
        {
            // Copies the names into a new list; it includes the group property, so copying all
            // names carries the group along.
            return Collections.list(message.getPropertyNames());
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Retrieves message property value as a string.
     * @param name property name
     * @return property value
     * @throws BufferingException exception is thrown in case of an error
     */
    public String getStringProperty(String name) throws BufferingException
    {
        try
        {
            return message.getStringProperty(name);
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Sets message property.
     * @param name property name
     * @param value property value
     * @throws BufferingException exception is thrown in case of an error
     */
    public void setStringProperty(String name, String value) throws BufferingException
    {
        try
        {
            // On a received message JMS keeps properties read-only until clearProperties is
            // called, and the error surfaces as BufferingException.
            message.setStringProperty(name, value);
        }
        catch (JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }

    /**
     * Retrieves underlying JMS message object.
     * @return JMS message object
     */
    Message getJmsMessage()
    {
        return message;
    }
}
