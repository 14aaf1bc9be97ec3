package com.ralbevex.cs.core.queue;

import java.util.List;

/**
 * Basic queue operations.
 * 
 *
 * @param <E>
 */
public interface GenericQueue<E> {

    /**
     * Enqueues specified data.
     * 
     * @param data
     *            the data to enqueue, if null, then this is a no-op.
     * @throws QueueException
     *             error further qualified by the message
     */
    void enqueue(E data) throws QueueException;

    /**
     * Enqueues all specified data.
     * 
     * @param data
     *            the data to enqueue
     * @throws QueueException
     *             error further qualified by the message
     */
    void enqueueAll(List<E> data) throws QueueException;

    /**
     * Dequeues on data, if queue is not empty.
     * 
     * @return the dequeued data or null if queue is empty
     * @throws QueueException
     *             error further qualified by the message
     */
    E dequeue() throws QueueException;

    /**
     * Dequeues all data currently in the queue.
     * 
     * @return list containing all data, or empty list if queue is empty
     */
    List<E> dequeueAll() throws QueueException;

    /**
     * Peeks on the data, if queue is not empty.
     * 
     * @return the data that would be dequeued, without actually dequeueing it
     * @throws QueueException
     *             error further qualified by the message
     */
    E peek() throws QueueException;

    /**
     * Returns the queue name.
     * 
     * @return the queue name
     */
    String getName();
}
