package com.ralbevex.cs.core.search.data;

/**
 * Result row from the search index.
 * 
 * 
 */
public interface ResultRow extends IndexRow{

	/**
	 * Get the relevance of this index row to the search query.
	 * 
	 * @return
	 */
	double getRelevance();
}
