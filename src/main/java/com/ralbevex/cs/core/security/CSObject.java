package com.ralbevex.cs.core.security;

import java.util.Map;

public interface CSObject {
	/**
	 * Fixed marker string exposed to every implementer; any code comparing against it depends on
	 * this exact text.
	 */
	public static final String ANY = "_ANY_";

	/**
	 * type of the object
	 * 
	 * @return
	 */
	String getType();

	/**
	 * Optional property of the object
	 * 
	 * @return
	 */
	String getSubtype();

	/**
	 * Optional property of the object
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Optional property of the object
	 * 
	 * @return
	 */
	String getSite();

	/**
	 * pass in properties for future expansion
	 * 
	 * @return
	 */
	Map<String, String> getProperties();

}
