/*
 * Reports the configured index source names and returns the metadata for each one by name.
 */
package com.ralbevex.cs.core.search.source;

import java.util.List;

public interface IndexSourceConfig {
	List<String> getIndexSources();

	IndexSourceMetadata getConfiguration(String sourceName);
}
