package com.ralbevex.cs.core.uri;

import com.ralbevex.cs.core.util.BeanLocator;
import com.ralbevex.cs.core.webreference.DefinitionResolver;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * An AbstractAssembler provides a common skeletal implementation of an
 * Assembler. The URI is assembled from the scheme, authority, path, query and
 * fragment components supplied by the concrete implementation, and
 * disassembled into a Definition from the components extracted by it.
 * 
 * This AbstractAssembler creates a Log instance using a hard coded name. All
 * logging information should be logged using this Log instance.
 * 
 * @see com.ralbevex.cs.core.uri.Assembler
 */
public abstract class AbstractAssembler implements Assembler {

	/**
	 * A generic placeholder pagename parameter/element key (pagename)
	 */
	protected static final String PAGENAME = "pagename";
	/**
	 * Part of a representation of a charset URL (lowercase)
	 */
	private static final String CHARSET_lower = "_charset_";
	/**
	 * Part of a representation of a charset URL (UPPER case)
	 */
	private static final String CHARSET_upper = "_CHARSET_";
	/**
	 * A copy of the Properties object containing initial parameters.
	 */
	private Properties properties = null;


	/**
	 * Charset for encode and decode. It is null when the constructor's UTF-8 probe failed, and
	 * that null is then handed on to Util.
	 */
	private final String encoding;

	/**
	 * Default constructor for Assembler instantiation/extension. Falls back to
	 * the platform's default encoding if UTF-8 is not supported.
	 */
	protected AbstractAssembler() {
		// Probe once with a throwaway string: only UnsupportedEncodingException matters, and the
		// encoded result is discarded.
		String enc = "UTF-8";
		try {
			Util.encode("fake string", enc);
		} catch (UnsupportedEncodingException e) {
			getLog()
					.warn(
							"UTF-8 encoding not supported by this platform. Using the platform's default encoding as the URL encoding.");
			// Null is kept as the marker for the platform default, and every later encode and
			// decode passes it through.
			enc = null;
		}
		encoding = enc;
	}

	/**
	 * One static logger named by Assembler.LOG_NAME is shared by every subclass, so logging for
	 * all assemblers is configured in one place.
	 */
	private final static Log log = LogFactory
			.getLog(Assembler.LOG_NAME);

	/**
	 * Static Log accessor method
	 * 
	 * @return the log used by this assembler
	 */
	protected final Log getLog() {
		return log;
	}

	/**
	 * Initializes the implementation of an Assembler. The contents of the given
	 * Properties are copied; the Properties object itself is considered to be
	 * owned by the calling class and not this Assembler.
	 * 
	 * @param props
	 *            The configuration Properties object defined for each Assembler
	 *            implementation.
	 */
	public final void setProperties(Properties props) {
		// Copy into a fresh object so later changes to the caller's Properties are not seen here.
		// putAll copies only the object's own entries, not the defaults it was built with. A null
		// argument throws NullPointerException.
		Properties p = new Properties();
		p.putAll(props);
		this.properties = p;
	}

	/**
	 * Retrieves a property value from the Properties that was the initialized
	 * value for configuration.
	 * 
	 * @param name
	 *            The name of the property to retrieve
	 * @param dephault
	 *            The value to return if the property specified by 'name' is not
	 *            initialized in the Properties object, or null
	 * @returns String value of the parameter specified by 'name' or
	 *          <code>dephault</code> if it doesn't exist.
	 */
	protected final String getProperty(String name, String dephault) {
		// properties stays null until setProperties runs, so calling this earlier throws
		// NullPointerException. dephault may itself be null.
		return this.properties.getProperty(name, dephault);
	}

	/**
	 * Assembles the given Definition into a URI. If a DefinitionResolver bean
	 * is available and resolves the Definition, its URI is returned. Otherwise
	 * the URI is built from the components returned by the abstract getters:
	 * 
	 * [&lt;scheme&gt;:][//&lt;authority&gt;][&lt;path&gt;][?&lt;query&gt;][#&lt;fragment&gt;]
	 * 
	 * The path and fragment are quoted as needed; the query is used as given.
	 * 
	 * @param def
	 *            the Definition object to construct a call/URI for.
	 * @throws URISyntaxException
	 *             if the Definition object contains illegal parameters that
	 *             cannot be encoded into a legal URI
	 * @throws IllegalStateException
	 *             if the Definition is for a portlet container
	 */
	public URI assemble(Definition def) throws URISyntaxException {
		// Checked before the resolver, so portlet Definitions always fail even when a resolver
		// could map them.
		if ( def.getContainerType() == Definition.ContainerType.PORTLET )
			throw new IllegalStateException( "This Assembler cannot construct a URI for a Portlet container for Definition " + def + ".  The portlet container must construct the URI.  Check configuration.");
		
		try {
			// A DefinitionResolver bean takes precedence. When it returns null, or no bean is
			// defined, the URI is built from the component getters below.
			DefinitionResolver resolver = BeanLocator
					.getBean("DefinitionResolver", DefinitionResolver.class);
			if (resolver != null) {
				final URI uri = resolver.resolve(def);
				if (uri != null)
					return uri;
			}
		} catch (NoSuchBeanDefinitionException nbe) {
			// we'll carry on then
		}

		// One context is shared by all five getters, called in the order scheme, authority, path,
		// query, fragment. A subclass context can carry state from an earlier getter to a later
		// one.
		final AssemblyContext ac = getAssemblyContext(def);
		final String scheme = getScheme(ac);
		final String authority = getAuthority(ac);
		final String path = getPath(ac);
		final String query = getQuery(ac);
		final String fragment = getFragment(ac);

		final StringBuilder bf = new StringBuilder();
		if (scheme != null)
			bf.append(scheme).append(':');
		if (authority != null)
			bf.append("//").append(authority);
		// The single-component URI constructor quotes illegal characters, and toASCIIString
		// escapes non-ASCII ones; for example path "/a b" becomes "/a%20b".
		if (path != null)
			bf.append(new URI(null, null, path, null, null).toASCIIString());
		// The query is not quoted. An illegal character in it makes the final parse throw
		// URISyntaxException.
		if (query != null)
			bf.append('?').append(query);
		// A URI holding only a fragment renders as "#frag", so no separate '#' is appended.
		if (fragment != null)
			bf.append(new URI(null, null, null, null, fragment).toASCIIString());
		final URI uri = new URI(bf.toString());
		if (log.isDebugEnabled()) {
			log.trace(new StringBuilder()
					.append(
							"Constructing new URI using the following components: \n")
					.append("scheme=").append(scheme).append(" \n").append(
							"authority=").append(authority).append(" \n")
					.append("path=").append(path).append(" \n").append(
							"query=").append(query).append(" \n").append(
							"fragment=").append(fragment).toString());
			log.debug("Assembled URI: " + uri.toASCIIString());
		}
		return uri;
	}

	/**
	 * Returns the scheme component of the URI to be assembled, or null.
	 * 
	 * @param ac
	 *            the assembly context wrapping the Definition being assembled
	 */
	protected abstract String getScheme(AssemblyContext ac);

	/**
	 * Returns the authority component of the URI to be assembled, or null.
	 * 
	 * @param ac
	 *            the assembly context wrapping the Definition being assembled
	 */
	protected abstract String getAuthority(AssemblyContext ac);

	/**
	 * Returns the unquoted path component of the URI to be assembled, or null.
	 * 
	 * @param ac
	 *            the assembly context wrapping the Definition being assembled
	 */
	protected abstract String getPath(AssemblyContext ac);

	/**
	 * Returns the query component of the URI to be assembled, or null. The
	 * returned string is appended to the URI as is, so it must already be
	 * encoded.
	 * 
	 * @param ac
	 *            the assembly context wrapping the Definition being assembled
	 */
	protected abstract String getQuery(AssemblyContext ac);

	/**
	 * Returns the unquoted fragment component of the URI to be assembled, or
	 * null.
	 * 
	 * @param ac
	 *            the assembly context wrapping the Definition being assembled
	 */
	protected abstract String getFragment(AssemblyContext ac);

	/**
	 * Wraps the Definition in the context handed to the component getters
	 * during assembly. Subclasses may return a richer context.
	 */
	protected AssemblyContext getAssemblyContext(Definition d) {
		return new AssemblyContext(d);
	}

	/**
	 * A pass-through Definition implementation that forwards every call to the
	 * wrapped Definition. Subclasses may extend it to carry additional state
	 * used during assembly.
	 */
	protected static class AssemblyContext implements Definition {
		/**
		 * Every Definition method below forwards to this object unchanged.
		 */
		private final Definition _definition;

		/**
		 * Creates a new AssemblyContext that uses the Definition object passed at
		 * construction for all method call forwarding.
		 * 
		 * @param def
		 *            the Definition implementation being wrapped.
		 */
		protected AssemblyContext(Definition def) {
			_definition = def;
		}

		public String getScheme() {
			return _definition.getScheme();
		}

		public String getAuthority() {
			return _definition.getAuthority();
		}

		public ContainerType getContainerType() {
			return _definition.getContainerType();
		}

		public AppType getAppType() {
			return _definition.getAppType();
		}

		public String getParameter(String name) {
			return _definition.getParameter(name);
		}

		public String[] getParameters(String name) {
			return _definition.getParameters(name);
		}

		public Collection getParameterNames() {
			return _definition.getParameterNames();
		}

		public String getFragment() {
			return _definition.getFragment();
		}

		public Object getAttribute(String name) {
			return _definition.getAttribute(name);
		}

		public Collection getAttrbuteNames() {
			return _definition.getAttrbuteNames();
		}

		public boolean sessionEncode() {
			return _definition.sessionEncode();
		}

		public SatelliteContext getSatelliteContext() {
			return _definition.getSatelliteContext();
		}


		/**
		 * @return The original definition this was constructed with.
		 */
		protected final Definition getOriginalDefinition() {
			return _definition;
		}

		/**
		 * Answers a contextually defined parameter. Default behavior of this
		 * method is to always return null.
		 */
		public Object getContextParameter(Object key) {
			return null;
		}
	}

	/**
	 * Returns null as soon as a subclass getter marks the context foreign, so the next Assembler
	 * in the chain can try. Getters run in a fixed order, query first, and isForeign is checked
	 * after each one so no later getter runs on a URI already rejected.
	 */
	public Definition disassemble(java.net.URI uri, Definition.ContainerType ct)
			throws URISyntaxException {
		final Log log = getLog();
		if (log.isDebugEnabled()) {
			log.debug("Disassembling URI: " + uri);
		}

		final DisassemblyContext ctx = getDisassemblyContext(uri);
		try {
			Map qryParams = getQuery(ctx);
			if (ctx.isForeign())
				return null;

			Definition.AppType appType = getAppType(ctx);
			if (ctx.isForeign())
				return null;

			Definition.SatelliteContext satelliteContext = getSatelliteContext(ctx);
			if (ctx.isForeign())
				return null;

			boolean encode = getSessionEncode(ctx);
			if (ctx.isForeign())
				return null;

			String scheme = getScheme(ctx);
			if (ctx.isForeign())
				return null;
			String authority = getAuthority(ctx);
			if (ctx.isForeign())
				return null;

			String fragment = getFragment(ctx);
			if (ctx.isForeign())
				return null;

			// The container type comes from the caller, not the URI; the query map is set after
			// construction.
			Simple result = new Simple(encode, satelliteContext, ct, scheme,
					authority, appType, fragment);
			result.setQueryStringParameters(qryParams);
			return result;
		} catch (IllegalArgumentException iae) {
			// An IllegalArgumentException from any getter, such as a failed decode, is reported as
			// URISyntaxException with the URI text as its input.
			throw new URISyntaxException(uri.toString(), iae.toString());
		}
	}

	/**
	 * Returns the session encode setting of the URI to be disassembled
	 * based on the DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the URI to disassemble.
	 */
	protected abstract boolean getSessionEncode(DisassemblyContext dctx);

	/**
	 * Returns the satellite context of the URI to disassemble based on the
	 * DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the URI to disassemble.
	 */
	protected abstract Definition.SatelliteContext getSatelliteContext(
			DisassemblyContext dctx);

	/**
	 * Extract the scheme component of the URI to disassemble based on the
	 * DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the scheme to
	 *            disassemble.
	 */
	protected abstract String getScheme(DisassemblyContext dctx);

	/**
	 * Extract the authority component of the URI to disassemble based on the
	 * DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the authority to
	 *            disassemble.
	 */
	protected abstract String getAuthority(DisassemblyContext dctx);

	/**
	 * Extract the fragment component of the URI to disassemble based on the
	 * DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the fragment to
	 *            disassemble.
	 */
	protected abstract String getFragment(DisassemblyContext dctx);

	/**
	 * Extract the appType component of the URI to disassemble based on the
	 * DisassemblyContext object.
	 * 
	 * @param dctx
	 *            the DisassemblyContext object containing the appType to
	 *            disassemble.
	 */
	protected abstract Definition.AppType getAppType(DisassemblyContext dctx);

	/**
	 * Overridable so subclasses can return a DisassemblyContext subclass carrying their own
	 * parsing state.
	 */
	protected DisassemblyContext getDisassemblyContext(URI uri) {
		return new DisassemblyContext(uri);
	}

	/**
	 * Per-call state for one disassembly: the URI, plus a flag that getters set when the URI is
	 * not theirs.
	 */
	protected static class DisassemblyContext {
		private final URI _uri;
		private boolean _isForeign;

		/**
		 * Constructor for derived classes to instantiate.
		 * 
		 * @param uri
		 *            The URI that this Disassembly context represents the contents
		 *            of.
		 */
		protected DisassemblyContext(URI uri) {
			this._uri = uri;
			// Starts not foreign. setForeign only ever sets the flag, so once set it stays set for
			// this context.
			_isForeign = false;
		}

		public final void setForeign() {
			this._isForeign = true;
		}

		public final boolean isForeign() {
			return this._isForeign;
		}

		/**
		 * Answers the URI that this Disassembly context represents the
		 * contents of.
		 */
		public final URI getURI() {
			return _uri;
		}

		/**
		 * Answers a contextually defined parameter. The definition of what
		 * parameters may be passed to this method and what value is returned is
		 * to be defined by the implementation of a derived Assembler. Default
		 * behavior of this method is to always return null.
		 * 
		 * @param key
		 *            The name that identifies the contextual parameter
		 * @return Any non-null, Assembler defined value or null, typically
		 *         indicating that the parameter has no special meaning to the
		 *         Assembler
		 */
		public Object getContextParameter(Object key) {
			return null;
		}
	}

	/**
	 * Called first in disassemble, so this is the earliest point at which a URI can be marked
	 * foreign.
	 */
	protected abstract Map getQuery(DisassemblyContext ctx);

	/**
	 * Convenience encode method that calls Util.encode... and converts any
	 * excaptions to runtime exceptions
	 * 
	 * @param string
	 *            the string to be encoded
	 * 
	 * @return the string after application of the default encoding scheme and
	 *         null if the arg passed in is null.
	 * @throws IllegalStateException
	 *             if the encoding is not supported
	 */
	protected final String encode(String string) {
		try {
			String result;
			// A null input returns null without touching the encoding.
			if (string == null)
				result = null;
			else
				result = Util.encode(string, encoding);
			return result;
		} catch (UnsupportedEncodingException ex) {
			String msg = "Unexpected failure encoding string '" + string
					+ "'using an encoding (" + encoding + ").  Exception: "
					+ ex;
			// The checked exception becomes IllegalStateException so callers need no throws
			// clause; the cause survives only as text in the message.
			throw new IllegalStateException(msg);
		}

	}

	/**
	 * Uses the default encoding for this assembler to perform a decode
	 * 
	 * @param string
	 *            the string to be decoded
	 * 
	 * @return the string after application of the default encoding scheme and
	 *         null if the arg passed in is null.
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	protected final String decode(String string) {
		return decode(string, null);
	}

	/**
	 * Uses the explicitly passed encoding to perform a decode; if it is null,
	 * the default encoding of this assembler is used.
	 * 
	 * @param string
	 *            the string to be decoded
	 * @param encoding
	 *            the encoding to use, or null
	 * @return the decoded string, or null if the string passed in is null.
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	protected final String decode(String string, String encoding) {
		String result;
		if (string == null)
			result = null;
		else {
			// A null argument falls back to this assembler's encoding, which may itself be null
			// after a failed UTF-8 probe.
			if (encoding == null)
				encoding = this.encoding;

			try {
				result = Util.decode(string, encoding);
			} catch (IllegalArgumentException iae) {
				// Rethrown with the input and encoding in the message; inside disassemble this
				// surfaces as URISyntaxException.
				throw new IllegalArgumentException("Failure decoding string '"
						+ string + "' using encoding '" + encoding + "'.  ("
						+ iae.getMessage() + ")");
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException("Unexpected failure decoding string '"
						+ string
						+ "'using encoding '"
						+ encoding
						+ "'.  (" + ex + ")");
			}
		}
		return result;
	}

	/**
	 * Parses out the various paramter names and values separated by '=' and
	 * '&' and returns a map of decoded names to the decoded values given for
	 * each name. The charset named by a _charset_ parameter, if any, is used
	 * for decoding.
	 * 
	 * @param qry
	 *            string representing a URI formatted set of parameters.
	 */
	protected final Map<String, String[]> parseQueryString(String qry) {
		// Null or empty input returns an empty mutable map, never null.
		Map<String, String[]> rawPairs = new HashMap<String, String[]>();
		if (qry == null) {
			return rawPairs;
		}
		int inlen = qry.length();
		if (inlen == 0) {
			return rawPairs;
		}
		if (log.isTraceEnabled()) {
			log.trace("Parsing query string: " + qry);
		}
		int startAt = 0;
		boolean bDone = false;
		int iequal;
		// Each pass reads one pair. The name runs from startAt to the next '=', and the value runs
		// to the next '&' after it or to the end.
		while ((!bDone) && ((iequal = qry.indexOf("=", startAt)) != -1)) {
			String v;
			int iamper = qry.indexOf("&", iequal);
			String n = qry.substring(startAt, iequal);
			n = n.trim();
			// A '=' at the very end stops parsing, so a trailing "x=" adds no entry.
			if (++iequal >= inlen) {
				break;
			}
			if (iamper == -1) {
				v = qry.substring(iequal);
			} else {
				v = qry.substring(iequal, iamper);
			}
			// Without a further '&' this is the last pair.
			if (iamper != -1) {
				startAt = (iamper + 1);
			} else {
				bDone = true;
			}
			v = v.trim();
			// Repeated names keep every value in arrival order; for example "a=1&a=2&b=x" yields a
			// -> [1, 2] and b -> [x].
			String[] av = rawPairs.get(n);
			if (av == null) {
				av = new String[1];
				av[0] = v;
				rawPairs.put(n, av);
				continue;
			} else {
				// In case of multiple parameters of the same name,
				// cheaply inflate the value buffer and append the
				// new string in the corresponding element.
				String[] newVal = new String[av.length + 1];
				System.arraycopy(av, 0, newVal, 0, av.length);
				newVal[av.length] = v;
				rawPairs.put(n, newVal);
			}
		}
		// now that we have the raw pairs, we need to calculate the charset used
		// from
		// the set.
		String[] _charset_ = rawPairs.get(CHARSET_lower) == null ? rawPairs
				.get(CHARSET_upper) : rawPairs.get(CHARSET_lower);
		// The lowercase _charset_ name wins over the uppercase one. Its raw, undecoded value names
		// the charset for every key and value, and an absent one means this assembler's default.
		String encoding;
		if (_charset_ == null)
			encoding = null;
		else
			switch (_charset_.length) {
			// Unreachable from the loop above, which only stores arrays of length one or more.
			case 0:
				throw new IllegalStateException(
						"Somehow an empty _charst_ param made it into our map. Impossible...");
			case 1:
				encoding = _charset_[0];
				break;
			// A repeated _charset_ parameter throws IllegalStateException rather than choosing one
			// value.
			default:
				throw new IllegalStateException(
						"Too many values of _charset_ found in the URL");
			}

		Map<String, String[]> res = new HashMap<String, String[]>(rawPairs.size());
		for (String rawKey : rawPairs.keySet()) {
			// Decoding waits until the charset is known, because the _charset_ pair may come after
			// other pairs in the string.
			String key = decode(rawKey, encoding);
			String[] val = rawPairs.get(rawKey);
			for (int i = 0; i < val.length; i++) {
				String rawVal = val[i];
				// Values are decoded in place, so the arrays in rawPairs are reused in the result.
				val[i] = decode(rawVal, encoding);
				if (log.isTraceEnabled()) {
					StringBuilder bf = new StringBuilder(
							"Parsing query string.  Found raw pair [name]=[value]: ");
					bf.append('[').append(rawKey).append(']').append('=').append(
							'[').append(rawVal).append(']');
					bf.append(" decoded to: ");
					bf.append('[').append(key).append(']').append('=')
							.append('[').append(val[i]).append(']');
					log.trace(bf);
				}

			}
			res.put(key, val);
		}
		return res;
	}
}
