/*
 * Resolves a source name to its IndexSource instance.
 */
package com.ralbevex.cs.core.search.source;

public interface IndexSourceLocator {
	IndexSource locateIndexSource(String name);
}
