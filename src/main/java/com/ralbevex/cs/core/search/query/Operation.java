/*
 * Lists the operations a query condition can apply; toString returns a name equal to the
 * constant's own name.
 */
package com.ralbevex.cs.core.search.query;

public enum Operation {
	EQUALS("EQUALS"), CONTAINS("CONTAINS"), RANGE("RANGE"), RANGE_INCLUSIVE(
			"RANGE_INCLUSIVE"), STARTS_WITH("STARTS_WITH"), PHRASE("PHRASE"), WILDCARD(
			"WILDCARD"), SIMILAR("SIMILAR");

	Operation(String type) {
		this.type = type;
	}

	private String type;

	public String toString() {
		return type;
	}

}
