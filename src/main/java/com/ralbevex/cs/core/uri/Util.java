package com.ralbevex.cs.core.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;

/**
 * Utility methods useful when making use of this package's functionality.
 */
public class Util {
	private Util() {
		// no instances.
	}

	/**
	 * Convert a map of values to an map of values in which the multiple values
	 * are separated by the delimiter. ("Oh;Hi") --> "Oh;Hi", ("Oh", "Hi") -->
	 * "Oh;Hi", "a", ("1","2","3") --> 1;2;3, "b", ("o") --> "o".
	 * 
	 * @param map
	 *            Map of String --> String[]
	 * @return Map of String --> String.
	 */
	static public final Map<String, String> toSemicolonDelimitedValues(final Map<String, String[]> map) {
		// A null or empty array maps to null, and a single value is kept as is. Several values are
		// joined with ';', so {"1","2","3"} becomes "1;2;3". A value that already contains ';' is
		// not escaped.
		final Map<String, String> result = new HashMap<String, String>(map.size());
		for (String key : map.keySet()) {
			final String[] origVals = map.get(key);
			final String newVal;
			if (origVals == null || origVals.length <= 0) {
				newVal = null;
			} else if (origVals.length == 1) {
				newVal = origVals[0];
			} else {
				StringBuilder sbVal = new StringBuilder(origVals[0]);
				for (int i = 1; i < origVals.length; i++) {
					sbVal.append(';').append(origVals[i]);
				}
				newVal = sbVal.toString();

			}
			result.put(key, newVal);
		}
		return result;
	}

	/**
	 * Convert a map of keys to values in which the values are a mixture of
	 * String or String[] into a map of keys to String[].
	 * 
	 * @param map
	 *            The Map that serves as the source of the conversion.
	 * @param delim
	 *            If this value is non-null, then a string argument will be
	 *            tokenized using this value as the deliminator.
	 * 
	 * @return Map of keys to String[].
	 */
	static public final Map<String, String[]> toStringArrayValues(final Map<String, Object> map, final String delim) {
		// Arrays are passed through as the same instance. A String is split with StringTokenizer,
		// which treats delim as a set of single characters and drops empty tokens: "a;;b" with ";"
		// gives {"a","b"}. Other objects use toString(), and null stays null.
		final Map<String, String[]> result = new HashMap<String, String[]>(map.size());
		for (String key : map.keySet()) {
			final Object origVal = map.get(key);
			final String[] newVal;
			if (origVal instanceof String[]) {
				newVal = (String[]) origVal;
			} else if (origVal instanceof String) {
				if (delim != null) {
					final StringTokenizer st = new StringTokenizer((String) origVal, delim);
					final int sz = st.countTokens();
					newVal = new String[sz];
					for (int i = 0; i < sz; i++) {
						newVal[i] = st.nextToken();
					}
				} else {
					newVal = new String[] { (String) origVal };
				}
			} else if (origVal != null) {
				newVal = new String[] { origVal.toString() };
			} else {
				newVal = null;
			}
			result.put(key, newVal);
		}
		return result;
	}

	/**
	 * The charset is read once at class load, so later changes to the default charset are not
	 * picked up.
	 */
	private static String PLATFORM_DEFAULT_CHARSET = Charset.defaultCharset().name();
	private static URLCodec APACHE_COMMONS_CODEC = new URLCodec(PLATFORM_DEFAULT_CHARSET);
	/**
	 * System properties that select the java.net codec instead of the Apache
	 * Commons codec for encoding and decoding.
	 */
	private static final boolean USE_JAVA_CODEC_FOR_ENCODE = "true".equals(System.getProperty("cs.useJavaURLEncoder", "false"));
	/**
	 * Both flags are read once at class load. Encoding uses the Commons codec unless
	 * cs.useJavaURLEncoder is "true". Decoding uses java.net unless cs.useJavaURLDecoder is set to
	 * something other than "true".
	 */
	private static final boolean USE_JAVA_CODEC_FOR_DECODE = "true".equals(System.getProperty("cs.useJavaURLDecoder", "true"));
	
	/**
	 * Make query safe pieces of the passed URL.
	 * 
	 * @param toEncode
	 *            raw piece of the query.
	 * @return encoded value
	 */
	public static String encode(final String toEncode) {
		if (USE_JAVA_CODEC_FOR_ENCODE) {
			//avoid try/catch
			return URLEncoder.encode(toEncode);
		} else {
			try {   
				return encode(toEncode, PLATFORM_DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				// The name came from Charset.defaultCharset(), so this should not be reachable.
				throw new java.lang.IllegalStateException("Platform default encoding is not supported??? ", e);
			}
		}
	}
	
	/**
	 * Make query safe pieces of the passed URL.
	 * 
	 * @param toEncode
	 *            raw piece of the query.
	 * @param characterEncoding
	 * @return encoded value
	 * @throws UnsupportedEncodingException 
	 */
	public static String encode(final String toEncode, final String characterEncoding) throws UnsupportedEncodingException {
		if (USE_JAVA_CODEC_FOR_ENCODE) {
			//avoid try/catch
			return URLEncoder.encode(toEncode, characterEncoding);
		} else {
			//note might throw UnsupportedEncodingException
			return APACHE_COMMONS_CODEC.encode(toEncode, characterEncoding);
		}
	}	
	
	/**
	 * Same as {@link Util#encode(String, String)} but using the "UTF-8"
	 * character encoding avoiding error handling.
	 * 
	 * @param toEncode
	 *            string to be encoded
	 * @return encoded representation of toEncode
	 */
	public static String encodeUTF8(final String toEncode){
		try {
			// Every Java platform must support UTF-8, so the checked exception is only rethrown as
			// unchecked.
			return encode(toEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new java.lang.IllegalStateException("UTF-8 is not a supported encoding", e);
		}
	}

	/**
	 * Decodes an application/x-www-form-urlencoded string using a specific encoding scheme.
	 * 
	 * The supplied encoding is used to determine what characters are represented by any
	 * consecutive sequences of the form "%xy".
	 * Note: The World Wide Web Consortium Recommendation states that UTF-8 should be used.
	 * Not doing so may introduce incompatibilities
	 * 
	 * @param toDecode
	 *            raw piece of the query.
	 * @return the decoded value
	 */
	public static String decode(final String toDecode) {
		if (USE_JAVA_CODEC_FOR_DECODE) {
			//avoid try/catch
			return URLDecoder.decode(toDecode);
		} else {
			try {
				return decode(toDecode, PLATFORM_DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				throw new java.lang.IllegalStateException("Platform default encoding is not supported??? ", e);
			}
		}
	}
	
	/**
	 * Decodes an application/x-www-form-urlencoded string using a specific encoding scheme.
	 * 
	 * The supplied encoding is used to determine what characters are represented by any
	 * consecutive sequences of the form "%xy".
	 * Note: The World Wide Web Consortium Recommendation states that UTF-8 should be used.
	 * Not doing so may introduce incompatibilities
	 * 
	 * @param toDecode
	 *            raw piece of the query.
	 * @return the decoded value
	 * @throws UnsupportedEncodingException 
	 */
	public static String decode(final String toDecode, final String characterEncoding) throws UnsupportedEncodingException{
		if (USE_JAVA_CODEC_FOR_DECODE){
			//Note: Might throw UnsupportedEncodingException
			return URLDecoder.decode(toDecode, characterEncoding);
		} else{
			try {
				return APACHE_COMMONS_CODEC.decode(toDecode, characterEncoding);
			} catch (DecoderException e) {
				// Malformed input from the Commons codec is reported as
				// UnsupportedEncodingException, which keeps the declared checked type the same for
				// both codecs.
				throw new UnsupportedEncodingException(e.getMessage());
			}
		}
	}
	
	/**
	 * same as {@link #decode(String, String)} with "UTF-8" character encoding.
	 * 
	 * @param toDecode
	 *            raw piece of the query.
	 * @return the decoded value
	 */
	public static String decodeUTF8(final String toDecode){
		try {
			return decode(toDecode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new java.lang.IllegalStateException("UTF-8 is not a supported encoding", e);
		}

	}
}
