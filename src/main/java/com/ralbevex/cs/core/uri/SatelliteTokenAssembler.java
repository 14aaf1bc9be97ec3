package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements a scheme that embeds other URI fields as URL parameters in an URI
 * that has a scheme of "satellitescheme", a path and fragment of "/" and
 * "satellitefragment", respectively.
 */
public final class SatelliteTokenAssembler extends QueryAssembler {

	/**
	 * The scheme of the token.
	 */
	public static String SATELLITE_SCHEME = "satellitescheme";
	/**
	 * The fragment of the token.
	 */
	public static String SATELLITE_FRAGMENT = "satellitefragment";
	/**
	 * The host portion of the token.
	 */
	public static String SATELLITE_TOKEN = "SSURI";

	/**
	 * The name of the parameter that holds a class name that identifies the
	 * assembler to use to reassemble the URL.
	 */
	public static String PREFERRED_ASSEMBLER = SATELLITE_TOKEN + "assembler";
	/**
	 * The name of the URL parameter that holds the value of the scheme of the
	 * the URI before conversion to a token.
	 */
	public static String SCHEME_PARAM = SATELLITE_TOKEN + "scheme";
	/**
	 * The name of the URL parameter that holds the value of the authority of
	 * the URI before conversion to a token.
	 */
	public static String AUTHORITY_PARAM = SATELLITE_TOKEN + "authority";
	/**
	 * The name of the URL parameter that holds the value of the container type
	 * for this URI before conversion to a token.
	 */
	public static String CONTAINER_TYPE_PARAM = SATELLITE_TOKEN + "container";
	/**
	 * The name of the URL parameter that holds the application type for this
	 * URI before conversion to a token.
	 */
	public static String APP_TYPE_PARAM = SATELLITE_TOKEN + "apptype";
	/**
	 * The name of the URL parameter that holds the value of the fragment for
	 * this URI before conversion to a token.
	 */
	public static String FRAGMENT_PARAM = SATELLITE_TOKEN + "fragment";
	/**
	 * The name of the URL parameter that holds a boolean value that indicates
	 * if session encoding of the URL is required.
	 */
	public static String SESSION_ENCODE_PARAM = SATELLITE_TOKEN + "session";
	/**
	 * The name of the URL parameter that holds the value of the satellite
	 * context before conversion to a token.
	 */
	public static String SATELLITE_CONTEXT_PARAM = SATELLITE_TOKEN
			+ "sscontext";
	/**
	 * Copies the definition's query parameters and its URI fields into one map of String arrays,
	 * so the query assembler writes all of them as query parameters. The fields are added after
	 * the user parameters, so they overwrite any user parameter with the same name.
	 */
	private static class STAssemblyContext extends AssemblyContext {
		
		private final Map params;

		STAssemblyContext(final Definition def) {
			super(def);
			this.params = new HashMap();
			final Iterator i = def.getParameterNames().iterator();
			while (i.hasNext()) {
				final String name = (String) i.next();
				this.params.put(name, def.getParameters(name));
			}
			Object o = def.getScheme();
			if (null != o)
				this.params.put(SCHEME_PARAM, toStringArray(o));
			
			o = def.getAuthority();
			if (null != o)
				this.params.put(AUTHORITY_PARAM, toStringArray(o));
			// Container type, app type, session flag and satellite context are stored even when
			// null, because disassemble returns null if any of these four parameters is missing.
			this.params.put(CONTAINER_TYPE_PARAM, toStringArray(def.getContainerType()));
			this.params.put(APP_TYPE_PARAM, toStringArray(def.getAppType()));
			o = def.getFragment();
			if (null != o)
				this.params.put(FRAGMENT_PARAM, toStringArray(o));
			this.params.put(SESSION_ENCODE_PARAM, toStringArray(def.sessionEncode()));
			this.params.put(SATELLITE_CONTEXT_PARAM, toStringArray(def.getSatelliteContext()));
			// The preferred assembler is written only for STADefinition, and only when it is
			// non-null.
			if (def instanceof STADefinition){
				final String assembler = ((STADefinition)def).getPreferredAssembler();
				if (assembler != null)
					this.params.put(PREFERRED_ASSEMBLER, toStringArray(assembler));				
			}
		}

		/**
		 * Null becomes a one-element array holding null rather than an empty array, so
		 * getParameter can always read p[0].
		 */
		private static String[] toStringArray(final Object o) {
			final String[] result;
			if (null == o)
				result = new String[] { null };
			else
				result = new String[] { o.toString() };
			return result;
		}

		public String getParameter(String name) {
			final String[] p = (String[]) this.params.get(name);
			if (null != p)
				return p[0];
			return null;
		}

		public String[] getParameters(String name) {
			return (String[]) this.params.get(name);
		}

		public Collection getParameterNames() {
			return this.params.keySet();
		}

	}
	
	protected AssemblyContext getAssemblyContext(final Definition def) {
		return new STAssemblyContext(def);
	}

	public String getScheme(final AssemblyContext def) {
		return SATELLITE_SCHEME;
	}

	public String getAuthority(final AssemblyContext def) {
		return SATELLITE_TOKEN;
	}

	public String getPath(final AssemblyContext def) {
		return "/";
	}

	public String getFragment(final AssemblyContext def) {
		return SATELLITE_FRAGMENT;
	}

	public Definition disassemble(final URI uri, Definition.ContainerType ct)
			throws URISyntaxException {
		// A URI that is not a token gives null rather than an exception. This covers a wrong
		// scheme or fragment, and a missing required parameter further down.
		if (!SATELLITE_SCHEME.equals(uri.getScheme()))
			return null;
		if (!SATELLITE_FRAGMENT.equals(uri.getFragment()))
			return null;
		final Map params;
		try {
			params = parseQueryString(uri.getRawQuery());
		} catch (IllegalArgumentException iae) {
			// A malformed query is reported as URISyntaxException, the same checked type the
			// method already declares.
			throw new URISyntaxException(uri.toString(), iae.toString());
		}
		String[] as = null;
		String scheme = null;
		String authority = null;
		String fragment = null;
		boolean sessionEncode;
		String assembler = null;
		as = (String[]) params.remove(SCHEME_PARAM);
		if (null == as)
			scheme = null;
		else
			scheme = as[0];
		as = (String[]) params.remove(AUTHORITY_PARAM);
		if (null == as)
			authority = null;
		else
			authority = as[0];
		as = (String[]) params.remove(PREFERRED_ASSEMBLER);
		if (null == as)
			assembler = null;
		else
			assembler = as[0];
		as = (String[]) params.remove(CONTAINER_TYPE_PARAM);
		if (null == as)
			return null;
		final Definition.ContainerType containerType = Definition.ContainerType.valueOf(as[0]);
		
		as = (String[]) params.remove(APP_TYPE_PARAM);
		if (null == as)
			return null;
		final Definition.AppType appType = Definition.AppType.valueOf(as[0]);

		as = (String[]) params.remove(FRAGMENT_PARAM);
		if (null == as)
			fragment = null;
		else
			fragment = as[0];
		
		as =(String[]) params.remove(SESSION_ENCODE_PARAM);
		if (null == as)
			return  null;
		// Any value other than "true" (ignoring case) gives false.
		sessionEncode = Boolean.valueOf(as[0]).booleanValue();
		as = (String[]) params.remove(SATELLITE_CONTEXT_PARAM);
		if (null == as)
			return  null;
		
		final Definition.SatelliteContext ssContext = Definition.SatelliteContext.valueOf(as[0]);

		// Scheme, authority, fragment and assembler may be null here; the other four values were
		// required above.
		final STADefinition result = new STADefinition(sessionEncode, ssContext, containerType, scheme, authority, appType, fragment, assembler); 
		result.setQueryStringParameters(params);
		return result;
	}

	/**
	 * A Simple definition that also carries the name of the assembler to use when the token is
	 * turned back into a URL.
	 */
	public static class STADefinition extends Simple {
	
		final String mPreferredAssembler;
	
		/**
		 * Copies the other definition's fields, parameters and attributes, then adds the preferred
		 * assembler.
		 */
		public STADefinition(Definition def, String preferredAssembler) {
			super(def.sessionEncode(), def.getSatelliteContext(),
					def.getContainerType(), def.getScheme(), def.getAuthority(),
					def.getAppType(), def.getFragment());
			for (Iterator it = def.getParameterNames().iterator(); it.hasNext();) {
				final String key = (String) it.next();
				final String[] val = def.getParameters(key);
				setQueryStringParameter(key, val);
			}
			for (Iterator it = def.getAttrbuteNames().iterator(); it.hasNext();) {
				final String key = (String) it.next();
				final Object val = def.getAttribute(key);
				setAttribute(key, val);
			}
			mPreferredAssembler = preferredAssembler;
		}
	
		/**
		 * Used by disassemble, which sets the query parameters separately afterwards.
		 */
		private STADefinition(boolean sessionEncode,
				SatelliteContext ssContext, ContainerType cType, String scheme,
				String authority, AppType aType, String fragment, String preferredAssembler) 
		{
			super(sessionEncode, ssContext, cType, scheme, authority, aType, fragment);
			mPreferredAssembler=preferredAssembler;
		}
	
		public String getPreferredAssembler() {
			return mPreferredAssembler;
		}
	}
}
