/*
 * Reply from a transporter holding its source, a data string and an error number, all fixed at
 * construction.
 */
package com.ralbevex.cs.core.realtime;

public class TransporterReply {
	private String 	from;
	private String 	data;
	/**
	 * Has no setter, so the value passed to the constructor is the only one ever reported.
	 */
	private int		errno;

	public TransporterReply (String from, String data, int errno) {
		this.from 	= 	from;
		this.data 	= 	data;
		this.errno	=	errno;
	}
	public int getErrno() {
		return errno;
	}
	public String getFrom() {
		return from;
	}
	public String getData() {
		return data;
	}
	
}
