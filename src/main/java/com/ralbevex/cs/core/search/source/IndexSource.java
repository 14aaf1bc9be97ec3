package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.QueryExpression;

import java.util.List;

/**
 * A named source of documents for a search index. It supplies new, modified and deleted rows as
 * Iterables whose resources are set up before each method returns, a delete query, and its own
 * metadata.
 */
public interface IndexSource {
	String getName();

	/**
	 * This method must ensure that all required resources have been established
	 * prior to returning an Iterator over IndexRow instances representing all
	 * previously unindexed documents. In theory, if the iterator is subsequently
	 * not exhausted, all resource calls made prior to construction of the iterator
	 * should be cleaned up in the of data iteration/iterator use.
	 * 
	 * @return a list of previously unindexed documents
	 * @throws IndexSourceException
	 */
	Iterable<IndexRow> getNew() throws IndexSourceException;

	/**
	 * This method must ensure that all required resources have been established
	 * prior to returning an Iterator over IndexRow instances representing all
	 * modified documents. In theory, if the iterator is subsequently
	 * not exhausted, all resource calls made prior to construction of the iterator
	 * should be cleaned up in the of data iteration/iterator use.
	 * 
	 * @return a list of modified documents
	 * @throws IndexSourceException
	 */
	Iterable<IndexRow> getModified() throws IndexSourceException;

	/**
	 * This method must ensure that all required resources have been established
	 * prior to returning an Iterator over IndexRow instances representing all
	 * deleted documents. In theory, if the iterator is subsequently
	 * not exhausted, all resource calls made prior to construction of the iterator
	 * should be cleaned up in the of data iteration/iterator use.
	 * 
	 * @return a list of deleted documents
	 * @throws IndexSourceException
	 */
	Iterable<IndexRow> getDeleted() throws IndexSourceException;

	/**
	 * Returns a query expression that when passed to any operating search engine will uniquely
	 * identify any and all documents that should be deleted from the search engine, regardless
	 * of the state of the source data.  If the current state of the source data is necessary
	 * to creating the delete query, that resource aquisition and query construction must take
	 * place prior to returning from this method.
	 * 
	 * @return a delete query
	 */
	QueryExpression getDeleteQuery();

	/**
	 * Only this method of the pair declares IndexSourceException, so only the start of a pass can
	 * report a source failure as a checked exception.
	 */
	void startIndexing() throws IndexSourceException;

	/**
	 * Declares no checked exception, so a failure while ending can only surface as an unchecked
	 * one.
	 */
	void endIndexing(List<IndexRow> modifiedRows);

	IndexSourceMetadata getConfiguration();
}
