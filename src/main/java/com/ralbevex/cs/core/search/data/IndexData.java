package com.ralbevex.cs.core.search.data;

import java.io.InputStream;

/**
 * Represents index data for a given field.
 * 
 */
public interface IndexData {

	/**
	 * Separator used for dates while storing. This separator will make sure
	 * that the tokenizer does not split the date on "-".
	 */
	public static final String DateSeparator = "_D_";

	/**
	 * Get the name of the field.
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Get the data in String form. If data is null, then data obtained out of
	 * {@link #getDataStream()} will be used for search.
	 * 
	 * @return
	 */
	String getData();

	/**
	 * Get the data as a stream. This is mostly used for binary documents. If
	 * stream contains data, then its output will be used instead of string
	 * returned by {@link #getData()}.
	 * 
	 * @return {@link InputStream}
	 */
	InputStream getDataStream();

	/**
	 * Carries the type, tokenizing, storage and boost settings that govern how this field's data
	 * is indexed.
	 */
	FieldDescriptor getFieldDescriptor();

}
