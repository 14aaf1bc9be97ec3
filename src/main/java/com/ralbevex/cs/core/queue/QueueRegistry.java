package com.ralbevex.cs.core.queue;

import java.util.List;

/**
 * Defines operations that guide queue registration. Use a registrar object to ensure visibility of newly
 * introduced queues.
 * 
 * @param <Q>
 *            queuing system specific queue definition object
 */
public interface QueueRegistry<Q extends GenericQueue> {

    /**
     * Registers queue, and ensures that if queue already exists (duplicate registration) that it does not overwrite
     * initial registration, and one that succeeds at registering the queue holds on to the registered queue instance.
     * 
     * @param queue
     *            the Queue to register, if null, then operation is a no-op.
     * @throws QueueException
     */
    void registerQueue(Q queue) throws QueueException;

    /**
     * Unregisters queue If the specified queue didn't exist, then this is a no-op, if the queue existed, it is first
     * unregistered and operation is committed
     * 
     * @param queue
     *            the registered Queue
     * @throws QueueException
     */
    void unregisterQueue(Q queue) throws QueueException;

    /**
     * Gets all registered queues.
     * 
     * @return the registered queues, or empty, if no queues are registered
     * @throws QueueException
     */
    List<Q> getQueues() throws QueueException;

    /**
     * Gets a registered queue by name.
     * 
     * @param name
     *            the name of the queue
     * @return the registered queue, or null if queue wasn't registered
     * @throws QueueException
     */
    Q getQueue(String name) throws QueueException;

    /**
     * Gets the list of all registered queue names. Similar to getQueues(), see comments above.
     * 
     * @return list of registered queue names, or empty list if no queues were registered
     * @throws QueueException
     */
    List<String> getQueueNames() throws QueueException;
}
