package com.ralbevex.cs.core.realtime.messaging;

/**
 * Enumerated type that identifies the contained object.
 */
public enum DetailType {
	UNDEFINED("UNDEFINED"), PUBHISTORY("PUBHISTORY");

	DetailType(String pName) {
		name = pName;
	}

	/**
	 * toString returns the stored name, which matches the constant's identifier.
	 */
	public String toString() {
		return name;
	}

	private String name;
}
