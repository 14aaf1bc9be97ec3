package com.ralbevex.cs.core.logging.context.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RunOncePerRequestFilter extends HttpFilter {
	/**
     * Suffix that gets appended to the filter name for the "already filtered" request attribute.
     */
    public static final String ALREADY_FILTERED_SUFFIX = ".FILTERED";
    
    /**
     * Used as a prefix for the "already filtered" request attributes
     * to avoid clashing with other attribute names
     */
    public static final String ALREADY_FILTERED_PREFIX = "com.ralbevex.cs.core.logging.context.filter.";
    
    /**
     * This <tt>doFilter</tt> implementation stores a request attribute for
     * "already filtered", proceeding without filtering again if the
     * attribute is already there.
     * @see #getAlreadyFilteredAttributeName
     * @see #shouldNotFilter
     * @see #doFilterWork
     */
    @Override
    public final void doFilter(HttpServletRequest request, 
    		HttpServletResponse response, 
    		FilterChain chain) throws IOException, ServletException {
        String alreadyFilteredAttributeName = getAlreadyFilteredAttributeName();
        
        // When the marker attribute is already set, as when the same request reaches a filter of
        // this name again, the chain continues without repeating the work.
        if (request.getAttribute(alreadyFilteredAttributeName) != null
        	|| shouldNotFilter(request)) {
            // Proceed without invoking this filter...
            chain.doFilter(request, response);
        }
        else  {
            // Do invoke this filter...
            request.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
            doFilterWork(request, response, chain);
        }
    }
    
    /**
     * Subclasses implement this method to put filtering work into
     * effect, typically including a call to 
     * <code>filterChain.doFilter(request, response)</code> 
     * if filter processing should continue for the request.
     */
    public abstract void doFilterWork(HttpServletRequest request,
                HttpServletResponse response,
                FilterChain filterChain)
                throws IOException, ServletException;

    private String defaultAlreadyFilteredAttributeName = null;
    
    @Override
    public void init(FilterConfig config) throws ServletException {
    	// A filter named "headers" gives
    	// "com.ralbevex.cs.core.logging.context.filter.headers.FILTERED". Subclasses overriding
    	// init must call super.init, or the name stays null.
    	defaultAlreadyFilteredAttributeName = ALREADY_FILTERED_PREFIX
		+ config.getFilterName() + ALREADY_FILTERED_SUFFIX;
    }
    
    /**
     * Return name of the request attribute that identifies that a request
     * is already filtered.  The default implementation takes the filter name
     * to construct the name of a request attribute ending with 
     * '.FILTERED'.
     * <p> 
     * Subclasses of RunOncePerRequestFilter may wish to use
     * different attribute names.
     */
    protected String getAlreadyFilteredAttributeName() {
    	return defaultAlreadyFilteredAttributeName;
    }
    
    /**
     * Can be overridden in subclasses for custom filtering control,
     * returning <code>true</code> to avoid filtering of the given request.
     * @param request current HTTP request
     * @return whether the given request should <i>not</i> be filtered
     * @throws ServletException in case of errors
     */
    protected boolean shouldNotFilter(HttpServletRequest request)
            throws ServletException {

        // By default every request not already marked is filtered.
        return false;
    }

}
