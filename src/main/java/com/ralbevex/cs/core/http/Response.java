/*
 * Read-only view of a server reply. It offers the body as bytes, a stream or a string, and header
 * and footer maps from name to value lists. It also gives the encoding and status details, the
 * RequestState for later requests, and close.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates a response from the server.
 * 
 *
 */
public interface Response {
	public  byte[] getResponseBody() throws IOException;

	public  InputStream getResponseBodyAsStream() throws IOException;

	public  String getResponseBodyAsString() throws IOException;

	public  Map<String,List<String>> getResponseHeaders();

	public  Map<String,List<String>> getResponseFooters();

	public  String getResponseEncoding();

	/**
	 * Returns the status code of the response
	 */
	public  int getStatusCode();
	
	public  String getStatusText();
	
	public  String getStatusLine();
	
	public  RequestState getState();
	
	public void close();
}
