package com.ralbevex.cs.core.http;

/**
 * Used to denote an Exception in HttpAccess land. Any Exceptions generated in
 * the lower layers: IOException, ClientException, MalformedURL etc. are
 * translated to this Exception.
 * 
 */
public final class HttpAccessException extends Exception {

	/**
	 * Package-private, so only this package creates it.
	 */
	HttpAccessException(Exception ex) {
		super(ex);
	}

	/**
	 * Carries a message without an underlying cause.
	 */
	HttpAccessException(String message) {
		super(message);
	}

}
