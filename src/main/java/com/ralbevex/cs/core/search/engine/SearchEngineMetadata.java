package com.ralbevex.cs.core.search.engine;

import java.util.Set;

public interface SearchEngineMetadata {
	/**
	 * Get the folder where all the search indexes are stored.
	 * 
	 * @return
	 */
	String getWorkingFolder();

	/**
	 * Returns the class name which converts the query to the native format on
	 * the search engine. 
	 * 
	 * @return
	 */
	String getQueryConverterClass();

	/**
	 * Get the value of the given property.
	 * 
	 * @param property
	 * @return
	 */
	String getProperty(String property);
	
	/**
	 * Names of all the properties that can be read through getProperty, so callers can enumerate
	 * them.
	 */
	Set<String> getPropertyNames();
}
