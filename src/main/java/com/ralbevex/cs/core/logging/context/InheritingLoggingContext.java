package com.ralbevex.cs.core.logging.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Logging context kept per thread. A thread starts with a copy of the values of the thread that
 * created it.
 */
public class InheritingLoggingContext implements LoggingContext {
	private static final InheritableThreadLocal<Map<String, Object>> _values = new InheritableThreadLocal<Map<String, Object>>() {
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}

		protected Map<String, Object> childValue(Map<String, Object> parentValue) {
			return new HashMap<String, Object>(parentValue);
		}
	};

	public Map<String, ? extends Object> getContext() {
		return Collections.unmodifiableMap(_values.get());
	}

	public void setValue(String name, Object value) {
		_values.get().put(name, value);
	}

	public void remove(String name) {
		_values.get().remove(name);
	}

	public void clear() {
		_values.get().clear();
	}
}
