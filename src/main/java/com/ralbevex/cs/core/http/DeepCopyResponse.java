/*
 * Wraps an HttpClient response so that its body is buffered in memory as soon as the wrapper is
 * built. Every Response method is then delegated to a LightWeightResponse built over the response
 * that now holds the buffered entity. That single delegate is the wrapper's only state.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * A {@link Response} whose body is copied into memory when it is made, so the connection it came
 * on is released at once, for instance back to a shared pool.
 */
final class DeepCopyResponse implements Response {
	private final Response _response;

	DeepCopyResponse(HttpResponse response, HttpContext context) throws IOException {
		HttpEntity entity = response.getEntity();
		// A response without an entity is handed to the delegate unchanged.
		if (entity != null) {
			// BufferedHttpEntity reads the body into memory when the entity is not repeatable.
			// Installing it before consuming the original keeps the body readable afterwards.
			response.setEntity(new BufferedHttpEntity(entity));
			// consume reads the original entity's remaining content and closes its stream. The
			// wrapper's reads come only from the buffered copy.
			EntityUtils.consume(entity);
		}
		_response = new LightWeightResponse(response, context);
	}

	public byte[] getResponseBody() throws IOException {
		return _response.getResponseBody();
	}

	public InputStream getResponseBodyAsStream() throws IOException {
		return _response.getResponseBodyAsStream();
	}

	public String getResponseBodyAsString() throws IOException {
		return _response.getResponseBodyAsString();
	}

	public Map<String, List<String>> getResponseHeaders() {
		return _response.getResponseHeaders();
	}

	public Map<String, List<String>> getResponseFooters() {
		return _response.getResponseFooters();
	}

	public String getResponseEncoding() {
		return _response.getResponseEncoding();
	}

	public int getStatusCode() {
		return _response.getStatusCode();
	}

	public String getStatusText() {
		return _response.getStatusText();
	}

	public String getStatusLine() {
		return _response.getStatusLine();
	}

	public RequestState getState() {
		return _response.getState();
	}

	public void close() {
		_response.close();
	}

	public String toString() {
		return _response.toString();
	}
}
