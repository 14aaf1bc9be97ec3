/*
 * Immutable record of a property's name, description, default value and category, read through
 * accessors named after each field.
 */
package com.ralbevex.cs.core.properties;

public final class Description {
	final private String m_name, m_description, m_category, m_defaultValue;
	
	/**
	 * The constructor takes the default value before the category, though the fields are assigned
	 * in the other order.
	 */
	public Description(String name, String description, String defaultValue, String category) {
		m_name = name;
		m_description = description;
		m_category = category;
		m_defaultValue = defaultValue;
	}
	
	public final String category() {
		return m_category;
	}
	public final String name () {
		return m_name;
	}
	public final String description () {
		return m_description;
	}
	public final String defaultValue() {
		return m_defaultValue;
	}
}
