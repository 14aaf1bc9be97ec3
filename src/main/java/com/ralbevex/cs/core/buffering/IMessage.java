package com.ralbevex.cs.core.buffering;

import java.util.Collection;

/**
 * Interface for a buffered message.
 */
public interface IMessage
{
    /**
     * Retrieves the group name that is used for dispatching messages to listeners.
     * @return group name string
     * @throws BufferingException exception is thrown in case of an error
     */
    String getGroupName() throws BufferingException;
    
    /**
     * Retrieves property names attached to the message object.
     * @return property names collection
     * @throws BufferingException exception is thrown in case of an error
     */
    Collection<String> getPropertyNames() throws BufferingException;
    
    /**
     * Retrieves message property value as a string.
     * @param name property name
     * @return property value
     * @throws BufferingException exception is thrown in case of an error
     */
    String getStringProperty(String name) throws BufferingException;
    
    /**
     * Sets message property.
     * @param name property name
     * @param value property value
     * @throws BufferingException exception is thrown in case of an error
     */
    void setStringProperty(String name, String value) throws BufferingException;
    
    /**
     * Clears properties attached to the message object.
     * @throws BufferingException exception is thrown in case of an error
     */
    void clearProperties() throws BufferingException;
}
