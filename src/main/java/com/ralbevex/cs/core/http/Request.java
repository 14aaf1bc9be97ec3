package com.ralbevex.cs.core.http;

import java.util.Iterator;

/**
 * This is an interface that represents a Request being sent to a 
 * target Content Server.
 * 
 * This interface can represent either a HTTP Get or Post Request, 
 * clients can look at {@link #getType()} and dispatch processing 
 * themselves as needed.
 * 
 *
 */
public interface Request {
	/**
	 * The private constructor means only these three instances exist, so types are compared with
	 * ==. LOGIN is translated like POST and must be a Post instance, or the cast fails.
	 */
	static class RequestType{
		public static final RequestType GET = new RequestType("Get");
		public static final RequestType POST = new RequestType("Post");
		public static final RequestType LOGIN = new RequestType("Login");
		private final String myName;
		
		private RequestType(String name){
			myName=name;
		}
		
		public String toString(){
			return myName;
		}
	};
		
	public RequestType getType();
	public void setUrl(String url);
	public String getUrl();
	
	/** This operation allows further customized headers to be specified
	 * such as user agent etc
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value);
	public String removeHeader(String name);
	public Iterator getHeaderNames();
	public String getHeaderValue(String name);
}
