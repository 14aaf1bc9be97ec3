package com.ralbevex.cs.core.logging.context;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class LoggingContextFactory {
	private static volatile LoggingContext _context = null;
	
	protected LoggingContextFactory() {
	
	}

	
	public static LoggingContext getLoggingContext() {
		// Log4j's MDC is used only if its class is present and its context is not null. Otherwise
		// InheritingLoggingContext is used.
		if (_context == null) {
			synchronized(LoggingContextFactory.class) {
				// Another thread may have chosen the context while this one waited.
				if (_context != null) {
					return _context;
				}
				//Check into using a log4j logging context
				try {
					// Passing false checks that the class exists without initializing it. A
					// missing class is caught below and leads to the fallback.
					Class.forName("org.apache.log4j.MDC", false, getContextClassLoader());
					// Only a usable context is published; other threads never see a rejected one.
					LoggingContext mdc = new MDCLoggingContext();
					if (null!=mdc.getContext()) {
						_context = mdc;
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
