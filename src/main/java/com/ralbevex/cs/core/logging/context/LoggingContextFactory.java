package com.ralbevex.cs.core.logging.context;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class LoggingContextFactory {
	private static LoggingContext _context = null;
	
	protected LoggingContextFactory() {
	
	}

	
	public static LoggingContext getLoggingContext() {
		// Log4j's MDC is used only if its class is present and its context is not null. Otherwise
		// InheritingLoggingContext is used.
		if (_context == null) {
			synchronized(LoggingContextFactory.class) {
				//Check into using a log4j logging context
				try {
					// Passing false checks that the class exists without initializing it. A
					// missing class is caught below and leads to the fallback.
					Class.forName("org.apache.log4j.MDC", false, getContextClassLoader());
					_context = new MDCLoggingContext();
					if (null==_context.getContext()) {
						_context = null;
					}
					
				}
				catch (Exception e) {
					//it's not a problem
				}
				if (_context == null) {
					_context = new InheritingLoggingContext();
				}
			}
		}
		return _context;
	}

	protected static ClassLoader getContextClassLoader() {
		return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>(){
					public ClassLoader run() {
						return Thread.currentThread().getContextClassLoader();
					}
				});

	}

	
	
	
}
