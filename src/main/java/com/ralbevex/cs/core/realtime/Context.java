package com.ralbevex.cs.core.realtime;

import java.util.Map;

public interface Context {
	/**
	 * String constants shared by all implementations. getProperties uses Object keys, so String
	 * keys fit it.
	 */
	public final static String 	_ICS = "_ics";
	public final static String 	_EXTERNAL_PROPS = "_ext_props";
	
	
	String getUserName();

	String getPassword();

	/**
	 * Additional properties by which this context could be customized
	 * @return the properties
	 */
	Map<Object,Object> getProperties();
}
