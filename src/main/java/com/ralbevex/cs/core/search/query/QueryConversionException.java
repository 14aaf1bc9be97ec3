/*
 * Checked exception thrown while converting a generic query to native form; every constructor
 * takes a message, a cause or both.
 */
package com.ralbevex.cs.core.search.query;

public class QueryConversionException extends Exception {

	public QueryConversionException(String message) {
		super(message);
	}

	public QueryConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueryConversionException(Throwable cause) {
		super(cause);
	}

}
