/*
 * Puts the caller's address into the shared logging context so log lines can include it, then
 * passes the request on.
 */
package com.ralbevex.cs.core.logging.context.filter;

import com.ralbevex.cs.core.logging.context.LoggingContextFactory;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteAddressFilter extends HttpFilter {

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The factory always returns one shared context, backed by log4j MDC when loadable.
		LoggingContextFactory.getLoggingContext().setValue("remote.address", request.getRemoteAddr());
		chain.doFilter(request, response);

	}

}
