/*
 * Checked exception thrown by IndexSource operations; its four constructors mirror those of
 * Exception, taking an optional message and an optional cause.
 */
package com.ralbevex.cs.core.search.source;

public final class IndexSourceException extends Exception {
	public IndexSourceException() {
		super();
	}

	public IndexSourceException(final String message) {
		super(message);
	}

	public IndexSourceException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

	public IndexSourceException(final Throwable throwable) {
		super(throwable);
	}
}
