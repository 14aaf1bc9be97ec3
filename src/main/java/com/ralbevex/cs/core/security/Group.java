/*
 * A group identified by its name, with a description.
 */
package com.ralbevex.cs.core.security;

public interface Group {
	String getName();
	String getDescription();
}
