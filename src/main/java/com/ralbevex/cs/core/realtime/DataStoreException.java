/*
 * DataException subtype for store failures; neither constructor sets an error number, so it stays
 * 0.
 */
package com.ralbevex.cs.core.realtime;

public class DataStoreException extends DataException {

	public DataStoreException(String msg) {
		super(msg);
	}
	public DataStoreException (Exception e)
	{
		super (e);
	}
	
}
