package com.ralbevex.cs.core.http.util;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.Request;
import com.ralbevex.cs.core.http.RequestInterceptor;
import com.ralbevex.cs.core.http.RequestState;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cookie interceptor to add cookies based on name-value pairs.
 * <p>
 * By default, this uses a "cookies.properties" file in the class loaders
 * resource path to look up name-value pairs.
 */
public final class PropertyBasedCookieInterceptor implements RequestInterceptor {
	private static final String PROP_FILE_NAME = "cookies.properties";
	/**
	 * Loaded once when the class initializes, so later edits to the file are not seen. A missing
	 * or unreadable file leaves this map empty and makes intercept a no-op.
	 */
	private static final Map<String,String> cachedCookies = load();


	/**
	 * Intercepts the request and processes the cookies.
	 */
	@Override
	public void intercept(Request req, RequestState state, HostConfig config) {
		// With no configured cookies the request's cookies are left exactly as they were.
		if ( !cachedCookies.isEmpty() ) {
			// convert the array to a map
			Map cookiesInRequest = _toMap(state.getCookies());
			
			// add the cached cookies, by overwriting whatever may be there
			cookiesInRequest.putAll( toCookieMap(cachedCookies, config) );
			
			// convert back to the array
			Collection cookies = cookiesInRequest.values();
			Cookie c[] = new Cookie[ cookies.size() ];
			int x=0;
			for (Iterator it = cookies.iterator(); it.hasNext(); x++) {
				c[x] = (Cookie) it.next();
			}
			
			// update the request
			state.clearCookies();
			state.addCookies(c);
		}
	}
	
	/**
	 * Converts a map of name-values pairs into cookies.
	 * The cookies are set to secure if the config object represents a secure connection.
	 * 
	 * @param propertyMap
	 * @param config
	 * @return "name" is the key, and the cookie is the value.
	 */
	private Map toCookieMap(Map<String,String> propertyMap, HostConfig config) {
		Map ret = new HashMap();
		for (Iterator it = propertyMap.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String value = propertyMap.get(name);
			Cookie c = new Cookie(name, value);
			// Secure is set only when the protocol is exactly "https", compared case-sensitively. No
			// config (full-URL requests) gives a cookie that is not secure.
			c.setSecure( null != config && "https".equals( config.getProtocol() ) );
			ret.put(name, c);
		}
		return ret;
	}
	
	/**
	 * Converts an array of Cookie objects into a Map with
	 * Cookie.getName as the key.
	 * 
	 * @param ar
	 * @return
	 */
	private Map _toMap(Cookie ar[]) {
		Map ret = new HashMap();
		// A null array yields an empty map.
		for (int x = 0; null != ar && x < ar.length; ++x) {
			Cookie c = ar[x];
			ret.put(c.getName(), c);
		}
		return ret;
	}
	
	
	/**
	 * Load the cookies properties file.  The name of the file is "cookies.properties".  This resource is accessed 
	 * from the current thread's class loader.
	 * 
	 * @return cookie names mapped to their values
	 */
	private static Map<String, String> load() {
		Map<String,String> cookies = new HashMap<String, String>();
		Properties props = _readProperties();
		Log log = LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess");
		// Null props means the file was absent or could not be read; both give no cookies.
		if (null != props && props.size() > 0) {
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				String value = props.getProperty(name);				
				cookies.put(name, value);
				
				if (log.isDebugEnabled()) {
					// the cookie value is not logged, it may hold a secret
					StringBuffer buf = new StringBuffer();
					buf.append("Cookie name=").append(name);
					log.debug(buf.toString());
				}
			}
		}
		return cookies;
	}


	/**
	 * Reads the "cookies.properties" file using the current thread's context
	 * class loader.
	 * 
	 * @return
	 */
	private static Properties _readProperties() {
		Properties props = null;
		InputStream is = null;
		try {
			is = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					return loader.getResourceAsStream(PROP_FILE_NAME);
				}
			});
		} catch (Exception ex) {
			LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error(
					"Exception accessing resource " + PROP_FILE_NAME, ex);
			props = null;
		}
		if (null != is) {
			try {
				props = new Properties();
				props.load(is);
			} catch (IOException e) {
				LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error(
						"Exception reading property file " + PROP_FILE_NAME, e);
				// A partly loaded Properties object is discarded, so a read failure never yields a
				// partial cookie set.
				props = null;
			} finally {
				try {
					// The stream is closed even when load fails; a close failure is only logged.
					is.close();
				} catch (IOException e) {
					LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error(
							"Exception closing InputStream ", e);
				}
			}
		}
		return props;
	}

}
