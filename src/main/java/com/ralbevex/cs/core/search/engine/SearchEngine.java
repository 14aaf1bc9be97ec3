package com.ralbevex.cs.core.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;

/**
 * <p>
 * This is the main interface for search engine implementation.
 * </p>
 * This interface is used to index the data present in the database and also to
 * search for the data on the search index.
 * 
 */
public interface SearchEngine {
	/**
	 * Creates a search index for the source data set.
	 * 
	 * @param source
	 *            {@link IndexSource} for which the index needs to be created.
	 * @throws SearchEngineException
	 */
	void index(IndexSource source) throws SearchEngineException;

	/**
	 * Search the underlying index for data.
	 * 
	 * @param indexNames
	 *            list of search indexes which needs to be searched.
	 * @param query
	 *            search query.
	 * @return {@link SearchResult}
	 * @throws SearchEngineException
	 */
	SearchResult<ResultRow> search(List<String> indexNames,
			QueryExpression query) throws SearchEngineException;

	/**
	 * Set the {@link IndexSourceConfig} containing metadata for the
	 * {@link IndexSource} of this search engine. This must be done before the
	 * first call to index method.
	 * 
	 * @param config
	 */
	void setIndexSourceConfig(IndexSourceConfig config);

	/**
	 * Set the {@link QueryConverter} for converting the query to the native
	 * format of the search engine.
	 * 
	 * @param qc
	 */
	void setQueryConverter(QueryConverter qc);

	/**
	 * Set the search engine metadata. This must be called before calling
	 * {@link #index(IndexSource)} or {@link #search(List, QueryExpression)}
	 * methods.
	 * 
	 * @param metadata
	 */
	void setMetadata(SearchEngineMetadata metadata);
}
