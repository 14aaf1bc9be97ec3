/*
 * Describes the logger entries expected in commons-logging.properties, so each logger can be shown
 * with help text and a default level. Seven fixed descriptions, all in the "Loggers" group, are
 * held in one static list. name reports which file they belong to, and iterator walks the list
 * without allowing changes.
 */
package com.ralbevex.cs.core.http;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Descriptions for commons-logging.properties file.
 *
 */
public final class LogPropertyDescriptions implements DescriptionList {
	
	/**
	 * Group label shared by every description here.
	 */
	private static final String _GROUP = "Loggers";
	
	/**
	 * Each Description takes the logger name, help text, default level and group; every default is
	 * INFO except the wire logger, which is set to ERROR because its output is so large.
	 */
	private static final List _descrs = Arrays
			.asList(new Description[] {
					new Description("com.ralbevex.logging.cs.core.http.HttpAccess",
							"This logger is used by HttpAccess API. Errors and warnings encountered during Http access are logged here. This log produces Http Request and Response information, including headers, parameters and body content. DEBUG generally produces large amounts of log.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP),
					new Description("org.apache.http",
							"Top level logger used by HttpComponents library. For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP),
					new Description("org.apache.http.client",
							"This logger is used by HttpComponents library for context logging. For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP),	
                	new Description("org.apache.http.impl.client",
							"This logger is used by HttpComponents library for context logging. For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP),	
					new Description("org.apache.http.impl.conn",
							"This logger is used by HttpComponents library for connection management. See http://hc.apache.org/httpcomponents-client-ga/logging.html for more details.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP),	
					new Description("org.apache.http.wire",
							"This logger is used to log all data transmitted to and from servers when executing HTTP requests. This log should only be enabled to debug problems, as it will produce an extremely large amount of log data, some of it in binary format. For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is ERROR.",
							"ERROR", _GROUP),
					new Description("org.apache.http.headers",
							"This loggers is used to log only the http headers.For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
							"INFO", _GROUP)});
	
	@Override
	public Iterator iterator() {
		// Wrapped as unmodifiable so that remove on the iterator throws instead of altering the
		// shared static list.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	@Override
	public String name() {
		// Names the file these descriptions document.
		return "commons-logging.properties";
	}
}
