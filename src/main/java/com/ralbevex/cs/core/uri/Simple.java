package com.ralbevex.cs.core.uri;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Simple implementation of {@link Definition}.
 */
public class Simple implements Definition {

	private final SatelliteContext ssContext;
	private final AppType appType;
	private final String scheme;
	private final String authority;
	private final String fragment;
	private final ContainerType containerType;
	/**
	 * Map<String, String[]>.
	 */
	private Map params = new TreeMap();
	/**
	 * Map<String, Object>
	 */
	private Map attributes = new TreeMap();
	private final boolean sessionEncode;
	
	
	/**
	 * Ctor
	 * @param enc
	 * @param context
	 * @param ct
	 * @param scheme
	 * @param authority
	 * @param at
	 * @param frag
	 */
	public Simple(final boolean enc, final SatelliteContext context, final ContainerType ct, 
			final String scheme, final String authority, final AppType at, final String frag) {
		this.sessionEncode = enc;
		this.ssContext = context;
		this.appType = at;
		this.scheme = scheme;
		this.authority = authority;
		this.fragment = frag;
		this.containerType = ct;
	}
	/**
	 * Appends to the existing values without changing the old array; for example, {"a"} plus "b"
	 * stores a new {"a","b"}. Returns the previous array, or null on first use.
	 */
	public String[] setQueryStringParameter(String name, String value){
		final String[] origVal = (String[]) this.params.get(name);
		final String[] newVal;
		if (origVal == null){
			newVal = new String[]{value};
		}else{
			newVal = new String[origVal.length+1];
			System.arraycopy(origVal, 0, newVal, 0, origVal.length);
			newVal[origVal.length] = value;
		}
		this.params.put(name, newVal);
		return origVal;
	}
	/**
	 * 
	 * @param name 
	 * @param value
	 * @return array that was replaced or null if none was replaced.
	 */
	public String[] setQueryStringParameter(String name, String[] value){
		// Replaces all values for the name, and the array is stored as passed. Unlike
		// setQueryStringParameters, the type is not checked.
		return (String[]) this.params.put(name, value);
	}
	
	/**
	 * Set the parameters to the given map.  The previous value 
	 * of the internal structure is returned.
	 * 
	 * @param args the new parameters 
	 * @return the old map
	 * @exception IllegalArgumentException if the parameter map is not a map of String -> String[]
	 */
	public Map setQueryStringParameters(Map args){
		// Every entry is validated before anything changes, so a rejected map leaves the current
		// parameters in place. A null value fails the String[] check.
		final Map old = this.params;

		for (final Iterator i = args.keySet().iterator(); i.hasNext();){
			final Object key = i.next();
			final Object val = args.get(key);
			
			if (key != null && ! (key instanceof String))
				throw new IllegalArgumentException("Map key must be a String");
			
			if (! (val instanceof String[]))
				throw new IllegalArgumentException("Map value must be a String array.");
		}
		// A new TreeMap is used, so later changes to args are not seen and names stay in sorted
		// order. The arrays themselves are shared with args.
		this.params = new TreeMap();
		this.params.putAll(args);
		return old;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.uri.Definition#getAppType()
	 */
	public AppType getAppType() {
		return this.appType;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.uri.Definition#getFragment()
	 */
	public String getFragment() {
		return this.fragment;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.uri.Definition#getScheme()
	 */
	public String getScheme() {
		return this.scheme;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.uri.Definition#getAuthority()
	 */
	public String getAuthority() {
		return this.authority;
	}

    public  ContainerType getContainerType(){
    	return this.containerType;
    }
    
	/**
	 * Return the first value of the parameter with the given name.
	 */
	public String getParameter(final String sName){ 
        final String[] as = (String[]) this.params.get(sName);
        if (as == null)
            return null;
        else
            return as[0];
    }

	/**
	 * Return all the values of the parameter with the given name.
	 */
	public String[] getParameters(final String sName){ 
        // Returns the stored array itself, not a copy.
        final String[] as = (String[]) this.params.get(sName);
        if (as == null)
            return null;
        else
            return as;
    }
	
	/**
	 * Return an unmodifiable set of parameter names.
	 */
	public Collection getParameterNames() { 
        // This is a read-only view, but it still reflects later parameter changes.
        return Collections.unmodifiableSet(this.params.keySet()); 
    }

	/**
	 * @return Returns the session encoding status
	 */
	public boolean sessionEncode() {
		return this.sessionEncode;
	}

	/**
	 * @return Returns the satellite context
	 */
	public SatelliteContext getSatelliteContext() {
		return this.ssContext;
	}
	public Object getAttribute(String key){
		return this.attributes.get(key);
	}
	/**
	 * This is the live key set of the attribute map.
	 */
	public Collection getAttrbuteNames(){
		return this.attributes.keySet();
	}
	public void setAttribute(String key, Object value){
		this.attributes.put(key, value);
	}
}
