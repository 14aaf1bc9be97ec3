package com.ralbevex.cs.core.logging.context;

import java.util.Map;

import org.apache.log4j.MDC;

/**
 * Logging context kept in log4j's MDC, so log4j layouts can print its values.
 */
public class MDCLoggingContext implements LoggingContext {

	/**
	 * @return the MDC of this thread, or null while nothing was put in it
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ? extends Object> getContext() {
		return MDC.getContext();
	}

	public void setValue(String name, Object value) {
		MDC.put(name, value);
	}

	public void remove(String name) {
		MDC.remove(name);
	}

	public void clear() {
		MDC.clear();
	}
}
