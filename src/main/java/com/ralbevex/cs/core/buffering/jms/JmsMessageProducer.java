/*
 * Sends text messages to the manager's JMS destination over the manager's shared connection,
 * opening a short-lived session for each call. newTextMessage returns a wrapper built on a session
 * that is closed before it returns. sendMessage later copies that wrapper's text and string
 * properties onto a new message in its own session, sends it persistently, then closes the
 * producer and the session. Only ITextMessage instances are sent; any other IMessage is ignored,
 * with nothing sent and no error.
 */
package com.ralbevex.cs.core.buffering.jms;

import com.ralbevex.cs.core.buffering.BufferingException;
import com.ralbevex.cs.core.buffering.IMessage;
import com.ralbevex.cs.core.buffering.IMessageProducer;
import com.ralbevex.cs.core.buffering.ITextMessage;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * JMS message producer class.
 */
public class JmsMessageProducer implements IMessageProducer
{
    private JmsBufferingManager manager;
    
    /**
     * Constructor.
     * @param manager calling buffering manager object
     */
    JmsMessageProducer(JmsBufferingManager manager)
    {
        this.manager = manager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.buffering.IMessageProducer#newTextMessage(java.lang.String)
     */
    public ITextMessage newTextMessage(String group) throws BufferingException
    {
        try
        {
            // This session only builds the outgoing wrapper; sendMessage copies text and
            // properties onto a message from a fresh session. JMS lets a message be used after
            // its session is closed, so the session is closed at once.
            Session session = manager.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            
            try
            {
                return new JmsTextMessage(group, session);
            }
            finally
            {
                session.close();
            }
        }
        catch(JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.buffering.IMessageProducer#sendMessage(com.ralbevex.cs.core.buffering.IMessage)
     */
    public void sendMessage(IMessage msg) throws BufferingException
    {
        Session session = null;
        MessageProducer producer = null;
        
        try
        {
            session = manager.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            producer = session.createProducer(manager.getJmsDestination());
            // Persistent delivery asks the provider to keep the message stored until it is
            // delivered, so it is not lost if the broker restarts.
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
            
            Message jmsMsg = null;
            // only text messages are sent
            if (msg instanceof ITextMessage)
            {
                ITextMessage txtMsg = (ITextMessage)msg;
                TextMessage jmsTxtMsg = session.createTextMessage();
                // Content is read through the ITextMessage interface, so any implementation of it
                // can be sent, not only JmsTextMessage.
                jmsTxtMsg.setText(txtMsg.getTextContent());
                jmsMsg = jmsTxtMsg;
            
                // Every property is copied as a string, including the group property the wrapper's
                // constructor set. The collector uses that property to choose which consumers
                // receive the message.
                for (String key : msg.getPropertyNames())
                    jmsMsg.setStringProperty(key, msg.getStringProperty(key));
            
                producer.send(jmsMsg);
            }
        }
        catch(JMSException ex)
        {
            throw new BufferingException(ex);
        }
        finally
        {
            // The nested finally blocks make sure the session is closed even when closing the
            // producer throws. An exception thrown here replaces any exception already leaving the
            // try block.
            try
            {
                if (null != producer)
                    producer.close();
            }
            catch(JMSException ex)
            {
                throw new BufferingException(ex);
            }
            finally
            {
                try
                {
                    if (null != session)
                        session.close();
                }
                catch(JMSException ex)
                {
                    throw new BufferingException(ex);
                }
            }
        }
        
    }
}
