/*
 * Publishes one configurable property, the logger used by web-reference URL resolution, with
 * default level INFO in the "Loggers" group. It offers this through the DescriptionList contract
 * as a read-only iterator, under the name of the commons-logging properties file.
 */
package com.ralbevex.cs.core.webreference;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {
	private static final String _GROUP = "Loggers";
	/**
	 * WebreferenceResolver gets its logger by this name, so this entry's level controls that
	 * class's output.
	 */
	public static final String LOG_NAME = "oracle.ralbevex.sites.webreference";
	/**
	 * List of commons-logging property descriptions
	 */
	private static final List<Description> _descrs = Arrays
			.asList(new Description[] { new Description(
					LOG_NAME,
					"This is logger used by the URL resolution and creation.",
					"INFO", _GROUP) });

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.properties.DescriptionList#iterator()
	 */
	public Iterator iterator() {
		// The unmodifiable wrapper makes the iterator's remove throw
		// UnsupportedOperationException, so callers cannot change the shared static list.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.properties.DescriptionList#name()
	 */
	public String name() {
		// This is the name of the properties file the description list belongs to.
		return "commons-logging.properties";
	}
}
