package com.ralbevex.cs.core.search.data;

public interface FieldDescriptor {
	/**
	 * Get the field type. This is one of the constants defined in
	 * {@link FieldType} class.
	 * 
	 * @return
	 */
	FieldType getType();

	/**
	 * Should the tokens in this field be analyzed?
	 * 
	 * @return
	 */
	Boolean isTokenized();

	/**
	 * Returns a Boolean object, so callers must allow for null before unboxing.
	 */
	Boolean isStoredInIndex();

	/**
	 * Boost applied to this field's term value in search.
	 * 
	 * @return
	 */
	Integer getBoost();
}
