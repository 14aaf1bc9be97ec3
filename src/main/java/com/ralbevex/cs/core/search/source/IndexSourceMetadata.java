/*
 * Describes one index source's configuration: per-field descriptors, which fields are indexed or
 * sortable, the unique-ID and default search fields, free-form named string properties, and the
 * search engine the source targets.
 */
package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;

import java.util.List;
import java.util.Set;

public interface IndexSourceMetadata {

	String getName();

	FieldDescriptor getFieldDescriptor(String fieldName);

	String getFieldDescriptorString();

	void setFieldDescriptorString(String value);

	Set<String> getFieldNames();

	boolean indexableField(String fieldName);

	boolean indexAllFields();

	List<String> getSortableFields();

	String getUniqueIDField();

	String getDefaultSearchField();

	String getProperty(String name);

	void setProperty(String name, String value);

	Set<String> getPropertyNames();

	String getSearchEngineName();
}
