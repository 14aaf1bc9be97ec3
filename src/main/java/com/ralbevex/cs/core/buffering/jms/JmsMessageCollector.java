package com.ralbevex.cs.core.buffering.jms;

import com.ralbevex.cs.core.buffering.BufferingException;
import com.ralbevex.cs.core.buffering.IMessageCollector;
import com.ralbevex.cs.core.buffering.IMessageConsumer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS message collector class.
 */
public class JmsMessageCollector implements IMessageCollector, MessageListener
{
    private JmsBufferingManager manager;
    private Session session;
    private MessageConsumer consumer;
    private ThreadPoolExecutor executor;
    
    /**
     * Guards start and stop; both are synchronized on this collector.
     */
    private boolean started = false;
    
    /**
     * Messages handed to the workers and not yet processed; guarded by ackLock.
     */
    private int unprocessed = 0;
    private final Object ackLock = new Object();
    
    private static Log log = LogFactory.getLog("com.ralbevex.buffering");
    
    /**
     * This is a helper class for processing JMS messages asynchronously in a worker thread.
     */
    private class JmsMessageConsumer implements Runnable
    {
        private Message message;
        
        public JmsMessageConsumer(Message message)
        {
            this.message = message;
        }
        
        /**
         * Dispatches messages to available consumers.
         */
        public void run()
        {
            JmsMessageCollector.this.processMessage(message);
        }
    }
    
    /**
     * Constructor.
     * @param manager calling buffering manager object
     */
    JmsMessageCollector(JmsBufferingManager manager)
    {
        this.manager = manager;
    }
    
     /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.buffering.IMessageCollector#start()
     */
    public synchronized void start() throws BufferingException
    {
        if (started)
        	return;
        // mark the collector as started even if starting fails below
        started = true;
        
        try
        {
        	// With one thread no executor is made, and onMessage processes each message on the JMS
        	// delivery thread.
        	if (manager.getThreadsNumber() > 1)
        	{
        		// Core pool of one thread growing up to the configured number of threads;
        		// rejected tasks run in the calling thread.
        		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(manager.getThreadsNumber());
                // Queue capacity equals the thread count. With 4 threads, 4 tasks wait before
                // extra threads start; with 4 running and 4 queued, the next message runs on the
                // caller. Extra threads end after 10 idle seconds.
                executor = new ThreadPoolExecutor( 
               		1, manager.getThreadsNumber(), 10, TimeUnit.SECONDS, 
               		queue,
            		new ThreadFactory() {
            		   private final ThreadFactory tf = Executors.defaultThreadFactory(); 
            		   
            		   public Thread newThread(Runnable r) {
            			   
            			   Thread ret = tf.newThread(r); 
            			   // Daemon threads do not keep the JVM alive if stop is never called.
            			   ret.setDaemon(true); 
            			   ret.setName(ret.getName() + "-JmsMessageCollector"); 		
            			   return ret; 
            		   }},
            		new CallerRunsPolicyWithLogging());
        	}

            // Messages are acknowledged explicitly in processMessage; in JMS, acknowledging one
            // acknowledges every message this session has delivered so far.
            session = manager.getConnection().createSession(false, Session.CLIENT_ACKNOWLEDGE);
            consumer = session.createConsumer(manager.getJmsDestination());
            // From here the provider calls onMessage on its own thread, so this must be the last
            // step, after the executor exists.
            consumer.setMessageListener(this);
        }
        catch(JMSException ex)
        {
            throw new BufferingException(ex);
        }
    }
    
    /**
     * Stops message collection.
     */
    public synchronized void stop()
    {
    	// started is never cleared, so a stopped collector is not restarted; the manager makes a
    	// new one after shutdown.
    	if(!started) return;
    	
        try
        {
            if (null != consumer)
            {
                // The consumer is closed first so no new onMessage calls arrive while the session
                // closes.
                consumer.close();
                consumer = null;
            }
        }
        catch(JMSException ex)
        {
            log.warn("JMS message consumer could not be closed, " + ex.getMessage(), ex);
        }
        finally
        {
            try
            {
                if (null != session)
                {
                    session.close();
                    session = null;
                }
            }
            catch(JMSException ex)
            {
                log.warn("JMS session could not be closed, " + ex.getMessage(), ex);
            }            
            finally
            {
            	if (null != executor) {
            		// shutdown lets queued and running tasks finish but accepts no new ones.
            		executor.shutdown();
            		executor = null;
            	}
            }
        }
    }
    
    /**
     * Dispatches messages to package consumers.
     */
    public void onMessage(Message message)
    {
    	if(null != executor){
    		synchronized (ackLock) {
    			unprocessed++;
    		}
    		// Processing order is not kept once more than one worker runs.
    		executor.submit(new JmsMessageConsumer(message));
    	} else {
    		processMessage(message);
    	}
    }
    
    /**
     * Dispatches messages to package consumers.
     */
    private void processMessage(Message message)
    {
    	try
        {
            // Non-text messages are skipped but still acknowledged in finally.
            if (message instanceof TextMessage)
            {
                JmsTextMessage txtMsg = new JmsTextMessage((TextMessage)message);
                // Consumers of a group are called in registration order, each with the same
                // wrapper.
                for (IMessageConsumer consumer : manager.getMessageConsumers(txtMsg.getGroupName()))
                    consumer.processMessage(txtMsg);
            }
        }
        catch(BufferingException ex)
        {
            log.error("Failed to process JMS message, " + ex.getMessage(), ex);
        }
        catch(JMSException ex)
        {
            log.error("Failed to process JMS message, " + ex.getMessage(), ex);
        }
        finally
        {
            try
            {
            	// Acknowledged whether or not processing succeeded, so a failed message is not
            	// redelivered. One acknowledge confirms every message the session delivered, so
            	// with workers it waits until none of them is still queued or running, and the
            	// workers never use the session at the same time.
            	synchronized (ackLock) {
            		if (unprocessed > 0)
            			unprocessed--;
            		if (0 == unprocessed)
            			message.acknowledge();
            	}
            }
            catch(JMSException ex)
            {
                log.error("Failed to acknowledge JMS message, " + ex.getMessage(), ex);
            }
        }
    }
    
    
    /**
     * A rejection-handler that logs warning when the 
     * there is no available thread in the thread pool 
     */
    private static class CallerRunsPolicyWithLogging  extends ThreadPoolExecutor.CallerRunsPolicy {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
			
			log.warn("Message being handled in the same thread as the event, "+
					"if the situation persists, try increasing the number of threads");
			// Runs the task on the submitting thread, the JMS delivery thread, which also slows
			// intake; after executor shutdown the task is dropped.
			super.rejectedExecution(r, e);
		}
    }
}
