package com.ralbevex.cs.core.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;

import java.util.Iterator;

/**
 * Search result iterator that contains the query results. This iterator returns
 * the next result that satisfied the search criteria.
 * 
 * 
 * @param <T>
 */
public interface SearchResult<T extends ResultRow> extends Iterator<T> {

	/**
	 * Total count of matching results, reported separately from iteration.
	 */
	int getTotal();

}
