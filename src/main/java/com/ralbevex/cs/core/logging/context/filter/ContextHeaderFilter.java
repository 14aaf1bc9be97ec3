package com.ralbevex.cs.core.logging.context.filter;

import com.ralbevex.cs.core.logging.context.LoggingContext;
import com.ralbevex.cs.core.logging.context.LoggingContextFactory;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Putting this filter in your application's filter chain will allow
 * you to specify header names whose values are to be included
 * in logging output.   
 * <p> 
 * To make values in headers available for logging:
 * <ol>
 * <li>This filter must be added to the application configuration, in the filter chain for your servlet.</li>
 * <li>The header names must begin with one of the prefixes specified in the 
 * <code>header_prefix</code> option, or the default prefix.  The default prefix is 
 * <code>com.ralbevex.cs.core.logging.context.</code>
 * The default prefix would be used if no <code>header_prefix</code> option is given.
 * </li>
 * <li>In the logging context, the value of such a header is stored under
 * the portion of the header name that comes after the prefix.
 * Therefore with the default <code>header_prefix</code> a
 * <code>com.ralbevex.cs.core.logging.context.foo</code> header
 * value is stored under the key <code>foo</code>.
 * </li>
 * <li>
 * Other header prefixes are given by an init param of name <code>header_prefix</code>
 * with a string value comprising a comma-separated list of 
 * header name prefixes whose headers should be included in logging context.
 * <p/>
 * Here is an example snippet for inclusion in a web.xml file that would 
 * copy only headers that start with
 * the string <code>mycompany.mddapp.headers.</code>:
 * <pre>
 *      &lt;!-- MDC headers filter -->
 *     &lt;filter>
 *         &lt;filter-name>headers&lt;/filter-name>
 *         &lt;filter-class>
 *             com.ralbevex.cs.core.logging.context.filter.ContextHeaderFilter
 *         &lt;/filter-class>
 *         &lt;init-param>
 *             &lt;param-name>header_prefix&lt;/param-name>
 *             &lt;param-value>mycompany.mddapp.headers.&lt;/param-value>
 *         &lt;/init-param>
 *    &lt;/filter>
 *    &lt;filter-mapping>
 *        &lt;filter-name>headers&lt;/filter-name>
 *        &lt;url-pattern>/*&lt;/url-pattern>
 *    &lt;/filter-mapping>
 * </pre>
 * </li>
 * </ol>
 * The logging context is cleared after the request if any header was copied.
 */
public class ContextHeaderFilter extends RunOncePerRequestFilter implements
		Filter {
	/**
	 * Header name prefix used when no <code>header_prefix</code> init
	 * parameter is given.
	 */
	public static final String DEFAULT_PREFIX = "com.ralbevex.cs.core.logging.context.";

	/**
	 * Name of parameter to specify the header name prefix whose values are to
	 * be added to the logging context.
	 */
	public static final String HEADER_PREFIX_PARAM_NAME = "header_prefix";
	
	/**
	 * Entries come from a plain comma split with no trimming, so "a., b." gives "a." and " b.",
	 * the second with a leading space.
	 */
	protected String[] prefixes;
	protected LoggingContext context;

	/**
	 * Set context from http request headers.
	 */
	@Override
	public void doFilterWork(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Cleanup runs in finally, so it also happens when the rest of the chain throws, but only
		// when a header was copied.
		boolean didSetContext = false;
		try {
			didSetContext = doSetContextFromHeaders(request);
			chain.doFilter(request, response);
		} finally {
			if (didSetContext)
				doCleanupContext(request);
		}
	}

	/**
	 * Include headers in context.
	 * 
	 * @param request
	 * @return whether any value was set in the context
	 */
	protected boolean doSetContextFromHeaders(HttpServletRequest request) {
		if (log.isTraceEnabled())
			log.trace("setting context from headers for "
					+ request.getRequestURI());

		boolean ret = false;
		for (Enumeration<String> e = request.getHeaderNames(); e
				.hasMoreElements();) {
			String name = e.nextElement();
			// A header is checked against every prefix. "a.b.c" with prefixes "a." and "a.b." is
			// stored under both "b.c" and "c".
			for (String prefix : prefixes) {
				// Requiring the name to be longer than the prefix keeps the stored key from being
				// empty.
				if (name != null && name.startsWith(prefix)
						&& name.length() > prefix.length()) {
					if (log.isTraceEnabled()) {
						log.trace("setting logging context from header '"
								+ name.substring(prefix.length())
								+ "' to '" + request.getHeader(name) + "'.");
					}
					context.setValue(name.substring(prefix.length()), request
							.getHeader(name));
					ret = true;
				}
			}
		}
	
		return ret;
	}

	/**
	 * Clean up
	 * 
	 * @param request
	 */
	protected void doCleanupContext(HttpServletRequest request) {
		if (log.isTraceEnabled()) {
			log.trace("doCleanupContext for " + request.getRequestURI());
		}
		// This calls clear() rather than remove() for each copied key.
		context.clear();
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// Must run first, because the base class builds the already-filtered attribute name here.
		super.init(config);
		String prefix = config.getInitParameter(HEADER_PREFIX_PARAM_NAME);
		if (prefix != null) {
			this.prefixes  = prefix.split(",");
		} else {
			// DEFAULT_PREFIX contains no comma, so this yields exactly one prefix.
			this.prefixes = DEFAULT_PREFIX.split(",");
		}
		// The context is looked up once, at init. setContext can replace it afterwards.
		context = LoggingContextFactory.getLoggingContext();
	}

	public LoggingContext getContext() {
		return context;
	}

	public void setContext(LoggingContext context) {
		this.context = context;
	}
}
