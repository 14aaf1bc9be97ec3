package com.ralbevex.cs.core.queue;

import java.util.List;

/**
 * Locates queues suitable for a particular purpose.
 *
 * @param <Q> the queuing system's queue representation
 * @param <T> the type to locate queues for
 */
public interface QueueLocator<T,Q extends GenericQueue> {

	/**
	 * Interface fields are implicitly public static final. These two names are shared by every
	 * QueueLocator implementation, so changing a value affects all of them.
	 */
	public final static String GLOBAL_QUEUE = "Global";
	public final static String QUEUE_POSTFIX = "_Q";
	
	/**
     * Locates queues for a particular purpose.
     * If there are locator specific conditions for selecting the proper queue(s)
     * usually, e.g. by queue name, the implementing class will pass those conditions as
     * a constructor parameter.
     * 
     * @param envelope the representative object, or null, if the locator is to rely on those 
     * usually passed in as constructor parameters.
     * @return a list of selected queues 
     */
    List<Q> locateQueuesFor(T envelope);
}
