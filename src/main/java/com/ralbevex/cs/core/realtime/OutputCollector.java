package com.ralbevex.cs.core.realtime;

/**
 * Simple interface for a standard collection basics.
 * Leaving implementations decide whether the incoming data will overwrite the
 * data already in the index, and so on, this is just a write-dump collection.
 *
 * @param <T>
 */
public interface OutputCollector<T> extends Iterable<T> {
	/**
	 * Add an item to this container.
	 *
	 * @param element
	 * @return true if the element was successfully added
	 */
	boolean add (T element);
}
