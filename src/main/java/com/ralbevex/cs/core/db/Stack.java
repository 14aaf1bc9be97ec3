package com.ralbevex.cs.core.db;

/**
 * Last-in, first-out stack used to track nested transaction blocks.
 */
interface Stack<E> {

	public abstract void push(E instance);

	public abstract E pop();

	/**
	 * Returns the element at the top of the stack without removing it. 
	 * @return null if the stack is empty.
	 */
	public abstract E peek();

}
