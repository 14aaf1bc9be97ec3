/*
 * Declares a store of named values for log output; ContextHeaderFilter fills it from request
 * headers and calls clear after the request.
 */
package com.ralbevex.cs.core.logging.context;

import java.util.Map;

public interface LoggingContext {
	public static final String CSPAGENAME = "PAGE";
	public static final String CSELEMENT = "ELEMENT";
	public static final String CLIENTID = "CLIENTID";
	
	/**
	 * Get all values from the context.
	 * @return The values.
	 */
	public abstract Map<String, ? extends Object> getContext();

	/**
	 * Keys include these constants and "remote.address".
	 */
	public abstract void setValue(String name, Object value);

	public abstract void remove(String name);

	public abstract void clear();

}
