package com.ralbevex.cs.core.search.data;

/**
 * Data type of any given field is defined by this enum.
 * 
 */
public enum FieldType {
	TEXT("TEXT"), LARGE_TEXT("LARGE_TEXT"), NUMERIC("NUMERIC"), DATETIME("DATETIME"), FILE_REF(
			"FILE_REF"), INPUT_STREAM("INPUT_STREAM");

	private String _type;

	private FieldType(String type) {
		_type = type;
	}

	/**
	 * getName returns the stored string, which is the same text as the constant's identifier.
	 */
	public String getName() {
		return _type;
	}
}
