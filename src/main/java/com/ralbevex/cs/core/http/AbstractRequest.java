package com.ralbevex.cs.core.http;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the URL and the headers of a Request.
 */
public abstract class AbstractRequest implements Request {
	private String _url;

	/**
	 * Maps a header name to its single value; setting a name again replaces the value.
	 */
	private final Map _headers = new LinkedHashMap();

	public void setUrl(String url) {
		_url = url;
	}

	public String getUrl() {
		return _url;
	}

	public void setHeader(String name, String value) {
		_headers.put(name, value);
	}

	public String removeHeader(String name) {
		return (String) _headers.remove(name);
	}

	public Iterator getHeaderNames() {
		return _headers.keySet().iterator();
	}

	public String getHeaderValue(String name) {
		return (String) _headers.get(name);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("url=").append(_url);
		buf.append(" headers:(");
		mapToStr(buf, _headers);
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Appends each entry of the map as " name=key value=value".
	 */
	protected void mapToStr(StringBuffer buf, Map map) {
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			buf.append(" name=").append(key);
			buf.append(" value=").append(map.get(key));
		}
	}
}
