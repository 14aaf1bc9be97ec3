package com.ralbevex.cs.core.search.engine;

import java.util.List;

/**
 * Looks up configured engines by name; the names from getEngineNames are the keys for getMetadata
 * and getEngine.
 */
public interface SearchEngineConfig {
	/**
	 * Returns the list of all the search engines configured in this system.
	 * 
	 * @return
	 */
	List<String> getEngineNames();

	/**
	 * Return the metadata of the search engine.
	 * 
	 * @param engineName
	 * @return
	 */
	SearchEngineMetadata getMetadata(String engineName);

	/**
	 * Returns the implementation of {@link SearchEngine} for the given engine
	 * name.
	 * 
	 * @param engineName
	 * @return
	 */
	SearchEngine getEngine(String engineName);
}
