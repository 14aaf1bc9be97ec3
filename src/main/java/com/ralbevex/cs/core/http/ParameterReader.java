/*
 * Reads HttpClient and application settings from properties files and turns them into typed values
 * keyed by property name. Each public getter builds a file name from its arguments and passes it
 * to _propsFromFile, which loads the file once through _readProperties and converts it with
 * _readData. Results, including empty maps for missing files, stay in a static cache for the life
 * of the class. _readData sorts each key by the fixed lists below to pick its conversion and sends
 * structured values to _processOtherData and its parsers; bad or unknown entries are logged and
 * dropped rather than failing the load.
 */
package com.ralbevex.cs.core.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.message.BasicHeader;

/**
 * Supplies Parameter values from properties files. It has knowledge of supplied values'
 * implementation classes and will produce warnings in log if unknown or unwanted
 * parameter specified by the caller. 
 *	
 */
public final class ParameterReader {
	
	/**
	 * Keyed by the file name as built, before lowercasing; entries are never removed, so edits to
	 * a file are not seen after its first read.
	 */
	private static final Map<String, Map<String, Object>> _cachedProp = Collections
			.synchronizedMap(new HashMap<String, Map<String, Object>>());

	/**
	 * These lists decide how _readData converts a key; a key found in none of them is logged as
	 * unknown.
	 */
	private static final List _stringTypeProperties = Arrays.asList(new String[] { "http.useragent",
			"http.protocol.element-charset", "http.protocol.content-charset", "http.origin-server",
			"http.protocol.cookie-policy", "http.auth.credential-charset", "http.connection-manager.factory-class-name" });
	private static final List _booleanTypeProperties = Arrays.asList(new String[] {
			"http.protocol.single-cookie-header", "http.protocol.strict-transfer-encoding",
			"http.protocol.expect-continue", "http.tcp.nodelay", "http.connection.stalecheck",
			"http.protocol.handle-redirects", "http.protocol.allow-circular-redirects",
			"http.protocol.handle-authentication", "http.protocol.reject-relative-redirect" });
	private static final List _integerTypeProperties = Arrays.asList(new String[] {
			"http.protocol.wait-for-continue", "http.socket.timeout", "http.socket.buffer-size", "http.socket.linger",
			"http.connection.max-line-length", "http.connection.max-header-count", "http.connection.timeout",
			"http.connection.max-status-line-garbage", "http.connection-manager.max-total","http.conn-manager.max-total",
			"http.protocol.max-redirects" });
	/**
	 * Values here must name a class that Class.forName can load.
	 */
	private static final List _classNameProperties = Arrays.asList(new String[] { 
			"http.connection-manager.factory-object",
			"http.virtual-host", "http.default-host", "http.route.default-proxy", "http.route.local-address", "http.route.forced-route" });
	private static final List _otherProperties = Arrays.asList(new String[] { "http.protocol.version",
			"http.protocol.cookie-datepatterns", "http.conn-manager.max-per-route", "http.default-headers","http.conn-manager.timeout"  });

	/**
	 * Application-specific keys, all converted in _processOtherData.
	 */
	private static final List _csSpecificProperties = Arrays.asList(new String[] {
			"cs.SecureProtocolSocketFactory","cs.RequestInterceptor","cs.RequestRetryCount","cs.suppressPasswordNames","cs.ssl.key.store.file",
			"cs.ssl.key.store.pass" ,"cs.ssl.port"});
	
	/**
	 * Splits on "${" (spaces allowed between $ and {) or on "}", so "${a}${b}" yields "", "a", "",
	 * "b"; callers skip the empty pieces.
	 */
	private static final Pattern _pat_delimit = Pattern.compile("(\\$\\s*\\{)|\\}");
	private static final Pattern _pat_semiCol = Pattern.compile(";");
	private static final Pattern _pat_dot = Pattern.compile("\\.");
	private static final Pattern _pat_equals = Pattern.compile("=");

	/**
	 * Settings shared by every request come from httpaccess.properties.
	 */
	public static synchronized Map getHttpAccessParameters() {
		return _propsFromFile("httpaccess.properties");
	}
	
	/**
	 * Per-type settings; type post reads post.properties.
	 */
	public static synchronized Map getRequestParameters(String type) {
		return _propsFromFile(type + ".properties");
	}
	
	/**
	 * Builds protocol-hostname-port.properties, so http, host1 and 8080 give
	 * http-host1-8080.properties.
	 */
	public static synchronized Map getHostConfigParameters(String protocol, String hostname,int port) {
		StringBuilder buf = new StringBuilder(protocol);
		buf.append("-").append(hostname);
		buf.append("-").append(port);
		buf.append(".properties");
		
		return _propsFromFile(buf.toString());
	}

	/**
	 * Same pattern led by the request type, for example get-http-host1-8080.properties.
	 */
	public static synchronized Map getRequestParameters(String reqType, String protocol, String hostname,int port) {
		StringBuilder buf = new StringBuilder(reqType);
		buf.append("-").append(protocol);
		buf.append("-").append(hostname);
		buf.append("-").append(port);
		buf.append(".properties");
		
		return _propsFromFile(buf.toString());
	}

	/**
	 * Returns the parsed parameters of the given file, reading it only once;
	 * a missing file is cached as an empty map.
	 */
	private static Map _propsFromFile(String propFileName) {
		Map<String, Object> ret = null;
		// A cached empty map is non-null, so a missing file is not looked up again.
		if (null == (ret = _cachedProp.get(propFileName))) {
			Properties p = null;
			// The file is read under its lowercased name, so a mixed-case host name still finds a
			// lowercase file.
			if (null != (p = _readProperties(propFileName.toLowerCase()))) {
				ret = _readData(p);
			} else {
				ret = Collections.EMPTY_MAP;
			}
			_cachedProp.put(propFileName, ret);
		}
		return ret;
	}

	/**
	 * Loads the named file from the context class loader, or from the directory
	 * given by the http-prop-dir system property when it is found there.
	 */
	private static Properties _readProperties(final String name) {

		Properties props = null;
		// Runs privileged so the class path lookup works under a security manager even when the
		// calling code lacks that permission.
		InputStream is = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				return loader.getResourceAsStream(name);
			}
		});

		String sDir;
		// When the http-prop-dir system property is set, a file of the same name in that folder
		// replaces the class path copy; if the folder has none, the class path copy is used.
		if (null != (sDir = System.getProperty("http-prop-dir"))) {
			try {
				InputStream fromDir = new FileInputStream(new File(sDir, name));
				// The file in the folder wins; the class path's stream is closed.
				if (null != is)
					_close(is);
				is = fromDir;
			} catch (FileNotFoundException e) {
				LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").debug("File " + name + " cannot be located at " + sDir,
						e);
			}
		}

		if (null != is) {
			try {
				props = new Properties();
				props.load(is);
			} catch (IOException e) {
				// A file that fails to load is treated as missing.
				props = null;
			} finally {
				_close(is);
			}
		}

		return props;
	}

	private static void _close(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error("Exception closing InputStream ", e);
		}
	}

	/**
	 * Converts the known properties to their typed values; invalid and unknown
	 * entries are logged and left out.
	 */
	private static Map<String, Object> _readData(Properties props) {
		Log log = LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess");
		Map<String, Object> data = new HashMap<String, Object>();
		for (Iterator it = props.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String propValue = props.getProperty(key);
			Object value = null;
			// Empty values are skipped without any warning.
			if (null != propValue && 0 != propValue.length()) {
				if (_stringTypeProperties.contains(key)) {
					value = propValue;
				} else if (_booleanTypeProperties.contains(key)) {
					// Only true or false, in any case, pass; "yes" is logged and dropped.
					if (!"true".equalsIgnoreCase(propValue) && !"false".equalsIgnoreCase(propValue)) {
						log.warn("Invalid parameter value " + propValue + " ignored for key " + key);
					} else {
						value = Boolean.valueOf(propValue);
					}
				} else if (_integerTypeProperties.contains(key)) {
					try {
						value = new Integer(propValue);
					} catch (java.lang.NumberFormatException ex) {
						log.warn("Invalid parameter value " + propValue + " ignored for key " + key, ex);
					}
				} else if (_classNameProperties.contains(key)) {
					try {
						// Loads and initializes the named class only to prove it exists; the name,
						// not the Class, is stored.
						Class.forName(propValue);
						value = propValue;
					} catch (Exception e) {
						log.warn("Invalid parameter value " + propValue + " ignored for key " + key);
					}

				} else if (_otherProperties.contains(key) || _csSpecificProperties.contains(key)) {
					value = _processOtherData(key, propValue);
				} else {
					log.warn("Unknown parameter " + key);
				}
				if (null != value) {
					data.put(key, value);
				}
			}

		}
		return data;
	}

	private static Object _processOtherData(String key, String propValue) {
		Object retVal = null;
		StringBuilder logMsg = new StringBuilder();
		// Each parser returns null on bad input, and its branch adds a syntax hint for the warning
		// logged below.
		if (key.equals("http.protocol.version")) {
			retVal = _getHttpVersion(propValue);
			if (null == retVal) {
				logMsg.append("Syntax: int(major).int(minor) Example: 1.1");
			}
		} else if (key.equals("http.protocol.cookie-datepatterns")) {
			retVal = _getDateParsers(propValue);
			if (null == retVal) {
				logMsg.append("Syntax: Specify the collection with each element enclosed in ${}. ").append(
						"Example: ${EEE, dd-MMM-yyyy HH-mm-ss z}${EEE, dd MMM yy HH:mm:ss z}");
			}
		} else if (key.equals("http.conn-manager.max-per-route")) {
			retVal = _getConnMan_MaxPerRoute(propValue);
			if (null == retVal) {
				logMsg.append("Syntax: specify ${String(host);int(port);String(protocol);int(max connections)}. ").append("Example: ${theserver;7001;http;100}");
			}
		} else if (key.equals("http.default-headers")) {
			retVal = _getDefaultHeaders(propValue);
			if (null == retVal) {
				logMsg.append("Syntax: Specify each header in ${name=header name;value=header value}");
			}
		} else if (key.equals("http.conn-manager.timeout")) {
			retVal = _getTimeout(propValue);
			if (null == retVal) {
				logMsg.append("Syntax: the value must be a parsable into long.");
			}
		} else if ("cs.SecureProtocolSocketFactory".equals(key) || "cs.ssl.key.store.file".equals(key) || "cs.ssl.key.store.pass".equals(key) 
			|| "cs.ssl.port".equals(key)) {
			// These values are passed through as text unchanged.
			retVal = propValue;
		} else if ("cs.RequestInterceptor".equals(key)) {
			retVal = _getInterceptors(propValue);
		} else if ("cs.RequestRetryCount".equals(key)) {
			retVal = _getRetryCount(propValue);
		} else if ("cs.suppressPasswordNames".equals(key)) {
			retVal = _getPasswordVars(propValue);
		}

		// A null result drops the entry from the map and logs the value, the key and any syntax
		// hint.
		if (retVal == null) {
			StringBuilder logBuf = new StringBuilder();
			logBuf.append("Invalid parameter value ").append(propValue);
			logBuf.append(" for key ").append(key);
			logBuf.append(".Entry ignored.");
			logBuf.append(logMsg);
			LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").warn(logBuf.toString());
		}

		return retVal;
	}
	
	private static Object _getInterceptors(String propValue) {
		if (null == propValue || propValue.length() == 0)
			return Collections.EMPTY_LIST;
		// "a;b" gives the list [a, b]; no trimming is done.
		String[] pieces = _pat_semiCol.split(propValue);
		return Arrays.asList(pieces);
	}
	
	private static Object _getRetryCount(String propValue) {
		try {
			// An unparsable count returns null, so the entry is dropped with a warning.
			return Integer.parseInt(propValue);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object _getPasswordVars(String propValue) {
		if (null == propValue || propValue.length() == 0)
			return Collections.EMPTY_LIST;
		String[] pieces = _pat_semiCol.split(propValue);
		return Arrays.asList(pieces);
	}

	private static Long _getTimeout(String propValue) {
		try {
			// The timeout stays a Long; "30000" gives 30000L.
			return new Long(propValue);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Parses headers given as ${name=header name;value=header value}...
	 */
	private static Collection _getDefaultHeaders(String propValue) {
		List<Header> ret = new ArrayList<Header>();

		// For "${name=Accept;value=text/html}" the pieces are "" and
		// "name=Accept;value=text/html", which yield a BasicHeader Accept: text/html; only the
		// text after each = is used, and the words name and value are not checked.
		String[] pieces = _pat_delimit.split(propValue);
		for (int i = 0; i < pieces.length; i++) {
			if (null != pieces[i] && !"".equals(pieces[i])) {
				String[] nameVal = _pat_semiCol.split(pieces[i]);
				if (nameVal.length == 2) {
					String[] n = _pat_equals.split(nameVal[0]);
					String[] v = _pat_equals.split(nameVal[1]);
					if (2 == n.length) {
						// "value=" splits to one piece and gives an empty value, as does a value
						// that holds another =.
						String val = v.length == 2 ? v[1] : "";
						ret.add(new BasicHeader(n[1], val));
					}
				}
			}
		}
		// Null rather than an empty list tells _processOtherData that nothing parsed.
		return ret.size() > 0 ? ret : null;
	}

	/**
	 * Parses route limits given as ${protocol;host;port;max connections}...
	 */
	private static Map _getConnMan_MaxPerRoute(String propValue) {
		Map<String, ConnPerRouteBean> ret = new HashMap<String, ConnPerRouteBean>();
		String[] pieces = _pat_delimit.split(propValue);
		for (int i = 0; i < pieces.length; i++) {
			if (null != pieces[i] && !"".equals(pieces[i])) {
				String[] data = _pat_semiCol.split(pieces[i]);
				// Pieces without exactly four fields are skipped without a warning.
				if (data.length == 4) {
					try {
						// One bean holds every route's limit.
						ConnPerRouteBean connPerRouteBean = ret.containsKey("http.conn-manager.max-per-route")
								? ret.get("http.conn-manager.max-per-route") : new ConnPerRouteBean();
				        // Fields are read as protocol;host;port;max, so "${http;host1;7001;100}"
				        // limits host1:7001 over http to 100 connections, and every route goes
				        // into the one bean.
				        HttpHost hh = new HttpHost(data[1], Integer.parseInt(data[2]), data[0]);
						HttpRoute route = new HttpRoute(hh);
						connPerRouteBean.setMaxForRoute(route, new Integer(data[3]));
						ret.put("http.conn-manager.max-per-route", connPerRouteBean);
					} catch (java.lang.NumberFormatException ex) {
						LogFactory
								.getLog("com.ralbevex.logging.cs.core.http.HttpAccess")
								.warn(
										new StringBuilder()
												.append("Could not parse ")
												.append(propValue)
												.append(
														" Syntax: specify ${String(protocol);String(host);int(port);int(max connections)}.")
												.append("Example: ${http;theserver;7001;100} ").toString());
					}

				}
			}

		}
		// The map holds at most the one key; null when no route parsed.
		return ret.size() > 0 ? ret : null;
	}

	private static Collection _getDateParsers(String propValue) {
		List<String> ret = new ArrayList<String>();
		String[] pieces = _pat_delimit.split(propValue);
		for (int i = 0; i < pieces.length; i++) {
			if (null != pieces[i] && !"".equals(pieces[i])) {
				// Text outside ${} is kept too, so a single pattern written without braces is
				// accepted as one element.
				ret.add(pieces[i]);
			}
		}

		return ret.size() > 0 ? ret : null;
	}

	private static HttpVersion _getHttpVersion(String propValue) {
		if (null != propValue) {
			String[] data = _pat_dot.split(propValue);
			// "1.1" gives HTTP 1.1; "1" has one part and yields null; parts after the second, as
			// in "1.1.5", are ignored.
			if (data.length >= 2) {
				try {
					int major = Integer.parseInt(data[0]);
					int minor = Integer.parseInt(data[1]);
					return new HttpVersion(major, minor);
				} catch (java.lang.NumberFormatException ex) {
					// not a valid version, fall through to null
				}
			}
		}
		return null;
	}

}
