/*
 * Keeps a separate last-in, first-out stack for each thread in a ThreadLocal LinkedList. The list
 * is created on the first push, and the ThreadLocal is cleared when the last element is popped, so
 * an empty stack leaves no entry on its thread.
 */
package com.ralbevex.cs.core.db;

import java.util.LinkedList;

final class PerThreadSelfCleaningStack<T> implements Stack<T>
{
	private final ThreadLocal<LinkedList<T>> _blockStack = new ThreadLocal<LinkedList<T>>(); 
	
	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.db.Stack#push(java.lang.Object)
	 */
	public void push(T instance) 
	{
		LinkedList<T> stack;
		if((stack = _blockStack.get()) == null)
		{
			stack = new LinkedList<T>();
			_blockStack.set(stack);
		}
		
		// The head of the list is the top of the stack, and push, pop and peek all use it.
		stack.addFirst(instance);
	} 

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.db.Stack#pop()
	 */
	public T pop() 
	{
		LinkedList<T> stack;
		T ret;
		// Popping an empty stack throws rather than returning null, which exposes a pop with no
		// matching push.
		if((stack = _blockStack.get())== null || stack.isEmpty())
		{
			throw new IllegalStateException("Attempt to remove an entry from " +
					"T stack while none was put in. Possible call mismatch.");
		}
		ret = stack.removeFirst();
		if(stack.isEmpty())
		{
			// A push after this creates a new list.
			_blockStack.remove();
		}
		return ret;
	} 

	public T peek() {
		LinkedList<T> stack ;
		if((stack = _blockStack.get())== null || stack.isEmpty())		
		{
			// Unlike pop, peek on an empty stack returns null.
			return null;		
		}
		return stack.getFirst();
	}
	
	
}
