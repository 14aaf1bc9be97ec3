/*
 * Wraps an HttpComponents response so callers can read the body once as bytes, as a stream or as a
 * string, and again later in another form. The first body getter reads the entity and stores the
 * result, its form and the entity length in shared fields. Each later body call hands that stored
 * content to ContentHelper to convert it into the form asked for. Headers and trailing footers are
 * turned into maps of name to a list of values on first use and then cached.
 */
package com.ralbevex.cs.core.http;

import com.ralbevex.cs.core.http.util.ContentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * LightWeight implementation of {@link Response}
 * 
 */
final class LightWeightResponse implements Response {
	/**
	 * The wrapped response; status, headers and entity are all read from it.
	 */
	private HttpResponse _response;
	private RequestState _state;
	private Map _headers = null;
	private Map _footers = null;
	/**
	 * Set by the first body getter; after that the entity is never read again and the stored
	 * content is converted instead.
	 */
	private boolean contentConsumed = false;
	/**
	 * Form in which the content was stored, so ContentHelper knows what to convert from.
	 */
	private ContentHelper.ContentType type;
	private String charset;
	private Object content;
	/**
	 * Entity length at first read; 0 when there is no entity, and negative when the entity did not
	 * report a length.
	 */
	private long contentLength;

	LightWeightResponse(HttpResponse response, HttpContext context) {
		_response = response;
		_state = TranslationServices.translate(context);
		// The charset is taken once here from the entity's content type and passed to every later
		// conversion.
		charset = getResponseEncoding();
	}

	@Override
	public byte[] getResponseBody() throws IOException {
		// A body first read as a string and later asked for as bytes is converted here, with the
		// stored charset and length passed along.
		if (contentConsumed) {
			return (byte[]) ContentHelper.getResponse(this.content, this.type, ContentHelper.ContentType.BYPE_ARRAY,
					this.charset, this.contentLength);
		}
		byte[] ret = null;
		HttpEntity resEntity = _response.getEntity();
		if (resEntity != null) {
			// Reads the whole entity into memory.
			ret = EntityUtils.toByteArray(resEntity);
		}
		this.contentConsumed = true;
		this.type = ContentHelper.ContentType.BYPE_ARRAY;
		this.content = ret;
		this.contentLength = resEntity != null ? resEntity.getContentLength() : 0;
		return ret;
	}

	@Override
	public InputStream getResponseBodyAsStream() throws IOException {
		if (contentConsumed) {
			return (InputStream) ContentHelper.getResponse(this.content, this.type, ContentHelper.ContentType.STREAM,
					this.charset, this.contentLength);
		}
		InputStream ret = null;
		HttpEntity resEntity = _response.getEntity();
		if (resEntity != null) {
			// The stream object itself is stored, so the caller and any later conversion share the
			// same stream.
			ret = resEntity.getContent();
		}
		this.contentConsumed = true;
		this.type = ContentHelper.ContentType.STREAM;
		this.content = ret;
		this.contentLength = resEntity != null ? resEntity.getContentLength() : 0;
		return ret;
	}

	@Override
	public String getResponseBodyAsString() throws IOException {
		if (contentConsumed) {
			return (String) ContentHelper.getResponse(this.content, this.type, ContentHelper.ContentType.STRING,
					this.charset, this.contentLength);
		}
		String ret = null;
		HttpEntity resEntity = _response.getEntity();
		if (resEntity != null) {
			ret = EntityUtils.toString(resEntity);
		}
		this.contentConsumed = true;
		this.type = ContentHelper.ContentType.STRING;
		this.content = ret;
		this.contentLength = resEntity != null ? resEntity.getContentLength() : 0;
		return ret;
	}

	@Override
	public Map getResponseHeaders() {
		// Built on first call and cached for the life of this object.
		if (null == _headers) {
			_headers = _fromHeaders(_response.getAllHeaders());
		}

		return _headers;
	}

	@Override
	public Map getResponseFooters() {
		// Footers exist only when the body was stored as a chunked stream; otherwise null is
		// returned and, since nothing is cached, the check runs again on the next call.
		if (null == _footers) {
			Header[] ar = null;
			if (contentConsumed) {
				try {
					if (this.content instanceof ChunkedInputStream) {
						ar = ((ChunkedInputStream) this.content).getFooters();
						_footers = _fromHeaders(ar);
					}
				} catch (Exception e) {
					LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error("Unable to get footers", e);
				}
			}
		}
		return _footers;
	}

	@Override
	public String getResponseEncoding() {
		String encoding = null;
		final HttpEntity resEntity = _response.getEntity();
		if (resEntity != null) {
			encoding = EntityUtils.getContentCharSet(resEntity);
		}

		return encoding;
	}

	@Override
	public int getStatusCode() {
		return _response.getStatusLine().getStatusCode();
	}

	@Override
	public String getStatusText() {
		return _response.getStatusLine().getReasonPhrase();
	}

	@Override
	public String getStatusLine() {
		return _response.getStatusLine().toString();
	}

	@Override
	public RequestState getState() {
		return _state;
	}

	@Override
	public void close() {
		HttpEntity resEntity = _response.getEntity();
		if (resEntity == null) {
			return;
		}
		try {
			// Consumes the remaining content so the entity is finished with; failures are only
			// logged, never thrown.
			resEntity.consumeContent();
		} catch (IOException e) {
			LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess").error("Unable to consume content", e);
		}
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("[Status=").append(getStatusLine());
		ret.append(" encoding=").append(getResponseEncoding());
		ret.append(" headers={").append(_mapToStr(getResponseHeaders()));
		ret.append("} footers={").append(_mapToStr(getResponseFooters()));
		ret.append("} responseBody={");
		// Converts whatever body form was stored into a string for display; an IOException message
		// takes the place of the body text.
		try {
			String tmp = (String) ContentHelper.getResponse(this.content, this.type, ContentHelper.ContentType.STRING,
					this.charset, this.contentLength);
			ret.append(tmp == null ? "" : tmp);
		} catch (IOException e) {
			ret.append(e.getMessage());
		}

		ret.append("}]");

		return ret.toString();
	}

	/**
	 * Formats each entry as " name=<key> value=<v1>,<v2>", so Set-Cookie with values a and b gives
	 * " name=Set-Cookie value=a,b"; a null map gives an empty buffer.
	 */
	private StringBuffer _mapToStr(Map map) {
		StringBuffer buf = new StringBuffer();
		Iterator it = null == map ? null : map.keySet().iterator();
		for (; null != it && it.hasNext();) {
			Object key = it.next();
			List values = (List) map.get(key);
			buf.append(" name=").append(key);
			buf.append(" value=");
			for (int x = 0; null != values && x < values.size(); x++) {
				String value = (String) values.get(x);
				buf.append(x == 0 ? value : ',' + value);
			}

		}

		return buf;
	}

	/**
	 * Groups headers by exact name and keeps arrival order within each list, so two Via headers
	 * give Via -> [first, second]; a null array gives an empty map.
	 */
	private Map _fromHeaders(Header[] ar) {
		Map ret = new HashMap();
		for (int x = 0; null != ar && x < ar.length; x++) {
			Header h = ar[x];
			String name = h.getName();
			String value = h.getValue();
			List vals = null;
			if (null == (vals = (List) ret.get(name))) {
				vals = new ArrayList();
			}

			vals.add(value);
			ret.put(name, vals);
		}

		return ret;
	}
}
