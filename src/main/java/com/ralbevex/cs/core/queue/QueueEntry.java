package com.ralbevex.cs.core.queue;

/**
 * Interface representing the data encapsulated by the queue.
 * 
 *
 * @param <T>
 */
public interface QueueEntry<T> {

    /**
     * Returns a wrapped entry.
     * 
     * @return returns a wrapped entry object, if any
     */
    T getData();

}
