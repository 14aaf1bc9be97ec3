package com.ralbevex.cs.core.logging.context.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the filters of HTTP requests: each HTTP request is handed to
 * {@link #doFilter(HttpServletRequest, HttpServletResponse, FilterChain)}, and any other request
 * goes on down the chain untouched.
 */
public abstract class HttpFilter implements Filter {
	protected final Log log = LogFactory.getLog("com.ralbevex.logging.cs.core.logging.context.filter");

	public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
		} else {
			chain.doFilter(request, response);
		}
	}

	public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
	}
}
