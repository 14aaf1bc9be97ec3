/*
 * One sort key of a query, given by a field name, a boolean flag and a locale.
 */
package com.ralbevex.cs.core.search.query;

import java.util.Locale;

/**
 * Sort order.
 * 
 */
public interface SortOrder {

	String getFieldName();

	boolean getAse();

	Locale getLocale();
}
