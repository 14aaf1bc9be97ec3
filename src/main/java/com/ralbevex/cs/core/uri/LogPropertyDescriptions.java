/*
 * Publishes descriptions of the two URI loggers, for the assembler and for definitions, each
 * defaulting to INFO in the "Loggers" group, as a DescriptionList named after the commons-logging
 * properties file.
 */
package com.ralbevex.cs.core.uri;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {
	private static final String GROUP_LOGGERS = "Loggers";

	private static List list = new ArrayList();
	static {
		list
				.add(new Description(
						"com.ralbevex.logging.cs.core.uri.assembler",
						"This is logger used by the URI assembler engine and all assemblers.",
						"INFO", GROUP_LOGGERS));
		list
				.add(new Description(
						"com.ralbevex.logging.cs.core.uri.definition",
						"This is the logger used by URI definitions and the related implementations.",
						"INFO", GROUP_LOGGERS));
	}

	/**
	 * The shared static list is wrapped unmodifiable on each call, so callers can iterate the
	 * entries but cannot remove them.
	 */
	public Iterator iterator() {
		return Collections.unmodifiableList(list).iterator();
	}

	public String name() {
		return "commons-logging.properties";
	}
}
