package com.ralbevex.cs.core.http;

/**
 * Constants shared by the HTTP access classes.
 */
public final class Constants {
	/**
	 * Charset of multipart data given without one.
	 */
	public static final String DEFAULT_FILE_ENCODING = "UTF-8";

	private Constants() {
	}
}
