/*
 * Checked error for data operations that can carry a numeric error code alongside a message or a
 * cause.
 */
package com.ralbevex.cs.core.realtime;

public class DataException extends Exception {
	/**
	 * Stays 0 unless set by the message-and-number constructor or by setErrorNumber.
	 */
	private int errorNumber;

	public DataException(String msg) {
		super(msg);
	}
	public DataException(String msg, int errno) {
		super(msg);
		errorNumber = errno;
	}
	public DataException (Exception e)
	{
		super (e);
	}
	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
	public int getErrorNumber() {
		return errorNumber;
	}
	public void setErrorNumber(int errno) {
		errorNumber = errno;
	}

	
}
