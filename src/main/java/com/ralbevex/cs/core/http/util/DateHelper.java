package com.ralbevex.cs.core.http.util;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Helper class to reduce the Date and String conversions.
 * <p>
 * Current implementation uses the Apache HttpClient.
 * 
 * @category NotForUI
 * @exclude
 */
public final class DateHelper {
	private DateHelper() {
		// static
	}

	/**
	 * Parses a date string
	 * 
	 * @param date
	 * @return
	 */
	public static Date parse(final String date) {
		// The checked DateParseException becomes an unchecked IllegalArgumentException that keeps
		// the bad input in its message and the original as cause.
		try {
			return DateUtils.parseDate(date);
		} catch (DateParseException e) {
			throw new IllegalArgumentException("Invalid date format: " + date, e);
		}
	}

	/**
	 * Formats a date.
	 * 
	 * @param date
	 * @return
	 */
	public static String format(final Date date) {
		// DateUtils.formatDate writes the RFC 1123 pattern in GMT.
		return DateUtils.formatDate(date);
	}
}
