package com.ralbevex.cs.core.buffering.jms;

import com.ralbevex.cs.core.buffering.BufferingException;
import com.ralbevex.cs.core.buffering.IBufferingManager;
import com.ralbevex.cs.core.buffering.IMessageCollector;
import com.ralbevex.cs.core.buffering.IMessageConsumer;
import com.ralbevex.cs.core.buffering.IMessageProducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS-based buffering manager.
 */
public class JmsBufferingManager implements IBufferingManager
{
    private JmsMessageCollector collector;
    private JmsMessageProducer producer;
    private ConnectionFactory factory;
    private Destination destination;
    /**
     * Keyed by group name; a group with no consumers has no entry.
     */
    private Map<String, List<IMessageConsumer>> consumers = new HashMap<String, List<IMessageConsumer>>();
    private Connection connection;
    /**
     * Stays 1 unless a positive value is set; 1 means messages are processed on the JMS delivery
     * thread.
     */
    private int numThreads = 1;
    
    private static Log log = LogFactory.getLog("com.ralbevex.buffering");
    
    /**
     * Retrieves message collector object.
     * @return message collector object
     * @throws BufferingException exception is thrown if collector cannot be obtained
     */
    public synchronized IMessageCollector getMessageCollector() throws BufferingException
    {
        // Created once and shared; synchronized so concurrent callers get the same instance.
        if (null == collector)
            collector = new JmsMessageCollector(this);
        
        return collector;
    }

    /**
     * Retrieves message producer object.
     * @return message producer object
     * @throws BufferingException exception is thrown if producer cannot be obtained
     */
    public synchronized IMessageProducer getMessageProducer() throws BufferingException
    {
        if (null == producer)
            producer = new JmsMessageProducer(this);
        
        return producer;
    }

    /**
     * Sets JMS connection factory object.
     * @param factory JMS connection factory object
     */
    public void setJmsConnectionFactory(ConnectionFactory factory)
    {
        // Required before the first getConnection call.
        this.factory = factory; 
    }
    
    /**
     * Retrieves JMS destination object.
     * @return JMS destination object
     */
    Destination getJmsDestination()
    {
        return destination;
    }
    
    /**
     * Sets JMS destination object.
     * @param destination JMS destination object
     */
    public void setJmsDestination(Destination destination)
    {
        this.destination = destination;
    }
    
    /**
     * Sets collection of message consumer objects.
     * @param consumers consumer objects collection
     */
    public void setMessageConsumers(List<IMessageConsumer> consumers)
    {
        // Replaces any previous grouping; consumers keep their list order within a group, and a
        // consumer listed twice is called twice.
        this.consumers = new HashMap<String, List<IMessageConsumer>>();
        for(IMessageConsumer consumer : consumers)
        {
            List<IMessageConsumer> group = this.consumers.get(consumer.getGroupName());
            if (null != group)
                group.add(consumer);
            else
            {
                group = new ArrayList<IMessageConsumer>();
                group.add(consumer);
                this.consumers.put(consumer.getGroupName(), group);
            }
        }
    }
    
    /**
     * Retrieves consumers intended for a particular group.
     * @param groupName group name string
     * @return a collection of consumer objects
     */
    List<IMessageConsumer> getMessageConsumers(String groupName)
    {   
        // Null when no consumer is registered for the group.
        return consumers.get(groupName);
    }

    /**
     * Retrieves JMS connection.
     * @return JMS connection object
     * @throws BufferingException exception is thrown in case of a processing error
     */
    synchronized Connection getConnection() throws BufferingException
    {
        // One connection is opened lazily and shared by the collector and the producer.
        if (null == connection)
        {
            try
            {
                Connection created = factory.createConnection();
                // Without start(), consumers created on this connection receive no messages;
                // sending does not need it. One that fails to start is closed and not kept.
                try
                {
                    created.start();
                }
                catch(JMSException ex)
                {
                    created.close();
                    throw ex;
                }
                connection = created;
            }
            catch(JMSException ex)
            {
                throw new BufferingException(ex);
            }
        }
        
        return connection;
    }
    
    /**
     * Closes buffering manager, freeing up all resources.
     */
    public synchronized void shutdown()
    {
        // The producer holds no JMS resources of its own, so dropping the reference is enough.
        producer = null;
        
        if (null != collector)
        {
            // The collector's consumer and session are closed before the connection they belong to
            // is stopped.
            collector.stop();
            collector = null;
        }
        
        try
        {
            if (null != connection)
            {
                // close() also stops the connection and releases its resources.
                connection.close();
                // Cleared only if close succeeds; a later getConnection then opens a new
                // connection.
                connection = null;
            }
        }
        catch(JMSException ex)
        {
            log.warn("Failed to close JMS connection, " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Retrieves the number of threads which should be used for processing messages.
     * @return number of threads
     */
    int getThreadsNumber()
    {
        return numThreads;
    }
    /**
     * Sets the number of threads which should be used for processing messages.
     * @param numThreads number of threads
     */
    public void setThreadsNumber(int numThreads)
    {
        // Zero or negative values are ignored with a warning, keeping the current value;
        // setThreadsNumber(0) leaves 1.
        if (numThreads <= 0)
            log.warn("Invalid number of threads, using value " + this.numThreads);
        else
            this.numThreads = numThreads;
    }
}
