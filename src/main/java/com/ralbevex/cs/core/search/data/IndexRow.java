package com.ralbevex.cs.core.search.data;

import java.util.Set;

/**
 * Represents one row in the index.
 * 
 * 
 */
public interface IndexRow {
	/**
	 * Get names of all the fields in the index.
	 * 
	 * @return
	 */
	Set<String> getFieldNames();

	/**
	 * Get the data for a given field.
	 * 
	 * @param fieldName
	 * @return
	 */
	IndexData getIndexData(String fieldName);
}
