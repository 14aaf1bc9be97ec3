/*
 * Turns a Definition into a URI using two of its attributes: a "webreferences" list of
 * WebReferencesBean and an optional "hosts" map from web root to host URL. The bean's asset URL is
 * decoded first. If its web root maps to a non-empty host, the result is an absolute URI: host
 * scheme, host and port, the host path joined to the asset path, and a query built from the
 * definition's remaining parameters. Otherwise the result is a relative URI made of the asset path
 * alone.
 */
package com.ralbevex.cs.core.webreference;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.cs.core.uri.SatelliteTokenAssembler;
import com.ralbevex.cs.core.uri.Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebreferenceResolver implements DefinitionResolver {
	/**
	 * Named by LogPropertyDescriptions.LOG_NAME, so its level is the one described there.
	 */
	private static Log _log = LogFactory.getLog(LogPropertyDescriptions.LOG_NAME);
	/**
	 * Parameter names matched exactly by equals are never copied into the query.
	 */
	private List<String> filteredSystemQueryAttributeNames = Arrays.asList(SatelliteTokenAssembler.SATELLITE_SCHEME,
			SatelliteTokenAssembler.AUTHORITY_PARAM, SatelliteTokenAssembler.APP_TYPE_PARAM,
			SatelliteTokenAssembler.CONTAINER_TYPE_PARAM, SatelliteTokenAssembler.FRAGMENT_PARAM,
			SatelliteTokenAssembler.SESSION_ENCODE_PARAM, SatelliteTokenAssembler.SATELLITE_CONTEXT_PARAM, "c", "cid",
			"pagename", "childpagename", "blobtable", "blobcol", "blobkey", "blobwhere", "ssbinary", "rendermode");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.webreference.DefinitionResolver#resolve(com.ralbevex
	 * .cs.core.uri.Definition)
	 */
	public URI resolve(Definition definition) throws URISyntaxException {
		// Without this attribute resolve returns null.
		if (definition.getAttribute("webreferences") != null) {

			// A value that is not a List throws ClassCastException here, outside the try, so it
			// reaches the caller.
			List<WebReferencesBean> webreferences = (List<WebReferencesBean>) definition.getAttribute("webreferences");

			// Every path inside the try returns, so the first bean decides the result. Later beans
			// are tried only after an earlier one throws.
			for (WebReferencesBean webref : webreferences) {
				// Runs before the try, so a decode failure escapes the loop instead of moving on
				// to the next bean.
				String assetURL = this.decode(webref.getAssetURL());
				try {
					// Map of Hosts
					Map<String, String> hosts = (Map<String, String>) definition.getAttribute("hosts");

					if (hosts != null) {
						String host = hosts.get(webref.getWebRoot());
						if (StringUtils.isNotEmpty(host)) {
							URI hostURI = new URI(host);
							String path = hostURI.getPath();
							if (!path.endsWith("/")) {
								assetURL = "/" + assetURL;
							}

							// The query is null when no parameters remain, so the URI then has no
							// "?". Its keys and values are already encoded, so it is appended as it is.
							URI base = new URI(hostURI.getScheme(), null, hostURI.getHost(), hostURI.getPort(), path + assetURL,
									null, null);
							String query = getQueryString(definition);
							return null == query ? base : new URI(base.toString() + '?' + query);
						}
						else {
							// With no host for this web root, the result is a path-only relative
							// URI. The multi-argument constructor quotes characters that are
							// illegal in a path.
							return new URI(null, null, assetURL, null, null);
						}

					}
					else {
						return new URI(null, null, assetURL, null, null);
					}
				}
				catch (Exception e) {
					// The error is logged and the loop moves to the next bean. If every bean
					// throws, resolve returns null.
					_log.error("Exception in generating ICS in WebreferenceResolver resolve", e);
				}
			}
		}
		return null;
	}

	/**
	 * Emits one key=value pair per value, so a key with several values repeats.
	 */
	private String getQueryString(Definition definition) {
		StringBuilder qryStr = new StringBuilder();
		for (Iterator iterator = definition.getParameterNames().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
		    /*
		     * Do not propagate ics  or system attributes for ics uri creation
		     */
			if (filteredSystemQueryAttributeNames.contains(key)) {
				continue;
			}
			/*
			 * Do not propagate the "d" parameter used to identify the device
			 * unless it names the default device.
			 */
			if ( "d".equals(key) && !DEFAULT_DEVICE.equals( definition.getParameter("d") ) ) {
			  // Example: "d=mobile" is dropped, while "d=default" passes through to the query.
			  continue;
			}
			
			String[] vals = definition.getParameters(key);
			if (vals == null) {
				continue;
			}
			for (int i = 0; i < vals.length; i++) {
				// The separator goes before every pair except the first in the whole string. For
				// example, a=[1,2] and b=[3] give "a=1&a=2&b=3".
				if (qryStr.length() > 0) {
					qryStr.append('&');
				}
				String val = vals[i];
				// The guard skips building the encoded trace text when trace logging is off.
				if (_log.isTraceEnabled()) {
					StringBuilder bf = new StringBuilder("About to add [key]=[value] to url [" + key + "]=[" + val + "]");
					bf.append(" after encoding: [").append(encode(key)).append("]=[").append(encode(val)).append("]");
					_log.trace(bf);
				}
				// Keys and values are encoded, so an '&' or '=' in them stays data.
				qryStr.append(encode(key)).append('=').append(encode(val));
			}
		}

		if (qryStr.length() > 0) {
			return qryStr.toString();
		}
		else {
			// An empty builder yields null, so resolve then leaves off the "?".
			return null;
		}
	}

	/**
	 * Convenience method that wraps Util.encode.
	 * 
	 * @param string
	 * @return
	 */
	private final String encode(final String string) {
		try {
			String result;
			if (string == null) {
				result = null;
			}
			else {
				result = Util.encode(string, "UTF-8");
			}
			return result;
		}
		catch (UnsupportedEncodingException ex) {
			final String msg =
					"Unexpected failure encoding string '" + string + "'" + "using an encoding (" + "UTF-8"
							+ ").  Exception: " + ex;
			// Turns the checked exception into an unchecked one, so callers need no throws clause.
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Convenience method that wraps Util.decode.
	 * 
	 * @param string
	 * @return
	 */
	private final String decode(final String string) {
		try {
			String result;
			if (string == null) {
				result = null;
			}
			else {
				result = Util.decode(string, "UTF-8");
			}
			return result;
		}
		catch (UnsupportedEncodingException ex) {
			final String msg =
					"Unexpected failure decoding string '" + string + "'" + "using an decoding (" + "UTF-8"
							+ ").  Exception: " + ex;
			// In resolve this propagates out of the loop, because decode is called before the try.
			throw new IllegalStateException(msg);
		}
	}
}
