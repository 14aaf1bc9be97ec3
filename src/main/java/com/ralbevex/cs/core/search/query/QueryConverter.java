package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;

/**
 * <p>
 * Responsible for converting the generic query format to the native query
 * format. Class implementing this interface will be responsible for converting
 * abstract query to concrete query format.
 * </p>
 * 
 */
public interface QueryConverter<T> {

	/**
	 * Set the {@link IndexSourceConfig} containing metadata for the
	 * index source.
	 * 
	 * @param config
	 */
	void setIndexSourceConfig(IndexSourceConfig config);

	/**
	 * Set the metadata for the search engine.
	 * 
	 * @param metadata
	 */
	void setSearchEngineMetadata(SearchEngineMetadata metadata);

	/**
	 * Returns the search engine specific format of the query.
	 * 
	 * @param query
	 *            generic query in the form of {@link QueryExpression}.
	 * @param indexNames
	 *            list of index names on which query needs to execute.
	 * @return
	 * @throws QueryConversionException
	 */
	T getNativeForm(QueryExpression query, List<String> indexNames)
			throws QueryConversionException;

}
