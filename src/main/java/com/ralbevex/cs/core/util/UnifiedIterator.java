/*
 * Chains a list of iterators into one, draining each in list order and skipping null entries and
 * empty iterators.
 */
package com.ralbevex.cs.core.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class UnifiedIterator<T> implements Iterator
{
	private int _curIndex, _size;

	private boolean _localHasNext;

	private Iterator<T> _curIt;

	private List<Iterator<T>> _input;

	/**
	 * Creates an iterator, given multiple iterators at a strongly typed
	 * element-level
	 * 
	 * @param input
	 *            array of Iterators
	 */
	public UnifiedIterator( Iterator<T>... input )
	{
		this( Arrays.asList( input ) );
	}

	public UnifiedIterator( List<Iterator<T>> input )
	{
		_input = input;
		_curIt = ( _input.size() > 0 ) ? _input.get( 0 ) : null;
		_size = input.size();
	}

	public boolean hasNext()
	{
		// Caches whether the current iterator has more, so next can skip asking again. Otherwise
		// it only peeks at later iterators without moving _curIndex, leaving next to advance.
		boolean hasNext = ( _localHasNext = null != _curIt && _curIt.hasNext() );

		for ( int idx = _curIndex; !hasNext && ( idx < _size - 1 ); )
		{
			Iterator nextIt = _input.get( ++idx );
			if ( null != nextIt )
				hasNext = nextIt.hasNext();
		}

		return hasNext;
	}

	public T next()
	{
		T ret = null;
		if ( _localHasNext || ( null != _curIt && _curIt.hasNext() ) )
		{
			ret = _curIt.next();
			// the cached state is only valid for one element
			_localHasNext = false;
		}
		else
		{
			// Already at the last iterator with nothing left, so there is nowhere to advance to.
			if ( _curIndex >= _size - 1 )
				throw new NoSuchElementException();

			boolean found = false;
			// Moves _curIndex past null or empty iterators until one yields: for [a], [], [b], the
			// call after a skips the empty iterator and returns b.
			while ( !found && ( _curIndex < _size - 1 ) )
			{
				_curIt = _input.get( ++_curIndex );
				if ( null != _curIt )
				{
					found = _curIt.hasNext();
					if ( found )
						ret = _curIt.next();
				}
			}
			if ( !found )
				throw new NoSuchElementException();
		}

		return ret;
	}

	public void remove()
	{
		assert false : "Remove not supported";
	}
}
