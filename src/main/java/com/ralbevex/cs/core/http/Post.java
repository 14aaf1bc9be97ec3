/*
 * Collects everything needed for one HTTP POST without sending anything: headers through the base
 * class, form parameters that can hold several values per name, named multipart parts and an
 * optional raw body stream. TranslationServices later reads these back through getParameterNames
 * and getParameters, getMultipartDataNames and getMultipartData, and getBodyContent to build the
 * client request. Each MultipartData records which constructor built it as a type code, and that
 * code decides what kind of MIME part is produced.
 */
package com.ralbevex.cs.core.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This Request Type represents a Post operation to be carried out on a 
 * target realm.
 *  
 *
 */

public class Post extends AbstractRequest {
	public static final String X_CSRF_TOKEN = "X-CSRF-Token";
	
	
	/**
	 * Every new Post starts with the X-CSRF-Token header set to the constant's own text; callers
	 * can replace it with setHeader or drop it with removeHeader.
	 */
	public Post(){
		setHeader(X_CSRF_TOKEN, X_CSRF_TOKEN);
	}
			
	/**
	 * Maps a parameter name to a List of String values kept in insertion order; addParameter
	 * appends, so a repeated name keeps every value.
	 */
	private final Map _paramMap = new HashMap();

	/**
	 * Maps a part name to its MultipartData; because the name is the key, adding a part under an
	 * existing name replaces the earlier part.
	 */
	private final Map _multiPartMap = new HashMap();
	
	// raw request body, sent as is when set
	private InputStream _bodyContent;
	
	public RequestType getType() {
		return RequestType.POST;
	}
	
	/**
	 * Sets the stream to be sent as the raw body of the post
	 * @param is the body content
	 */
	public void setBodyContent(InputStream is) {
		_bodyContent = is;
	}
	
	/**
	 * get the stream to be sent to the server as the raw body of the post
	 * @return the body content, or null if none was set
	 */
	public InputStream getBodyContent(){
		return _bodyContent;
	}
	
	/**
	 * Rejects a null name or value, then appends to that name's list; adding ("id","1") and then
	 * ("id","2") makes getParameters("id") return {"1","2"}.
	 */
	public void addParameter(String name,String value){
		if(name==null || value==null)
			throw new IllegalArgumentException("Null cannot be specified for parameter name="+name+" or value="+value);
		
		List values = null;
		if(null==(values = (List)_paramMap.get(name))){
			values = new ArrayList();
		}
		values.add(value);
		_paramMap.put(name, values);
	}
	
	/**
	 * Returns null for a name never added; otherwise returns a new array filled from the stored
	 * list.
	 */
	public String[] getParameters(String name){
		List values = (List)_paramMap.get(name);
		
		if(null==values)
			return null;
		
		String[] ret = new String[values.size()];
		values.toArray(ret);
		return ret;
	}

	public Iterator getParameterNames() { 
    	return _paramMap.keySet().iterator();
    }

    public void removeParameter(String name){
    	_paramMap.remove(name);
    }
    
    public void addMultipartData(String name, String value) {
		_multiPartMap.put(name, new MultipartData(name,value));
	}
    
	/**
	 * Builds a type 0 part, which TranslationServices sends as the file found at filepath, with
	 * content type application/octet-stream.
	 */
	public void addMultipartData(String name, String value, String filepath) {
		_multiPartMap.put(name, new MultipartData(name,value,filepath,null,null));
	}
    
    public void addMultipartData(String name, String value, String filepath, String contentType, String charset) {
    	_multiPartMap.put(name, new MultipartData(name,value,filepath,contentType,charset));
    }
	
    
    /**
     * The filename goes into the part's value field, and that field is where the byte-array part
     * later reads its file name from.
     */
    public void addMultipartData(String name, String filename, byte[] data) {
		_multiPartMap.put(name, new MultipartData(name,filename,data,null,null));
    }
    
    public void addMultipartData(String name, InputStream in, String filename, String contentType){
		_multiPartMap.put(name, new MultipartData(name, in, filename, contentType));
    }
    
    public void addMultipartData(String name, String filename, byte[] data, String contentType, String charset){
		_multiPartMap.put(name, new MultipartData(name, filename, data, contentType, charset));
    }
    
    /**
     * Keyed by data.getName(), so a part with the same name is replaced.
     */
    public void addMultipartData(MultipartData data){
    	_multiPartMap.put(data.getName(), data);
    }
    
    public void removeMultipartData(String name){
    	_multiPartMap.remove(name);
    }
    
    public Iterator getMultipartDataNames(){
    	return _multiPartMap.keySet().iterator();
    }
    
    
    /**
     * Returns null when no part has this name.
     */
    MultipartData getMultipartData(String name){
    	return (MultipartData)_multiPartMap.get(name);
    }

    public String toString(){
     	 StringBuffer buf = new StringBuffer();
     	 buf.append("[POST{");
     	 buf.append(super.toString());
     	 buf.append(" parameters:(");
     	 mapToStr(buf, _paramMap);
     	 buf.append(") multipart(");
     	 mapToStr(buf, _multiPartMap);
     	 buf.append(")]");
     	 return buf.toString();
     }


	/**
	 * This class is used as a helper in Post for posting multipart mime data
	 * 
	 *
	 */
	public static class MultipartData {
		/**
		 * Type 0, a file path part; a null content type becomes application/octet-stream and a
		 * null charset becomes Constants.DEFAULT_FILE_ENCODING.
		 */
		public MultipartData(String name, String value, String filename,String contentType, String charset){
			this.name=name;
			this.value=value;
			this.filename=filename;
			this.contentType = null==contentType?"application/octet-stream":contentType;
			this.charset=null==charset?Constants.DEFAULT_FILE_ENCODING:charset;
			// Type codes are 0 for a file path, 1 for a stream, 2 for a byte array and 3 for a
			// plain string; TranslationServices._toPart switches on them.
			type=0;
		}
		
		public MultipartData(String name, InputStream in, String filename, String contentType){
			this.name=name;
			this.filename=filename;
			this.contentType=null==contentType?"application/octet-stream":contentType;
			this.in=in;
			this.type=1;
		}
		/**
		 * In this type 2 constructor, value holds the filename rather than text.
		 */
		public MultipartData(String name, String filename, byte[] data,String contentType, String charset){
			this.name=name;
			this.value=filename;
			this.data=data;
			this.contentType=null==contentType?"application/octet-stream":contentType;
			this.charset=null==charset?Constants.DEFAULT_FILE_ENCODING:charset;
			this.type = 2;
		}

		public MultipartData(String name, String value) {
			this(name,value,Constants.DEFAULT_FILE_ENCODING);
		}
		
		public MultipartData(String name, String value, String charset) {
			this.name=name;
			// A null value becomes the empty string; contentType stays null, so the part is later
			// sent as text/plain.
			this.value=null==value?"":value;
			this.type=3; // a string with a default charset
			this.charset=null==charset?Constants.DEFAULT_FILE_ENCODING:charset;
		}

		int getType(){
			return type;
		}
		
		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getFilename() {
			return filename;
		}

		public byte[] getByteData() {
			return data;
		}

		public String getContentType(){
			return contentType;
		}
		
		public InputStream getInputStream(){
			return in;
		}
	
		/** Return the charset */
		public String getCharset() {
			return charset;
		}
		
		public String toString(){
	    	 StringBuffer buf = new StringBuffer();
	       	 buf.append("[name="); buf.append(name);
	       	 buf.append(" value="); buf.append(value);
	       	 buf.append(" filename="); buf.append(filename);
	       	 buf.append(" type="); buf.append(type);
	       	 buf.append(" contenttype="); buf.append(contentType);
	       	 buf.append(" charset="); buf.append(charset);
	       	 buf.append("]");
	       	 return buf.toString();
	     }

		private int type;
		private String name;
		private String value;
		private String filename;
		private byte[] data;
		private String contentType;
		private String charset;
		private InputStream in;

	}

}
