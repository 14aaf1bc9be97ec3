package com.ralbevex.cs.core.webreference;

import com.ralbevex.cs.core.uri.Definition;

import java.net.URI;
import java.net.URISyntaxException;

public interface DefinitionResolver {
	/**
	 * Device name that a "d" request parameter must equal to be copied into built query strings.
	 */
	static final String DEFAULT_DEVICE = "default";
	/**
	 * Resolve a definition to a URI.
	 * 
	 * @param definition
	 *            the definition to resolve
	 * @return the resolved URI, or <code>null</code> if the definition cannot
	 *         be resolved
	 */
	URI resolve( Definition definition  ) throws URISyntaxException;
}
