package com.ralbevex.cs.core.search.engine;

/**
 * Checked exception declared by SearchEngine when indexing or searching fails.
 */
public class SearchEngineException extends Exception {

	public SearchEngineException(String message) {
		super(message);
	}

	public SearchEngineException(String message, Throwable cause) {
		super(message, cause);
	}

}
